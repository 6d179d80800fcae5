package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;

import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * A step that runs after an MS Project / Primavera import has made its elements, before the import
 * reports that it is complete.
 */
public interface I_PostImport {

  void process(List<ProjectFile> projects) throws DomainException;
}
