package com.drarator.aurora.license;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Validates the offline license for an AURORA installation.
 *
 * The license file (aurora.lic) is expected in the installation directory — the same
 * directory as the JAR. It contains the machine fingerprint followed by a digital
 * signature. This class verifies the signature using the embedded public key and
 * confirms that the stored fingerprint matches the current machine.
 *
 * If no license file exists, the user is shown a dialog with their Machine ID and the
 * address to request a license from. If the fingerprint/signature does not match, an
 * invalid-license dialog is shown.
 *
 * The signature check uses RSA/SHA256.
 */
public class LicenseValidator
    {
    /**
     * Contact address for license activation support.
     */
    private static final String SUPPORT_EMAIL = "support@licensing.example";

    // The public key used to verify that licenses presented here were properly signed.
    private static final String PUBLIC_KEY_BASE64 =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnmeo4oF3BQHHbk6JpHGKWpH0" +
        "xjOFJxhey992xU7Bu+rnriibTkgdpkwfgv6XHK5SX7dXJSGUC4b6k0Fl/5qxMgr8Swv5" +
        "6ndlT0m10ivMoLxdG9zpeaNPh3i7DJ/Q4UZ8q4N709mRkqGEJq3SnzDcz2jOmoVIQift" +
        "ugyDgoS0nXjZyLeveh9lCxN8XHbPsNZWS1WO1FHFiIenPfN8jhEeeL4jqlOC2i5Nkodw" +
        "pv8htjjGwdHiIRR2UlD7Qg+SkCkTPE3Z8rRpf6rc4vw8UgcDhmdSF51MAGXmeWC1N1XC" +
        "qRAjlp0cn7l6t8nJQ/yLNCsUvC8gBhrzvFoPiR+yrIJN4wIDAQAB";

    /**
     * Validates the license for this machine.
     *
     * Returns true immediately if the license is valid.
     * Shows a dialog (with Machine ID) and returns false if the license is missing or invalid.
     * Shows an error dialog and returns false if something unexpected goes wrong.
     */
    public static boolean validate(Window parent)
        {
        // Any failure, including I/O, key or signature errors, ends in the error dialog and a
        // false result.
        try
            {
            File licenseFile = getLicenseFile();

            // A missing file means "not yet activated", which gets a different dialog from a bad
            // file.
            if (!licenseFile.exists())
                {
                showActivationDialog(parent);
                return false;
                }

            List<String> lines = Files.readAllLines(licenseFile.toPath(), StandardCharsets.UTF_8);
            // The first line is the fingerprint and the second is the Base64 signature. Any
            // further lines are ignored.
            if (lines.size() < 2)
                {
                showInvalidLicenseDialog(parent);
                return false;
                }

            // Surrounding whitespace is dropped. The signature is then checked against this
            // trimmed fingerprint text.
            String licensedFingerprint = lines.get(0).trim();
            String signature           = lines.get(1).trim();

            String currentFingerprint = MachineFingerprint.generate();
            // Null means the hardware could not be read. This is reported as an error rather than
            // as an invalid license.
            if (currentFingerprint == null)
                {
                showErrorDialog(parent, "Could not read hardware information from this machine.");
                return false;
                }

            // First check: does the fingerprint in the license match this machine?
            if (!licensedFingerprint.equals(currentFingerprint))
                {
                showInvalidLicenseDialog(parent);
                return false;
                }

            // Second check: is the signature genuine?
            if (!verifySignature(licensedFingerprint, signature))
                {
                showInvalidLicenseDialog(parent);
                return false;
                }

            return true;
            }
        catch (Exception e)
            {
            showErrorDialog(parent, "An unexpected error occurred during license validation: "
                    + e.getMessage());
            return false;
            }
        }

    // The license file lives in the same directory as the JAR.
    private static File getLicenseFile() throws URISyntaxException
        {
        // The location is the JAR file itself, so its parent is the install directory.
        File jarFile    = new File(LicenseValidator.class.getProtectionDomain()
                              .getCodeSource().getLocation().toURI());
        File installDir = jarFile.getParentFile();
        return new File(installDir, "aurora.lic");
        }

    // The installation directory (same as the JAR's parent directory).
    private static File getInstallDir()
        {
        try
            {
            File jarFile = new File(LicenseValidator.class.getProtectionDomain()
                               .getCodeSource().getLocation().toURI());
            return jarFile.getParentFile();
            }
        catch (URISyntaxException e)
            {
            // A null result makes the activation dialog skip opening the folder.
            return null;
            }
        }

    // Verifies that the signature was produced over the fingerprint by the key paired with the embedded public key.
    private static boolean verifySignature(String fingerprint, String signature) throws Exception
        {
        // The embedded key is decoded and parsed on every call.
        byte[] keyBytes = Base64.getDecoder().decode(PUBLIC_KEY_BASE64);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(spec);

        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(fingerprint.getBytes(StandardCharsets.UTF_8));
        // A signature that is not valid Base64 throws here. That reaches validate's catch and
        // shows the error dialog, not the invalid-license dialog.
        return sig.verify(Base64.getDecoder().decode(signature));
        }

    // Shown when no license file is found. Displays the Machine ID so the customer can
    // copy-paste it into an activation request email, and opens the installation directory
    // so they can place the received license file there.
    private static void showActivationDialog(Window parent)
        {
        // The fingerprint is generated again here. If it cannot be read, the error dialog is shown
        // instead.
        String fingerprint = MachineFingerprint.generate();
        if (fingerprint == null)
            {
            showErrorDialog(parent, "Could not read hardware information from this machine.");
            return;
            }

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));

        JTextArea message = new JTextArea(
            "This installation has not been activated.\n\n" +
            "To activate:\n" +
            "  1. Copy the Machine ID shown below.\n" +
            "  2. Email it to: " + SUPPORT_EMAIL + "\n" +
            "  3. You will receive a license file by return email.\n" +
            "  4. Drop the license file into the folder that will open when you close this dialog.\n" +
            "  5. Restart the application.");
        message.setEditable(false);
        message.setBackground(panel.getBackground());
        message.setFont(UIManager.getFont("Label.font"));

        JLabel idLabel = new JLabel("Machine ID:");
        JTextField fingerprintField = new JTextField(fingerprint);
        fingerprintField.setEditable(false);
        fingerprintField.setFont(new Font("Monospaced", Font.PLAIN, 12));

        JButton copyButton = new JButton("Copy to Clipboard");
        copyButton.addActionListener(event ->
            {
            // The exact fingerprint string is copied, so the text sent in the request matches what
            // generate() returns.
            Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(fingerprint), null);
            copyButton.setText("Copied!");
            });

        JPanel fingerprintPanel = new JPanel(new BorderLayout(8, 0));
        fingerprintPanel.add(fingerprintField, BorderLayout.CENTER);
        fingerprintPanel.add(copyButton, BorderLayout.EAST);

        panel.add(message, BorderLayout.NORTH);
        panel.add(idLabel, BorderLayout.CENTER);
        panel.add(fingerprintPanel, BorderLayout.SOUTH);

        // This dialog is modal. The folder opens only after it is closed, which matches step 4 of
        // the message.
        JOptionPane.showMessageDialog(parent, panel, "Activation Required",
                JOptionPane.INFORMATION_MESSAGE);

        File installDir = getInstallDir();
        if (installDir != null && Desktop.isDesktopSupported())
            {
            try
                {
                // A failure to open the folder is ignored; the instructions have already been
                // shown.
                Desktop.getDesktop().open(installDir);
                }
            catch (IOException ignored) { }
            }
        }

    private static void showInvalidLicenseDialog(Window parent)
        {
        JOptionPane.showMessageDialog(parent,
            "The license file on this machine is not valid for this installation.\n\n" +
            "If you have moved the software to a new machine, please contact\n" +
            SUPPORT_EMAIL + " to request a new license.",
            "Invalid License",
            JOptionPane.ERROR_MESSAGE);
        }

    private static void showErrorDialog(Window parent, String details)
        {
        JOptionPane.showMessageDialog(parent,
            "License validation could not be completed.\n\n" + details +
            "\n\nPlease contact " + SUPPORT_EMAIL + " for assistance.",
            "License Error",
            JOptionPane.ERROR_MESSAGE);
        }
    }
