/*
 * Writes the viewer limitations and usage files into a temp folder and reads them back through the
 * conduits. Each read runs in a separate headless JVM started by runInDir, with the temp folder as
 * its working folder. The tests cover a round trip of every limitation field, a usage reset,
 * malformed contents failing as IOException, and the text form of dates.
 */
package com.drarator.aurora.ui.limitations;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.util.StringEncoderDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LimitationsFilesTest {
  @TempDir
  Path _dir;

  @Test
  void limitationsWrittenByTheConduitReadBack() throws Exception {
    Date day = LimitationsFileUtils.parseDate("2021-05-17");
    AuroraViewerLimitations limitations = new AuroraViewerLimitations();
    limitations.setExpirationDate(day);
    limitations.setMaxUses(200);
    limitations.setNumUses(7);
    limitations.setMaxFileSize(51200);
    limitations.setActivityLimit(300);
    Path file = Files.createDirectories(_dir.resolve("runtime/client")).resolve("limitations.txt");
    AuroraViewerLimitationsFileConduit.write(limitations, file.toFile());

    // The written file holds no plain max_uses key text.
    assertFalse(Files.readString(file).contains("max_uses"));
    // The limiter loads the file without a dialog; 51200 KB are 50 MB.
    assertEquals(List.of(day.getTime() + " 200 7 51200 300 true 50"), runProbe("limitations"));
  }

  @Test
  void usageResetWritesZeroRunsAndUses() throws Exception {
    // The usage file lives under runtime/acme, and the folder must exist before the conduit's own
    // main is run.
    Files.createDirectories(_dir.resolve("runtime/acme"));
    // Runs AuroraViewerUsageFileConduit's main, which prints nothing, and the probe then reads
    // back 0 runs and 0 uses.
    assertEquals(List.of(), runInDir(AuroraViewerUsageFileConduit.class));
    assertEquals(List.of("0 0"), runProbe("usage"));
  }

  @Test
  void malformedFilesFailAsIOException() throws Exception {
    Files.createDirectories(_dir.resolve("runtime/client"));
    Files.createDirectories(_dir.resolve("runtime/acme"));
    // max_uses is "ten", which is not a number, and the usage file lacks num_uses; both reads
    // fail.
    writeEncrypted("runtime/client/limitations.txt", "expiration_date:2021-05-17\nmax_uses:ten\nnum_uses:1\nfile_size:1\nactivity_limit:1");
    writeEncrypted("runtime/acme/usage.txt", "num_runs:1");
    assertEquals(List.of("IOException", "IOException"), runProbe("limitations", "usage"));

    // Here the date is not in year-month-day form, and the usage lines use a space instead of a
    // colon.
    writeEncrypted("runtime/client/limitations.txt", "expiration_date:31/05/2021\nmax_uses:1\nnum_uses:1\nfile_size:1\nactivity_limit:1");
    writeEncrypted("runtime/acme/usage.txt", "num_runs 1\nnum_uses 1");
    assertEquals(List.of("IOException", "IOException"), runProbe("limitations", "usage"));
  }

  @Test
  void dateTextIsTheDayWithoutColons() {
    Date day = LimitationsFileUtils.parseDate("2019-02-28");
    // The time of day is dropped.
    assertEquals("2019-02-28", LimitationsFileUtils.formatDate(new Date(day.getTime() + 13 * 3600_000L)));
    // Parsing is strict, so a day that does not exist is rejected instead of rolling over into the
    // next month.
    assertThrows(IllegalArgumentException.class, () -> LimitationsFileUtils.parseDate("2019-02-30"));
  }

  private void writeEncrypted(String relativePath, String text) throws Exception {
    // The text passes through StringEncoderDecoder.encrypt, the same form the conduits read.
    Files.writeString(_dir.resolve(relativePath), StringEncoderDecoder.encrypt(text));
  }

  private List<String> runProbe(String... args) throws Exception {
    return runInDir(ConduitProbe.class, args);
  }

  /** Runs the class's main in a new JVM, headless and with the temp dir as working folder. */
  private List<String> runInDir(Class<?> mainClass, String... args) throws Exception {
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // Runs headless, so no window can open in the child.
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Djava.awt.headless=true", "-cp", classPath, mainClass.getName()));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).directory(_dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Stdout is read fully before waitFor, so the child cannot block on a full pipe.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor());
    // Empty output gives an empty list; otherwise the output is split on any line break.
    return out.isBlank() ? List.of() : Arrays.asList(out.strip().split("\\R"));
  }
}
