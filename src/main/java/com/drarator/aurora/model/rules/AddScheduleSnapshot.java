package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes a schedule snapshot: records every activity's start and end date under the snapshot's name
 * in the global "snapshotDates", lists the snapshot in "snapshotNames" (replacing one of the same
 * name), and answers "CompleteAddSchedSnapshot".
 */
public class AddScheduleSnapshot extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "GuiAddSchedSnapshot";
  public static final String COMPLETE_MSG = "CompleteAddSchedSnapshot";
  public static final String SNAPSHOT_NAMES_GLOBAL = "snapshotNames";
  /** Map from snapshot name to {start date, end date} by activity id; either date may be null. */
  public static final String SNAPSHOT_DATES_GLOBAL = "snapshotDates";

  public AddScheduleSnapshot() {
    super(TRIGGER_MSG);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    String name = (String) msg.getField("name");
    Map<Identifier, ShaiCalendar[]> dates = new LinkedHashMap<>();
    for (ModelElement activity : srah.getElementsOfType(CreationUtilities.ACTIVITY_TYPE)) {
      dates.put(activity.getId(), new ShaiCalendar[] {copy(activity.getPropertyValue("start date")),
          copy(activity.getPropertyValue("end date"))});
    }
    // New collections rather than changed ones, so the GUI never reads one while it is changing.
    Map<String, Map<Identifier, ShaiCalendar[]>> snapshots = new LinkedHashMap<>();
    Object oldSnapshots = srah.getGlobal(SNAPSHOT_DATES_GLOBAL);
    if (oldSnapshots != null) {
      snapshots.putAll((Map<String, Map<Identifier, ShaiCalendar[]>>) oldSnapshots);
    }
    snapshots.put(name, dates);
    List<SnapshotName> names = new ArrayList<>((List<SnapshotName>) srah.getGlobal(SNAPSHOT_NAMES_GLOBAL));
    names.removeIf(snapshot -> name.equals(snapshot.getName()));
    names.add(new SnapshotName(name, (ShaiCalendar) msg.getField("date")));
    srah.setGlobal(SNAPSHOT_DATES_GLOBAL, snapshots);
    srah.setGlobal(SNAPSHOT_NAMES_GLOBAL, names);
    ChangeTracker.getChangeTracker().recordChange();
    srah.sendAuroraMessage(new AuroraMessage(COMPLETE_MSG));
  }

  private static ShaiCalendar copy(Object date) {
    return date == null ? null : (ShaiCalendar) ((ShaiCalendar) date).clone();
  }
}
