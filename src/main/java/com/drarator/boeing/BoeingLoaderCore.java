/*
 * Registers the fourteen rule instances of the Boeing domain with a SchedulingRuleActionHandler,
 * then has the handler initialize them with the configuration. The first two registrations come
 * from the Boeing rules package and take the names of Aurora's generic-element rules. The rest are
 * Aurora's own rules.
 */
package com.drarator.boeing;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.AddScheduleSnapshot;
import com.drarator.aurora.model.rules.AnalyzeSchedule;
import com.drarator.aurora.model.rules.CopyGenericElement;
import com.drarator.aurora.model.rules.CreateCalendar;
import com.drarator.aurora.model.rules.CreateConstraint;
import com.drarator.aurora.model.rules.DestroyGenericElement;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.ExecuteCompoundEdit;
import com.drarator.aurora.model.rules.Schedule;
import com.drarator.aurora.model.rules.imprt.MicroplannerCsvImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.model.rules.CreateGenericElement;
import com.drarator.boeing.model.rules.EditGenericElement;

/**
 * The Boeing domain loader: registers the domain's rules, the Boeing generic-element rules in place
 * of the Aurora ones of the same name.
 */
public class BoeingLoaderCore {
  /**
   * The element type that the Boeing CreateGenericElement rule checks before it adds the EPS
   * parent and path properties to a new element.
   */
  public static final String ELEM_TYPE_EPS = "EPS";

  /**
   * config is used only to initialize the rules; it does not change which rules are registered.
   */
  public static void loadRules(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
    srah.register(new CreateGenericElement());
    srah.register(new EditGenericElement());
    srah.register(new CopyGenericElement());
    srah.register(new DestroyGenericElement());
    srah.register(new CreateCalendar());
    srah.register(new EditCalendar());
    srah.register(new CreateConstraint());
    srah.register(new EditActivity());
    srah.register(new ExecuteCompoundEdit());
    srah.register(new Schedule());
    srah.register(new AnalyzeSchedule());
    srah.register(new AddScheduleSnapshot());
    srah.register(new ProjectImport());
    srah.register(new MicroplannerCsvImport());
    // Runs once, after all fourteen registrations, so every rule above is in the handler when it
    // is initialized with config. A DomainException here or from a registration propagates to the
    // caller.
    srah.initializeRules(config);
  }
}
