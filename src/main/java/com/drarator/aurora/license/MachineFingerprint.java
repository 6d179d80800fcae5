package com.drarator.aurora.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * Generates a SHA-256 fingerprint from the current machine's hardware, using three
 * components:
 *
 *   - CPU processor ID
 *   - Motherboard serial number
 *   - System / BIOS UUID
 *
 * This fingerprint is what gets emailed to support when requesting a license file. It is
 * stored in that license file, so the same fingerprint must be producible at runtime for
 * the license check to pass.
 *
 * Hardware values that are missing or placeholders are replaced by fixed "unknown-..." markers.
 */
public class MachineFingerprint
    {
    /**
     * Returns a 64-character hex SHA-256 fingerprint of this machine's hardware,
     * or null if the hardware cannot be read.
     */
    public static String generate()
        {
        try
            {
            // Any exception while reading hardware makes generate() return null.
            SystemInfo si = new SystemInfo();
            HardwareAbstractionLayer hal = si.getHardware();

            String cpuId          = getCpuId(hal);
            String motherboard    = getMotherboardSerial(hal);
            String systemUuid     = getSystemUuid(hal);

            // The component order, the "|" separator and the marker strings all feed the hash.
            // Changing any of them changes every fingerprint, and existing license files stop
            // matching.
            String raw = cpuId + "|" + motherboard + "|" + systemUuid;

            return sha256(raw);
            }
        catch (Exception e)
            {
            // Could not read hardware — caller decides how to handle this
            return null;
            }
        }

    private static String getCpuId(HardwareAbstractionLayer hal)
        {
        CentralProcessor cpu = hal.getProcessor();
        String id = cpu.getProcessorIdentifier().getProcessorID();
        // A fixed marker keeps the fingerprint stable on machines that report no usable ID.
        return isUsable(id) ? id : "unknown-cpu";
        }

    private static String getMotherboardSerial(HardwareAbstractionLayer hal)
        {
        ComputerSystem cs = hal.getComputerSystem();
        String serial = cs.getBaseboard().getSerialNumber();
        return isUsable(serial) ? serial : "unknown-motherboard";
        }

    private static String getSystemUuid(HardwareAbstractionLayer hal)
        {
        ComputerSystem cs = hal.getComputerSystem();
        String uuid = cs.getHardwareUUID();
        return isUsable(uuid) ? uuid : "unknown-uuid";
        }

    // Filters out placeholder/blank values that OEMs sometimes report instead of real serials
    private static boolean isUsable(String value)
        {
        if (value == null || value.trim().isEmpty()) return false;
        // Trimming and lowercasing apply only to the check. A usable value goes into the
        // fingerprint unchanged.
        String lower = value.trim().toLowerCase();
        return !lower.equals("unknown")
                && !lower.equals("to be filled by o.e.m.")
                && !lower.equals("not applicable")
                && !lower.equals("none");
        }

    // Returns the SHA-256 of `input` as a 64-character lowercase hex string
    private static String sha256(String input) throws NoSuchAlgorithmException
        {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // 32 digest bytes become 64 hex characters. %02x gives two lowercase digits per byte, so
        // byte -1 becomes "ff" and 10 becomes "0a".
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash)
            hex.append(String.format("%02x", b));
        return hex.toString();
        }
    }
