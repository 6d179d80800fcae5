package com.drarator.aurora.model.rules.imprt.msproject.makers.flows;

import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;

import java.nio.file.Path;

import net.sf.mpxj.ProjectFile;

/**
 * The base of the makers that turn imported projects into flows.
 */
public abstract class A_FlowsMaker {

  /**
   * One project read by MPXJ, with the file it came from and that file's format.
   */
  public static class ImportedProject {
    public final ProjectFile project;
    public final Path sourceFile;
    public final ProjectImport.FileType sourceFormat;

    public ImportedProject(ProjectFile project, Path sourceFile, ProjectImport.FileType sourceFormat) {
      this.project = project;
      this.sourceFile = sourceFile;
      this.sourceFormat = sourceFormat;
    }
  }
}
