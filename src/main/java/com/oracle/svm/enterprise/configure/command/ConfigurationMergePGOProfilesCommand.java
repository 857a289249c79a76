/*
 * Merges several profile files into one. apply parses --option=value arguments, collects input
 * files given one by one or as directories of .iprof files, and checks that at least one input and
 * an output were given. A ProfilingDetachedLoader then loads all inputs together with the
 * normalization value, and the resulting profile is dumped to the output file. Options may come in
 * any order, and a repeated --output-file or --normalization-value keeps its last value.
 * getDescription0 supplies the matching help text.
 */
package com.oracle.svm.enterprise.configure.command;

import com.oracle.svm.configure.ConfigurationUsageException;
import com.oracle.svm.configure.command.ConfigurationCommand;
import com.oracle.svm.enterprise.profiling.loaders.ProfilingDetachedLoader;
import com.oracle.svm.enterprise.profiling.profiles.ProfilingBaseProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.graalvm.compiler.nodes.ProfileData;

public final class ConfigurationMergePGOProfilesCommand extends ConfigurationCommand {

    @Override
    public String getName() {
        return "merge-pgo-profiles";
    }

    /**
     * Parsing finishes before any profile is read, and the output is opened only after every input
     * has loaded, so a usage or load error leaves an existing output file untouched.
     */
    @Override
    public void apply(Iterator<String> argumentsIterator) throws IOException {
        URI outputFileURI = null;
        // A set, so a file reached twice through the same URI, directly or through its directory,
        // is merged once. Its iteration order, not command-line order, decides the order in which
        // inputs reach the loader.
        Set<URI> inputFileURIs = new HashSet<>();
        long normalizationValue = 0;
        boolean printDroppedCallingContexts = false;
        while (argumentsIterator.hasNext()) {
            String argument = argumentsIterator.next();
            // Split on the first '=' only, so a value may contain '='. A bare flag or an empty value
            // such as "--x=" is rejected, but --print-dropped-calling-contexts may be given bare,
            // and a value given to it is ignored.
            String[] optionValue = argument.equals("--print-dropped-calling-contexts") ? new String[]{argument, "true"} : argument.split("=", 2);
            if (optionValue.length != 2 || optionValue[1].isEmpty()) {
                throw new ConfigurationUsageException(
                                String.format("Format is not valid: %s. Options should be in format --<option>=<value>. ", argument));
            }
            String option = optionValue[0];
            String value = optionValue[1];

            // Each known option ends with continue, so control falls out of the switch to the
            // unknown-option error only when no case matched.
            switch (option) {
                case "--input-dir":
                    Path inputDirectory = requirePath(option, value);
                    if (!Files.isDirectory(inputDirectory)) {
                        throw new ConfigurationUsageException("--input-dir expects a path to a directory, but file path is given: " + inputDirectory + ". Please use a directory path or use --input-file to select a path to a file.");
                    }
                    File[] files = new File(inputDirectory.toUri()).listFiles();
                    assert files != null;
                    // Only direct entries of the directory are listed, and the suffix test is
                    // case-sensitive, so sub/a.iprof and a.IPROF are both skipped.
                    for (File inputFile : files) {
                        if (inputFile.getName().endsWith(".iprof")) {
                            inputFileURIs.add(inputFile.toURI());
                        }
                    }
                    continue;
                case "--input-file":
                    Path inputFilePath = requirePath(option, value);
                    if (Files.isRegularFile(inputFilePath)) {
                        inputFileURIs.add(inputFilePath.toUri());
                    } else {
                        throw new ConfigurationUsageException("Cannot find input file: " + inputFilePath);
                    }
                    continue;
                case "--output-file":
                    outputFileURI = getOrCreateFile(option, value).toUri();
                    continue;
                case "--print-dropped-calling-contexts":
                    printDroppedCallingContexts = true;
                    continue;
                case "--normalization-value":
                    // Stays zero when not given.
                    try {
                        // parseLong accepts negative numbers but rejects decimals and values
                        // beyond the long range, so both "1.5" and "9223372036854775808" end in
                        // the usage error below.
                        normalizationValue = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        throw new ConfigurationUsageException("--normalization-value expects a whole number, but " + value + " is given.");
                    }
                    continue;
            }
            throw new ConfigurationUsageException("Unknown option: " + option);
        }
        // Checked after the loop so the options may appear anywhere; a directory holding no .iprof
        // files adds nothing and counts as no input.
        if (inputFileURIs.isEmpty()) {
            throw new ConfigurationUsageException("An input file is not specified. Please specify the input file(s) using --input-file option.");
        }
        if (outputFileURI == null) {
            throw new ConfigurationUsageException("An output file is not specified. Please specify the output file using --output-file option.");
        }
        ProfilingDetachedLoader detachedLoader = new ProfilingDetachedLoader(printDroppedCallingContexts);
        Path outputFilePath = Path.of(outputFileURI);
        List<Path> inputFilePaths = inputFileURIs.stream().map(Path::of).collect(Collectors.toList());
        ProfilingBaseProfile baseProfile = detachedLoader.loadProfile(inputFilePaths, normalizationValue, ProfileData.ProfileSource.UNKNOWN);
        // Opening the stream truncates an existing output file, and try-with-resources closes it
        // even when dump throws.
        try (FileOutputStream outputStream = new FileOutputStream(outputFilePath.toFile())) {
            baseProfile.dump(outputStream);
        }
    }

    @Override
    protected String getDescription0() {
        // The text uses "\n" throughout, and each one is converted in a single step to the
        // platform separator, for example "\r\n" on Windows.
        return ("        combine multiple profile files into a single one.\n" +
                    "    --input-dir=<path>\n" +
                    "                          reads a profiles (*.iprof) stored in <path> directory (not subdirectories).\n" +
                    "    --output-file=<path>\n" +
                    "                          specifies a file to which the merged profiles are written.\n" +
                    "    --input-file=<path>\n" +
                    "                          reads a profile (*.iprof) from given <path>.\n" +
                    "    --print-dropped-calling-contexts\n" +
                    "                          print a list of all calling-contexts that are dropped during a profile merge.\n" +
                    "    --normalization-value=<n>\n" +
                    "                          normalizes the counts of each input profile to <n> before the merge.\n")
                    .replaceAll("\n", System.lineSeparator());
    }
}
