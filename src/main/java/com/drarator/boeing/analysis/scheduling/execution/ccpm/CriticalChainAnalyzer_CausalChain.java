/*
 * Critical chain analysis that normally takes the chain from schedule causality. It finds the
 * activities whose end date equals the latest end date and asks CausalChainAnalyzer for each one's
 * chain of causes. It reverses each chain into start-to-end order and keeps the longest as the
 * critical chain. When multi-flow mode is on and more than one flow instance has activities, it
 * defers to the base class analysis and sends an explanatory message, unless one went out in the
 * previous 30 seconds. Either way the result reaches the base class through setCriticalChain.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.nonexecution.CausalChainAnalyzer;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of Critical Chain analysis which uses the 'causal chain'
 * of the project (chain of predecessor activities).
 *
 */
public class CriticalChainAnalyzer_CausalChain extends CriticalChainAnalyzer {

    boolean _isTrueMultiFlow = false;

    public CriticalChainAnalyzer_CausalChain(SchedulingDomainModel domainModel, 
                                             ConfigObject config, 
                                             Dispatcher dispatcher,
                                             CriticalChainUtil analysisUtil, 
                                             List<Identifier> flowIDs,
                                             boolean allowOverlap,
                                             boolean multiFlowCCPM) {
        super(domainModel, 
              config, 
              dispatcher,
              analysisUtil, 
              flowIDs,
              allowOverlap,
              multiFlowCCPM);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    //                 PROTECTED HELPER METHODS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  Uses the causal chain, unless running multi-flow CCPM with more than one
     *  flow instance, in which case the standard analysis is used instead.
     */
    @Override
    protected void determineCriticalChain() {
        // getNumFlowInstances reads the global domain model from CoreFacade, not the model passed
        // to the constructor.
        if (_multiFlowCCPM && getNumFlowInstances() > 1) {
            super.determineCriticalChain(); // Run in multi-flow mode
            long currTime = System.currentTimeMillis();
            // Measured against the static timestamp, so runs from any instance within 30 seconds
            // of the last notice send nothing more. The first run always notifies, because the
            // timestamp starts at 0.
            if (currTime - _lastNotification > 30000) {
                AuroraMessage notification = new AuroraMessage("ShowMessage");
                notification.setField("title", "CCPM Status");
                notification.setField("message", "Your Aurora domain prefers to use schedule causality when computing the critical chain.\n" +
                        "However, you are running the critical chain analysis in a multi-project configuration -- so the causal chain may go through multiple projects.\n" +
                        "The critical chain analysis has been re-routed through the standard multi-project analysis.\n" +
                        "However, that means that some causality-based features (start/start, finish/finish constraints) are not available.\n" +
                        "\n" +
                        "To use the causal analysis, please find the critical chain in single project mode, before importing into the meta-model.\n");
                // Sent through the core dispatcher rather than the dispatcher given to the
                // constructor.
                MessagingFacade.coreDispatcher().acceptMsg(notification);
                _lastNotification = currTime;
            }
            return;
        }
        determineCriticalChainFromCausalChain();
    }
    /**
     * Shared by every instance; it holds the time in milliseconds of the last notice.
     */
    static long _lastNotification = 0;

    /**
     * Walks backward through the causal chain from each of the last-ending
     * activities and uses the longest chain found as the critical chain.
     */
    protected void determineCriticalChainFromCausalChain() {
        Set<CriticalChainActivity> allActs = getAllScheduledActivities();
        ShaiCalendar maxEnd = null;

        Map<Identifier, CriticalChainActivity> actsById = new LinkedHashMap<>(allActs.size());
        for (CriticalChainActivity act : allActs) {

            if (act.getID() != null && act.getID().getLongValue() == 622) {
                System.out.println("?");
            }
            ShaiCalendar endDate = act.getEndDate();
            // maxEnd takes the first activity's end date even when that is null; after that, null
            // end dates never replace it. Example: end dates null, 5 and 3 give null, then 5, then
            // 5.
            if (maxEnd == null || (endDate != null && endDate.after(maxEnd))) {
                maxEnd = endDate;
            }
            // A later activity with an equal ID replaces an earlier one in this lookup.
            actsById.put(act.getID(), act);
        }

        // Get the end-most activities -- we'll trace backward from each of these
        Set<CriticalChainActivity> endActs = new LinkedHashSet<>();
        for (CriticalChainActivity act : allActs) {
            ShaiCalendar endDate = act.getEndDate();
            // Objects.equal treats two nulls as equal, so if every end date is null, every
            // activity becomes an end activity.
            if (Objects.equal(maxEnd, endDate)) {
                endActs.add(act);
            }
        }

        CausalChainAnalyzer causalHelper = new CausalChainAnalyzer(
                (CriticalChainDataModel)_dataModel, null, _analysisUtil, false);

        List<Identifier> maxChain = null;
        for (CriticalChainActivity endAct : endActs) {
            Identifier endId = endAct.getID();
            List<Identifier> causalChain = causalHelper.analyzeCausalChain(endId, false, false);
            // End activities for which no chain is returned are skipped.
            if (causalChain != null) {
                List<Identifier> chain = new ArrayList<>(causalChain.size() + 1);
                // Copies the returned list back to front, then appends the end activity. Example:
                // [C, B, A] for end activity D gives [A, B, C, D].
                for (int ii = 1; ii <= causalChain.size(); ii++) {
                    chain.add(causalChain.get(causalChain.size() - ii));
                }
                chain.add(endId);

                // The strict less-than keeps the first chain found when lengths tie, following the
                // iteration order of endActs.
                if (maxChain == null || maxChain.size() < chain.size()) {
                    maxChain = chain;
                }
            }
        }

        List<CriticalChainActivity> criticalChain = null;
        // With no chain at all, an empty list rather than null is passed on.
        if (maxChain == null) {
            System.out.println("WARNING: no causal chain found");
            criticalChain = new ArrayList<>(0);

        } else {
            criticalChain = new ArrayList<>(maxChain.size());
            for (Identifier chainEl : maxChain) {
                // IDs that are not among the scheduled activities are dropped, so the final chain
                // can be shorter than maxChain.
                CriticalChainActivity act = actsById.get(chainEl);
                if (act != null) {
                    criticalChain.add(act);
                }
            }
        }
        setCriticalChain(criticalChain);
    }

    /**
     * @return the number of project instances currently present in the model (counting only projects with
     * at least one activity assigned to them)
     */
    protected int getNumFlowInstances() {
        // Counts flows of BoeingFlow.FLOW_TYPE whose isInstance property is true and whose
        // activities list is non-empty; a missing isInstance or activities value does not count.
        DomainModel dataModel = CoreFacade.getDomainModel();
        List<ModelElement> flows = dataModel.getElementsOfType(BoeingFlow.FLOW_TYPE);
        int numInstances = 0;
        for (ModelElement flow : flows) {
            // The casts assume these properties hold a Boolean and a List; any other type throws
            // ClassCastException.
            Boolean isInstance = (Boolean) flow.getPropertyValue("isInstance");
            if (isInstance != null && isInstance) {
                List<Identifier> activities = (List) flow.getPropertyValue("activities");
                if (activities != null && activities.size() > 0) {
                    numInstances++;
                }
            }
        }
        return numInstances;
    }
}
