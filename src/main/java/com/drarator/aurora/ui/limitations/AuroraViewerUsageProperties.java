/*
 * Mutable holder for the run and use counters that the usage file conduit reads and writes; each
 * increment method adds one to its counter.
 */
package com.drarator.aurora.ui.limitations;

public class AuroraViewerUsageProperties {

  private int _numRuns;
  private int _numUses;
  
  public int getNumRuns() {
    return _numRuns;
  }
  
  public void setNumRuns(int numRuns) {
    _numRuns = numRuns;
  }

  public void incrementNumRuns() {
    _numRuns++;
  }
  
  public int getNumUses() {
    return _numUses;
  }
  
  public void setNumUses(int numUses) {
    _numUses = numUses;
  }

  public void incrementNumUses() {
    _numUses++;
  }
}
