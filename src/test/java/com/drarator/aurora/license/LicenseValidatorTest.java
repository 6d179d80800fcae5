/*
 * Checks that LicenseValidator.validate refuses when no aurora.lic lies beside its code location.
 * The dialog it shows must be titled according to whether a machine fingerprint can be generated.
 * Validation runs on its own thread so the test can find the modal dialog and close it.
 */
package com.drarator.aurora.license;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LicenseValidatorTest {

  @Test
  void refusesWithoutLicenceFileAndShowsWhy() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "validate shows a modal dialog; run under xvfb-run");
    File installDir = new File(LicenseValidator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    // Runs only where no licence file exists in the directory holding LicenseValidator's class
    // folder or jar.
    assumeFalse(new File(installDir, "aurora.lic").exists());
    String expectedTitle = MachineFingerprint.generate() == null ? "License Error" : "Activation Required";

    FutureTask<Boolean> validation = new FutureTask<>(() -> LicenseValidator.validate(null));
    new Thread(validation, "license-validation").start();
    JDialog dialog = awaitShowingDialog();
    String title = dialog.getTitle();
    // Closing the modal dialog lets validate go on.
    SwingUtilities.invokeAndWait(dialog::dispose);

    assertFalse(validation.get(60, TimeUnit.SECONDS));
    assertEquals(expectedTitle, title);
  }

  private static JDialog awaitShowingDialog() throws InterruptedException {
    // Polls every 50 ms, for up to 60 seconds, for any showing JDialog, because another thread
    // opens it.
    long deadline = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < deadline) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          return (JDialog) window;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog was shown");
  }
}
