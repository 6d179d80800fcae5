/*
 * Checks the XER rewriter: inspect reads a file into a config of tables and fields, each with an
 * action and sample values, and the second call writes a new file from that config. With the
 * actions inspect chooses, names become numbered placeholders and contact fields are emptied,
 * while layout, line endings and the input file stay as they were. The last test covers malformed
 * input and outputs that are refused.
 */
package com.drarator.aurora.util.xer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XerObfuscatorTest {
  /**
   * The fixture mixes CRLF and LF line endings, repeats one task name and has one empty name, so
   * the expected output can show how each is handled.
   */
  private static final String XER = "ERMHDR\t19.12\t2024-01-02\tProject\r\n"
      + "%T\tPROJECT\n%F\tproj_id\tproj_short_name\n%R\t1\tSECRET-PRJ\n"
      + "%T\tTASK\n%F\ttask_id\tproj_id\ttask_name\n"
      + "%R\t10\t1\tDig tunnel\n%R\t11\t1\tPour concrete\r\n%R\t12\t1\tDig tunnel\n%R\t13\t1\t\n"
      + "%T\tRSRC\n%F\trsrc_id\trsrc_name\temail_addr\n%R\t5\tAlice\talice@example.com\n"
      + "%E\n";

  @TempDir
  Path _dir;

  @Test
  void recommendedChangesReplaceNamesAndClearContacts() throws Exception {
    Path input = write("plan.xer", XER);
    Path output = _dir.resolve("plan_obfuscated.xer");
    XerObfuscator obfuscator = new XerObfuscator();
    obfuscator.obfuscate(obfuscator.inspect(input), output);

    // Tasks 10 and 12 share a name and get the same placeholder, the empty name stays empty, the
    // e-mail is cleared, and each CRLF is kept.
    assertEquals("ERMHDR\t19.12\t2024-01-02\tProject\r\n"
        + "%T\tPROJECT\n%F\tproj_id\tproj_short_name\n%R\t1\tProject 001\n"
        + "%T\tTASK\n%F\ttask_id\tproj_id\ttask_name\n"
        + "%R\t10\t1\tActivity 001\n%R\t11\t1\tActivity 002\r\n%R\t12\t1\tActivity 001\n%R\t13\t1\t\n"
        + "%T\tRSRC\n%F\trsrc_id\trsrc_name\temail_addr\n%R\t5\tResource 001\t\n"
        + "%E\n", Files.readString(output, StandardCharsets.US_ASCII));
    assertEquals(XER, Files.readString(input, StandardCharsets.US_ASCII));
  }

  @Test
  void keptFieldsStayAndSamplesPreviewTheReplacements() throws Exception {
    XerObfuscator obfuscator = new XerObfuscator();
    XerObfuscationConfig config = obfuscator.inspect(write("plan.xer", XER));
    // The table is given in lower case and found; samples are the distinct non-empty names in file
    // order, so index 1 previews as "Activity 002".
    XerObfuscationConfig.Field taskName = config.getField("task", "TASK_NAME");
    assertEquals(List.of("Dig tunnel", "Pour concrete"), taskName.getSamples());
    assertEquals("Activity 002", taskName.getSampleReplacement(1));
    // An id field cannot be set to CLEAR.
    assertThrows(IllegalArgumentException.class,
        () -> config.getField("TASK", "task_id").setAction(XerObfuscationConfig.Action.CLEAR));

    // Keeping task names leaves them as they were while the project name is still replaced.
    taskName.setAction(XerObfuscationConfig.Action.KEEP);
    obfuscator.obfuscate(config, _dir.resolve("out.xer"));
    String text = Files.readString(_dir.resolve("out.xer"), StandardCharsets.US_ASCII);
    assertTrue(text.contains("%R\t10\t1\tDig tunnel\n") && text.contains("Project 001"), text);
  }

  @Test
  void refusesBadInputAndUnsafeOutput() throws Exception {
    XerObfuscator obfuscator = new XerObfuscator();
    // A file without the %E end line is refused, and so is a row with fewer values than its %F
    // line names.
    assertThrows(IOException.class, () -> obfuscator.inspect(write("a.xer", XER.replace("%E\n", ""))));
    assertThrows(IOException.class, () -> obfuscator.inspect(write("b.xer", XER.replace("%R\t5\tAlice", "%R\tAlice"))));

    Path input = write("plan.xer", XER);
    XerObfuscationConfig config = obfuscator.inspect(input);
    // Writing over the input is refused; so is writing after the input's modification time changed
    // since inspect, so a config must be inspected again once its file changes.
    assertThrows(IOException.class, () -> obfuscator.obfuscate(config, input));
    Files.setLastModifiedTime(input, FileTime.fromMillis(0));
    assertThrows(IOException.class, () -> obfuscator.obfuscate(config, _dir.resolve("out.xer")));
  }

  private Path write(String name, String text) throws IOException {
    return Files.writeString(_dir.resolve(name), text, StandardCharsets.US_ASCII);
  }
}
