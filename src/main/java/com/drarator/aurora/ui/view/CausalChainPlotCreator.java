package com.drarator.aurora.ui.view;

/**
 * Would open a causal-chain plot after a critical-chain analysis; this program has no critical-chain
 * analysis (it stays out of the build), so there is nothing to listen for.
 */
public class CausalChainPlotCreator {

  public CausalChainPlotCreator() {
  }
}
