package com.drarator.aurora.model.rules;

import com.drarator.aurora.functions.analysis.criticalpathdrag.CriticalPathDragAnalyzer;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles requests to start analysis
 */
public class AnalyzeSchedule extends SchedulingMessageRule {

  public static final String TRIGGER_MSG = "AnalyzeScheduleMsg";

  public static final String AUR_DONE_ANALYSIS_MSG = "AurDoneAnalysis";

  /**
   * The type of analysis to be performed
   */
  public static final String PARAM_MODE = "mode";

  /**
   * Also the default when a request carries no mode field.
   */
  public static final Integer CRIT_PATH_DRAG_MODE = 5;

  /**
   * Holds the mode of the most recent fire; analysisComplete uses it to pick a helper, so a
   * completion is routed by whichever request fired last.
   */
  transient Integer _mode;

  /**
   * The scheduling rule, if any, that deals with regular schedule creations
   */
  Schedule _schedRule;

  /**
   * There may be different processors for different modes.
   */
  Map<Integer,AnalysisHelper> _analysisHelperByMode = new HashMap<>();

  public AnalyzeSchedule() {
    super(TRIGGER_MSG);

    _analysisHelperByMode.put(CRIT_PATH_DRAG_MODE, new CriticalPathDragAnalyzer());

    // Subscribed once per rule instance, so every AurDoneAnalysis message reaches
    // analysisComplete, and the message is always reported as handled.
    MessagingFacade.coreDispatcher().subscribe(msg -> {
      analysisComplete(msg);
      return true;
    }, AUR_DONE_ANALYSIS_MSG);

  }

  /**
   * Get access to the other rules as needed
   */
  public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
    // If no "Schedule" rule exists, or it is not a Schedule, _schedRule stays null and pre-engine
    // processing is skipped.
    MessageRule schedRule = rah.getRule("Schedule");
    if (schedRule instanceof Schedule) {
      _schedRule = (Schedule) schedRule;

    }
  }

  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {

    // see what mode this is
    _mode = msg.getIntField(PARAM_MODE, CRIT_PATH_DRAG_MODE);

    // Do any actions unique to this mode that must be taken immediately
    doPreAnalyzeActions(srah, msg);
    
    // Run pre schedule/pre analysis processing
    if (_schedRule != null) {
      // Order matters: mode-specific prep, then schedule pre-processing, then the engine request.
      _schedRule.runPreEngineAnalysisProcessing(srah, msg, 0);
    }

    // Now request that the engine be run
    requestAnalysis(srah, msg);
  }

  /**
   * Called when the AurDoneAnalysis message arrives.
   */
  public void analysisComplete(AuroraMessage msg) {
    // Modes with no helper, and completions arriving before any fire (null mode), are ignored.
    AnalysisHelper analysisHelper = _analysisHelperByMode.get(_mode);
    if (analysisHelper != null) {
      analysisHelper.engineAnalysisComplete(msg);
    }
  }
  protected void doPreAnalyzeActions(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    AnalysisHelper analysisHelper = _analysisHelperByMode.get(_mode);
    if (analysisHelper != null) {
      analysisHelper.prepForEngineAnalysis(msg);
    }
  }

  protected void requestAnalysis(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    srah.sendAuroraMessage(new AuroraMessage(Schedule.TRIGGER_MSG));
  }
  
  /**
   * One helper per mode: prep runs before the engine is asked to start, and the completion handler
   * runs when the done message arrives.
   */
  public interface AnalysisHelper {
    void prepForEngineAnalysis(AuroraMessage msg);
    void engineAnalysisComplete(AuroraMessage msg);
  }

}
