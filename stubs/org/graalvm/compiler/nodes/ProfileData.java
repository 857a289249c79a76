/* Stand-in for a class of a module that module-info.java requires and that is not available here. */
package org.graalvm.compiler.nodes;

/**
 * Profile data of the compiler; here only the kinds of source a profile may come from.
 */
public final class ProfileData {

    public enum ProfileSource {
        UNKNOWN
    }
}
