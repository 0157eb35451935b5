// Stand-in for the desugar runtime's ThrowableExtension
// (com.google.devtools.build.android.desugar.runtime), which the build tool puts in place of
// Throwable.printStackTrace calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
