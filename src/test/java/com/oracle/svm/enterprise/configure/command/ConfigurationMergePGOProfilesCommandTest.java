/*
 * Tests the merge-pgo-profiles command end to end. Each test writes profile text into a JUnit
 * temporary folder, runs the command with input options, and checks either the lines it wrote to
 * the output file or the usage error it threw. The write and merge helpers share that folder, and
 * merge always adds the output-file option last and reads the result back.
 */
package com.oracle.svm.enterprise.configure.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.svm.configure.ConfigurationUsageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the merge-pgo-profiles command on profile files in a temporary folder.
 */
public final class ConfigurationMergePGOProfilesCommandTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String text) throws IOException {
        Path path = folder.getRoot().toPath().resolve(name);
        // Creates any parent directories, so nested names such as "dir/nested/third.iprof" can be
        // written.
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text).toString();
    }

    private List<String> merge(String... arguments) throws IOException {
        // The output sits in the folder root, outside "dir", so an input-dir scan of "dir" never
        // sees it.
        String output = folder.getRoot().toPath().resolve("out.iprof").toString();
        List<String> all = new ArrayList<>(List.of(arguments));
        all.add("--output-file=" + output);
        new ConfigurationMergePGOProfilesCommand().apply(all.iterator());
        return Files.readAllLines(Path.of(output));
    }

    @Test
    public void mergesInputFileAndInputDirectory() throws IOException {
        // Expected sums: a.B.c:1<a.B.main:2 gives 3+2=5, and a.B.main:2 gives 1+4=5. The blank
        // line is skipped, and notes.txt and nested/third.iprof must not be read, or main would
        // reach 19. Output lines follow the sorted context text.
        String file = write("run=1.iprof", "3 a.B.c:1<a.B.main:2\n1 a.B.main:2\n\n2 a.B.c:1<a.B.main:2\n");
        write("dir/second.iprof", "4 a.B.main:2\n1 a.D.e:5\n");
        write("dir/notes.txt", "7 a.B.main:2\n");
        write("dir/nested/third.iprof", "7 a.B.main:2\n");
        assertEquals(List.of("5 a.B.c:1<a.B.main:2", "5 a.B.main:2", "1 a.D.e:5"),
                        merge("--input-file=" + file, "--input-dir=" + folder.getRoot().toPath().resolve("dir")));
    }

    @Test
    public void normalizesAndPrintsDroppedCallingContexts() throws IOException {
        String first = write("a.iprof", "3 x\n1 y\n");
        String second = write("b.iprof", "5 x\n");
        PrintStream standardOutput = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out; the finally block restores it, so a failed assertion does not leave
        // later tests writing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            // With normalization 2, each file is scaled to sum to 2, rounded down. In a.iprof
            // (total 4), x becomes 3*2/4=1 and y becomes 1*2/4=0. In b.iprof (total 5), x becomes
            // 2. So x is 3, and y drops out at zero.
            assertEquals(List.of("3 x"), merge("--input-file=" + first, "--input-file=" + second, "--normalization-value=2", "--print-dropped-calling-contexts"));
        } finally {
            System.setOut(standardOutput);
        }
        assertEquals("Dropped calling context: y", printed.toString().trim());
    }

    @Test
    public void rejectsMalformedArguments() throws IOException {
        String profile = write("a.iprof", "1 x\n");
        String output = "--output-file=" + folder.getRoot().toPath().resolve("out.iprof");
        // Each row holds the expected message fragment first, then the arguments; an option
        // without "=" fails on format before its name is checked.
        String[][] cases = {
            {"Format is not valid", "--verbose"},
            {"Unknown option: --verbose", "--verbose=yes"},
            {"An input file is not specified", output},
            {"An output file is not specified", "--input-file=" + profile},
            {"--input-dir expects a path to a directory", "--input-dir=" + profile},
            {"Cannot find input file", "--input-file=" + profile + ".missing", output},
            {"--normalization-value expects a whole number, but abc", "--input-file=" + profile, "--normalization-value=abc", output},
        };
        for (String[] testCase : cases) {
            List<String> arguments = List.of(testCase).subList(1, testCase.length);
            ConfigurationUsageException e = assertThrows(ConfigurationUsageException.class,
                            () -> new ConfigurationMergePGOProfilesCommand().apply(arguments.iterator()));
            assertTrue(e.getMessage(), e.getMessage().contains(testCase[0]));
        }
    }
}
