package com.drarator.aurora.ui.printing;

/**
 * Something that keeps its own print settings, such as a printable tab.
 */
public interface PrinterSettingsProvider {
  /** The settings, or null when none were kept yet. */
  PrinterSettings getPrinterSettings();

  void setPrinterSettings(PrinterSettings settings);
}
