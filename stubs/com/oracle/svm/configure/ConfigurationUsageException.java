/* Stand-in for a class of a module that module-info.java requires and that is not available here. */
package com.oracle.svm.configure;

/**
 * Thrown when a command is given arguments it cannot use; the message tells the user what is wrong.
 */
public final class ConfigurationUsageException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigurationUsageException(String message) {
        super(message);
    }
}
