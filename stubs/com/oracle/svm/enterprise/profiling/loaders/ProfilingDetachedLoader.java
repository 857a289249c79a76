/* Stand-in for a class of a module that module-info.java requires and that is not available here. */
package com.oracle.svm.enterprise.profiling.loaders;

import com.oracle.svm.enterprise.profiling.profiles.ProfilingBaseProfile;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.graalvm.compiler.nodes.ProfileData;

/**
 * Loads profile files, each non-blank line "<count> <calling context>", and merges them into one
 * profile by summing the counts of the same calling context.
 */
public final class ProfilingDetachedLoader {
    private final boolean printDroppedCallingContexts;

    public ProfilingDetachedLoader(boolean printDroppedCallingContexts) {
        this.printDroppedCallingContexts = printDroppedCallingContexts;
    }

    /**
     * When normalizationValue is positive, each file's counts are first scaled to add up to it,
     * rounded down. Contexts whose merged count is 0 are dropped.
     */
    public ProfilingBaseProfile loadProfile(List<Path> paths, long normalizationValue, ProfileData.ProfileSource source) throws IOException {
        SortedMap<String, Long> merged = new TreeMap<>();
        for (Path path : paths) {
            Map<String, Long> counts = new HashMap<>();
            long total = 0;
            for (String line : Files.readAllLines(path)) {
                if (!line.isBlank()) {
                    int space = line.indexOf(' ');
                    long count = Long.parseLong(line.substring(0, space));
                    counts.merge(line.substring(space + 1), count, Long::sum);
                    total += count;
                }
            }
            if (normalizationValue > 0 && total == 0) {
                continue;
            }
            for (Map.Entry<String, Long> entry : counts.entrySet()) {
                long count = entry.getValue();
                if (normalizationValue > 0) {
                    count = BigInteger.valueOf(count).multiply(BigInteger.valueOf(normalizationValue)).divide(BigInteger.valueOf(total)).longValue();
                }
                merged.merge(entry.getKey(), count, Long::sum);
            }
        }
        merged.entrySet().removeIf(entry -> {
            if (entry.getValue() == 0 && printDroppedCallingContexts) {
                System.out.println("Dropped calling context: " + entry.getKey());
            }
            return entry.getValue() == 0;
        });
        return new ProfilingBaseProfile(merged);
    }
}
