package com.drarator.aurora.util.progress;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiProgressDialog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The one progress bar for long GUI work. Work is split in modules, each with a share of 100; a
 * module's progress (0-100) fills its share. Module -1 stands for all modules.
 */
public class ProgressBarKeeper {
  private static final ProgressBarKeeper INSTANCE = new ProgressBarKeeper();

  private Map<Integer, Integer> _moduleShares = new HashMap<>();
  private final Map<Integer, Integer> _moduleProgress = new HashMap<>();
  private GuiProgressDialog _dialog;

  public static ProgressBarKeeper barKeeper() {
    return INSTANCE;
  }

  public synchronized void createProgressBar(String text, Map<Integer, Integer> moduleShares) {
    destroyProgressBar();
    _moduleShares = new HashMap<>(moduleShares);
    _moduleProgress.clear();
    if (GuiFacade.hasGui()) {
      _dialog = new GuiProgressDialog(text, 0, 101);
      _dialog.setTitle(text);
      _dialog.setVisible(true);
    }
  }

  /**
   * @param isAbsolute kept for the callers: the value is the module's progress so far
   */
  public synchronized void updateProgressBar(int module, int value, boolean isAbsolute) {
    if (module == -1) {
      _moduleShares.keySet().forEach(m -> _moduleProgress.put(m, value));
    } else {
      _moduleProgress.put(module, value);
    }
    int total = getTotalProgress();
    GuiProgressDialog dialog = _dialog;
    if (dialog != null) {
      SwingUtilities.invokeLater(() -> dialog.setTotalProgress(total));
    }
  }

  /** The share-weighted progress of all modules, 0-100. */
  public synchronized int getTotalProgress() {
    double total = 0;
    for (Map.Entry<Integer, Integer> share : _moduleShares.entrySet()) {
      total += share.getValue() * _moduleProgress.getOrDefault(share.getKey(), 0) / 100.0;
    }
    return (int) Math.round(total);
  }

  public synchronized void destroyProgressBar() {
    if (_dialog != null) {
      _dialog.dispose();
    }
    _dialog = null;
  }
}
