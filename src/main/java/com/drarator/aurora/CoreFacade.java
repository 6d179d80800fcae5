package com.drarator.aurora;

import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.BoeingLoaderCore;

/**
 * The core: the message bus, the domain model and the rules.
 */
public class CoreFacade {
  private static SchedulingDomainModel _domainModel = new SchedulingDomainModel();
  private static SchedulingRuleActionHandler _ruleActionHandler;

  public static SchedulingDomainModel getDomainModel() {
    return _domainModel;
  }

  public static SchedulingRuleActionHandler getRuleActionHandler() {
    return _ruleActionHandler;
  }

  /** Builds a new core: an empty bus, an empty model, and the domain's rules. */
  public static void createCore(ConfigObject config) throws DomainException {
    MessagingFacade.createDispatcher();
    _domainModel = new SchedulingDomainModel();
    _ruleActionHandler = new SchedulingRuleActionHandler(_domainModel, MessagingFacade.coreDispatcher());
    BoeingLoaderCore.loadRules(_ruleActionHandler, config);
  }
}
