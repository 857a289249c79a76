/*
 * Stand-in for the launcher of a module that module-info.java requires and that is not available
 * here: it does the host tool's part for the one command of this project, and no more.
 */
package com.oracle.svm.configure;

import com.oracle.svm.configure.command.ConfigurationCommand;
import com.oracle.svm.enterprise.configure.command.ConfigurationMergePGOProfilesCommand;

import java.io.IOException;
import java.util.Arrays;

/**
 * Starts the command that the first argument names with the remaining arguments; on a usage error
 * prints the message and the command's help and exits with 2.
 */
public final class ConfigurationTool {

    public static void main(String[] args) throws IOException {
        ConfigurationCommand command = new ConfigurationMergePGOProfilesCommand();
        if (args.length > 0 && args[0].equals(command.getName())) {
            try {
                command.apply(Arrays.asList(args).subList(1, args.length).iterator());
                return;
            } catch (ConfigurationUsageException e) {
                System.err.println(e.getMessage());
            }
        }
        System.err.println(command.getDescription());
        System.exit(2);
    }
}
