/* Stand-in for a class of a module that module-info.java requires and that is not available here. */
package com.oracle.svm.configure.command;

import com.oracle.svm.configure.ConfigurationUsageException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * A command of the configuration tool, started by its name with the arguments that follow it.
 */
public abstract class ConfigurationCommand {

    public abstract String getName();

    public abstract void apply(Iterator<String> argumentsIterator) throws IOException;

    public String getDescription() {
        return "    " + getName() + System.lineSeparator() + getDescription0();
    }

    protected abstract String getDescription0();

    protected static Path requirePath(String option, String value) {
        try {
            return Path.of(value);
        } catch (InvalidPathException e) {
            throw new ConfigurationUsageException("Value of " + option + " is not a valid path: " + value);
        }
    }

    protected static Path getOrCreateFile(String option, String value) throws IOException {
        Path path = requirePath(option, value);
        if (!Files.exists(path)) {
            Files.createFile(path);
        }
        return path;
    }
}
