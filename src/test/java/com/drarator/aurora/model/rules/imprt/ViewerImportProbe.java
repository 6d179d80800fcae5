package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.actions.MicroplannerCsvImporter;
import com.drarator.aurora.util.ConfigObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/** Runs the File menu's CSV importer as an Aurora Viewer; run headless, so any dialog throws. */
public class ViewerImportProbe {
  public static void main(String[] args) throws Exception {
    ConfigObject config = new ConfigObject(new java.io.ByteArrayInputStream("aurora_viewer=true".getBytes()));
    RoleManager.getInstance().configure(config);
    List<String> sent = new ArrayList<>();
    try {
      new MicroplannerCsvImporter((name, fields) -> sent.add(name)).actionPerformed(new ActionEvent(new Object(), 0, "import"));
      System.out.println(sent.isEmpty() ? "REFUSED" : "SENT");
    } catch (java.awt.HeadlessException e) {
      // reloadConfig shows its "could not be validated" dialog before any chooser
      StackTraceElement[] trace = e.getStackTrace();
      boolean fromLimiter = java.util.Arrays.stream(trace).anyMatch(t -> t.getClassName().endsWith("AuroraViewerLimiter"));
      boolean fromChooser = java.util.Arrays.stream(trace).anyMatch(t -> t.getClassName().contains("JFileChooser"));
      System.out.println(fromLimiter && !fromChooser && sent.isEmpty() ? "REFUSED" : "WRONG " + e);
    }
  }
}
