package com.drarator.aurora.util.xer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class XerObfuscator {
    /**
     * Used only to decode sample previews for display; the cells themselves are never re-encoded
     * through it.
     */
    private final Charset charset;

    public XerObfuscator() {
        this(Charset.forName("windows-1252"));
    }

    public XerObfuscator(Charset charset) {
        this.charset = Objects.requireNonNull(charset);
    }

    public XerObfuscationConfig inspect(Path inputFile) throws IOException {
        Path source = Objects.requireNonNull(inputFile).toAbsolutePath().normalize();
        XerObfuscationConfig config = new XerObfuscationConfig(
                source,
                Files.size(source),
                Files.getLastModifiedTime(source));
        process(source, config, null);
        return config;
    }

    public void obfuscate(XerObfuscationConfig config, Path outputFile) throws IOException {
        Objects.requireNonNull(config);

        Path input = config.getInputFile();
        Path output = Objects.requireNonNull(outputFile).toAbsolutePath().normalize();
        // The equals check covers an output that does not exist yet; isSameFile also catches an
        // existing output reached by another path, such as a link.
        if (input.equals(output) || (Files.exists(output) && Files.isSameFile(input, output))) {
            throw new IOException("The output must be different from the input file.");
        }
        if (Files.size(input) != config.getSourceSize()
                || !Files.getLastModifiedTime(input).equals(config.getSourceModified())) {
            throw new IOException("The source XER file changed after inspection. Please reopen it.");
        }

        // The temporary file is made beside the output, so the move stays within one directory and
        // a failure never leaves a half-written output file.
        Path temp = Files.createTempFile(output.getParent(), ".xer-obfuscator-", ".tmp");
        try {
            try (OutputStream stream = new BufferedOutputStream(Files.newOutputStream(temp))) {
                process(input, config, stream);
            }
            Files.move(temp, output, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move this does nothing; if processing or the move fails, it
            // removes the partial temporary file.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * A null output selects inspection mode: fields and samples are recorded in config and nothing
     * is written. Otherwise each line is written as it is read, possibly rewritten.
     */
    private void process(Path inputFile, XerObfuscationConfig config, OutputStream output) throws IOException {
        boolean inspecting = output == null;
        // Per field, this maps the Base64 of a cell's raw bytes to its replacement, so equal
        // values get the same replacement everywhere in the file. Base64 keeps the keys
        // independent of the charset.
        Map<XerObfuscationConfig.Field, Map<String, String>> replacements = new IdentityHashMap<>();
        Map<XerObfuscationConfig.Field, Map<String, String>> sampleKeys = new IdentityHashMap<>();
        String table = null;
        List<String> columns = new ArrayList<>();
        boolean headerSeen = false;
        boolean endSeen = false;
        long lineNumber = 0;

        try (PushbackInputStream input = new PushbackInputStream(
                new BufferedInputStream(Files.newInputStream(inputFile)),
                1)) {
            Line line;
            while ((line = readLine(input)) != null) {
                lineNumber++;
                List<byte[]> cells = splitTabs(line.data);
                // splitTabs always returns at least one cell, so cells.get(0) exists even for an
                // empty line.
                String marker = new String(cells.get(0), StandardCharsets.US_ASCII);

                if (!headerSeen) {
                    // Only the first line is checked: it must start with ERMHDR, with or without a
                    // UTF-8 byte order mark.
                    if (!"ERMHDR".equals(marker) && !isUtf8BomHeader(cells.get(0))) {
                        throw new IOException("Missing ERMHDR header or unsupported file encoding.");
                    }
                    headerSeen = true;
                } else if (!endSeen && "%T".equals(marker)) {
                    if (cells.size() != 2) {
                        throw new IOException("Invalid %T at line " + lineNumber);
                    }
                    // Table names are upper-cased and column names lower-cased, to match the keys
                    // createField switches on, such as "TASK.task_name".
                    table = new String(cells.get(1), StandardCharsets.US_ASCII).toUpperCase(Locale.ROOT);
                    columns.clear();
                } else if (!endSeen && "%F".equals(marker)) {
                    if (table == null || cells.size() < 2) {
                        throw new IOException("Invalid %F at line " + lineNumber);
                    }
                    columns.clear();
                    for (int i = 1; i < cells.size(); i++) {
                        String column = new String(cells.get(i), StandardCharsets.US_ASCII)
                                .toLowerCase(Locale.ROOT);
                        columns.add(column);
                        if (inspecting) {
                            config.addField(createField(table, column));
                        }
                    }
                } else if (!endSeen && "%R".equals(marker)) {
                    // The first cell is the "%R" marker itself, so a row with three columns must
                    // have exactly four cells.
                    if (table == null || columns.isEmpty() || cells.size() != columns.size() + 1) {
                        throw new IOException("Column count mismatch at line " + lineNumber);
                    }
                    boolean changed = false;
                    for (int i = 0; i < columns.size(); i++) {
                        XerObfuscationConfig.Field field = config.getField(table, columns.get(i));
                        if (field == null) {
                            throw new IOException("Unexpected XER column at line " + lineNumber);
                        }
                        byte[] original = cells.get(i + 1);
                        // Empty cells are left alone and do not use up a sequence number, in
                        // either pass.
                        if (original.length == 0) {
                            continue;
                        }
                        if (inspecting) {
                            Map<String, String> previews = sampleKeys.computeIfAbsent(field,
                                    f -> new LinkedHashMap<>());
                            // Samples are numbered in first-appearance order, with the same
                            // counter as the replace branch. The previewed replacements therefore
                            // equal those written for the first five distinct non-empty values.
                            if (previews.size() < 5) {
                                String key = Base64.getEncoder().encodeToString(original);
                                if (!previews.containsKey(key)) {
                                    String replacement = replacementFor(field, previews.size() + 1);
                                    previews.put(key, replacement);
                                    String value = new String(original, charset);
                                    String sample = value.replace("\r", "\\r").replace("\n", "\\n");
                                    // Line breaks are shown as \r and \n, and samples longer than
                                    // 180 characters are cut, with "..." appended.
                                    field.addSample(sample.length() > 180
                                            ? sample.substring(0, 180) + "..." : sample,
                                            replacement);
                                }
                            }
                        } else if (field.getAction() == XerObfuscationConfig.Action.CLEAR) {
                            cells.set(i + 1, new byte[0]);
                            changed = true;
                        } else if (field.getAction() == XerObfuscationConfig.Action.REPLACE) {
                            Map<String, String> values = replacements.computeIfAbsent(field,
                                    f -> new LinkedHashMap<>());
                            String originalKey = Base64.getEncoder().encodeToString(original);
                            String replacement = values.get(originalKey);
                            if (replacement == null) {
                                // For example, the third distinct activity name gets sequence 3
                                // and becomes "Activity 003".
                                replacement = replacementFor(field, values.size() + 1);
                                values.put(originalKey, replacement);
                            }
                            cells.set(i + 1, replacement.getBytes(StandardCharsets.US_ASCII));
                            changed = true;
                        }
                    }
                    // Unchanged rows keep their original bytes instead of being re-joined.
                    if (changed) {
                        line = new Line(joinTabs(cells), line.ending);
                    }
                } else if ("%E".equals(marker)) {
                    endSeen = true;
                }

                if (output != null) {
                    output.write(line.data);
                    // Writes the terminator that was read (LF, CRLF, lone CR, or nothing on a
                    // final line without one), so line endings survive.
                    output.write(line.ending);
                }
            }
        }

        // Also rejects an empty file, since the header check above never runs on it.
        if (!headerSeen || !endSeen) {
            throw new IOException("Incomplete XER file: missing header or %E marker.");
        }
    }

    private static String replacementFor(XerObfuscationConfig.Field field, int sequence) {
        // Pads to at least three digits: 7 gives "007", while 1234 stays "1234".
        return field.getReplacementPrefix() + String.format(Locale.ROOT, "%03d", sequence);
    }

    /**
     * Builds the defaults for a column. The label is the column name with underscores as spaces,
     * the prefix is "Value ", and only KEEP is allowed. A few known columns get their own label
     * and prefix and are marked as recommended. For example, a "CALENDAR.clndr_name" column is not
     * in the switch, but because it ends in "_name", REPLACE becomes allowed beside KEEP.
     */
    private static XerObfuscationConfig.Field createField(String table, String column) {
        String key = table + "." + column;
        String label = column.replace('_', ' ');
        String prefix = "Value ";
        boolean recommended = false;
        XerObfuscationConfig.Action preferred = XerObfuscationConfig.Action.REPLACE;
        EnumSet<XerObfuscationConfig.Action> allowed = EnumSet.of(XerObfuscationConfig.Action.KEEP);

        switch (key) {
            case "PROJECT.proj_short_name":
                label = "Project ID";
                prefix = "Project ";
                recommended = true;
                break;
            case "PROJECT.proj_name":
                label = "Project name";
                prefix = "Project ";
                recommended = true;
                break;
            case "TASK.task_name":
                label = "Activity name";
                prefix = "Activity ";
                recommended = true;
                break;
            case "PROJWBS.wbs_name":
                label = "WBS name";
                prefix = "WBS ";
                recommended = true;
                break;
            case "RSRC.rsrc_name":
                label = "Resource name";
                prefix = "Resource ";
                recommended = true;
                break;
            case "RSRC.email_addr":
                label = "Resource email address";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            case "RSRC.office_phone":
                label = "Resource office phone";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            case "RSRC.other_phone":
                label = "Resource other phone";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            case "RSRC.rsrc_notes":
                label = "Resource notes";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            case "TASKMEMO.task_memo":
                label = "Activity notebook";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            case "TASKNOTE.task_notes":
                label = "Activity notes to resources";
                recommended = true;
                preferred = XerObfuscationConfig.Action.CLEAR;
                break;
            default:
                break;
        }

        if (recommended || column.endsWith("_name")) {
            allowed.add(XerObfuscationConfig.Action.REPLACE);
        }
        // Free-text columns, and those that prefer CLEAR, allow all three actions.
        if (preferred == XerObfuscationConfig.Action.CLEAR
                || column.endsWith("_memo")
                || column.endsWith("_notes")
                || column.endsWith("_descr")
                || column.endsWith("_description")) {
            allowed.add(XerObfuscationConfig.Action.REPLACE);
            allowed.add(XerObfuscationConfig.Action.CLEAR);
        }
        return new XerObfuscationConfig.Field(table, column, label, prefix, recommended, preferred, allowed);
    }

    private static boolean isUtf8BomHeader(byte[] data) {
        // The header cell must be exactly the three BOM bytes followed by the six ASCII bytes of
        // ERMHDR.
        return data.length == 9
                && (data[0] & 0xFF) == 0xEF
                && (data[1] & 0xFF) == 0xBB
                && (data[2] & 0xFF) == 0xBF
                && "ERMHDR".equals(new String(data, 3, 6, StandardCharsets.US_ASCII));
    }

    /**
     * Splits on every tab byte, keeping empty cells: "a\t\tb" gives "a", "" and "b", and n tabs
     * always give n+1 cells.
     */
    private static List<byte[]> splitTabs(byte[] data) {
        List<byte[]> result = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\t') {
                result.add(Arrays.copyOfRange(data, start, i));
                start = i + 1;
            }
        }
        result.add(Arrays.copyOfRange(data, start, data.length));
        return result;
    }

    /**
     * The inverse of splitTabs: it puts back one tab between consecutive cells.
     */
    private static byte[] joinTabs(List<byte[]> cells) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (int i = 0; i < cells.size(); i++) {
            if (i != 0) {
                result.write('\t');
            }
            result.write(cells.get(i));
        }
        return result.toByteArray();
    }

    /**
     * Reads one line byte by byte, treating LF, CRLF and a lone CR as terminators. An empty line
     * between terminators returns an empty Line; null means end of input with no pending bytes.
     */
    private static Line readLine(PushbackInputStream input) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int next;
        while ((next = input.read()) != -1) {
            if (next == '\n') {
                return new Line(data.toByteArray(), new byte[] { '\n' });
            }
            if (next == '\r') {
                // A CR needs one byte of lookahead; a byte that is not LF is pushed back, which is
                // why the stream has a pushback size of 1.
                int following = input.read();
                if (following == '\n') {
                    return new Line(data.toByteArray(), new byte[] { '\r', '\n' });
                }
                if (following != -1) {
                    input.unread(following);
                }
                return new Line(data.toByteArray(), new byte[] { '\r' });
            }
            data.write(next);
        }
        return data.size() == 0 ? null : new Line(data.toByteArray(), new byte[0]);
    }

    /**
     * One raw line: data excludes the terminator, and ending holds its exact bytes, empty for a
     * final line that has none.
     */
    private static final class Line {
        private final byte[] data;
        private final byte[] ending;

        private Line(byte[] data, byte[] ending) {
            this.data = data;
            this.ending = ending;
        }
    }
}
