/* Stand-in for a class of a module that module-info.java requires and that is not available here. */
package com.oracle.svm.enterprise.profiling.profiles;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;

/**
 * A merged profile: the count of each calling context, written as "<count> <calling context>" lines.
 */
public final class ProfilingBaseProfile {
    private final SortedMap<String, Long> counts;

    public ProfilingBaseProfile(SortedMap<String, Long> counts) {
        this.counts = counts;
    }

    public void dump(OutputStream outputStream) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            writer.write(entry.getValue() + " " + entry.getKey() + "\n");
        }
        writer.flush();
    }
}
