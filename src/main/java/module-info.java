/**
 * Declares this source tree's module and the modules it depends on. Each of the thirteen requires
 * is transitive, so any module that reads this one also reads all of them, including the compiler
 * and native-image builder modules.
 */
module org.graalvm.nativeimage.enterprise.configure {
    requires transitive com.oracle.graal.graal_enterprise;
    requires transitive com.oracle.svm.svm_enterprise;
    requires transitive jdk.internal.vm.compiler;
    requires transitive org.graalvm.collections;
    requires transitive org.graalvm.nativeimage;
    requires transitive org.graalvm.nativeimage.base;
    requires transitive org.graalvm.nativeimage.builder;
    requires transitive org.graalvm.nativeimage.configure;
    requires transitive org.graalvm.nativeimage.librarysupport;
    requires transitive org.graalvm.nativeimage.objectfile;
    requires transitive org.graalvm.nativeimage.pointsto;
    requires transitive org.graalvm.truffle.compiler;
    requires transitive org.graalvm.word;
}
