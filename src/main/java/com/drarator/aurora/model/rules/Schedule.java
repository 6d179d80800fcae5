/*
 * Builds one Node per activity, sharing a WorkingTime among activities with the same calendar id,
 * and one Link per constraint whose two ends are both activities. It then orders the nodes
 * topologically and runs a forward pass for early dates. A backward pass from the latest early
 * finish gives late dates, and each result goes through set.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.engine.WorkingTime;
import com.drarator.aurora.engine.rules.AurUpdateInstance;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheduling engine: on "DomainStartAnalyzing" it runs the critical path over all activities
 * and constraints and sends "AurDoneAnalysis". Durations ("days duration"), constraint offsets and
 * the slack it writes are work time in days of 24 h, laid on each activity's calendar (offsets on
 * the successor's); the project starts at the earliest "start date", or now.
 */
public class Schedule extends SchedulingMessageRule {
  public static final String TRIGGER_MSG = "DomainStartAnalyzing";

  /**
   * 86,400,000 ms; a duration of 1.5 days becomes 129,600,000 ms of work.
   */
  private static final double DAY_MS = 24 * 3_600_000.0;

  /** What a run sets, cleared before it. */
  private static final List<String> RESULTS = List.of("cp esd", "cp early end", "slack time", "critical path element",
      "critical path drag");

  public Schedule() {
    super(TRIGGER_MSG);
  }

  /** Clears the last run's results, so that an activity this run does not reach shows none; pass is unused. */
  public void runPreEngineAnalysisProcessing(SchedulingRuleActionHandler srah, AuroraMessage msg, int pass) throws DomainException {
    for (ModelElement activity : srah.getElementsOfType(CreationUtilities.ACTIVITY_TYPE)) {
      for (String prop : RESULTS) {
        if (activity.getPropertyValue(prop) != null) {
          srah.setProperty(activity.getId(), prop, null);
        }
      }
    }
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    Map<Identifier, Node> nodes = new LinkedHashMap<>();
    Map<Identifier, WorkingTime> calendars = new HashMap<>();
    long projectStart = Long.MAX_VALUE;
    for (ModelElement activity : srah.getElementsOfType(CreationUtilities.ACTIVITY_TYPE)) {
      Identifier calId = (Identifier) activity.getPropertyValue("calendar");
      // Activities without a calendar share the entry under the null key, built from a null
      // calendar.
      WorkingTime time = calendars.get(calId);
      if (time == null) {
        ModelElement calendar = calId == null ? null : srah.getElement(calId);
        if (calendar != null && !(calendar instanceof SchedulingCalendar)) {
          throw new DomainException(calId + " is not a calendar");
        }
        time = new WorkingTime((SchedulingCalendar) calendar);
        calendars.put(calId, time);
      }
      long work = toMs((Number) activity.getPropertyValue("days duration"));
      // Checked before any result is written, so a negative duration aborts the whole run.
      if (work < 0) {
        throw new DomainException("Activity " + activity.getPropertyValue("name") + " has a negative duration");
      }
      nodes.put(activity.getId(), new Node(activity.getId(), time, work));
      ShaiCalendar start = (ShaiCalendar) activity.getPropertyValue("start date");
      if (start != null) {
        projectStart = Math.min(projectStart, start.getTimeInMillis());
      }
    }
    // Reached when no activity has a start date, or when there are no activities.
    if (projectStart == Long.MAX_VALUE) {
      projectStart = System.currentTimeMillis();
    }
    for (ModelElement constraint : srah.getElementsOfType(CreateConstraint.CONSTRAINT_TYPE)) {
      Node pred = nodes.get(constraint.getPropertyValue("first"));
      Node succ = nodes.get(constraint.getPropertyValue("second"));
      if (pred != null && succ != null) {
        Link link = new Link(pred, succ, (String) constraint.getPropertyValue("relation"),
            toMs((Number) constraint.getPropertyValue("offset")));
        pred._out.add(link);
        succ._in.add(link);
      }
    }
    List<Node> order = topologicalOrder(nodes);
    long projectEnd = forwardPass(order, projectStart);
    backwardPass(order, projectEnd);
    // Written in topological order. An activity is critical when slack × 1440 rounds to at most 0:
    // for example, 0.0003 days is 0.43 minutes, which rounds to 0, and any negative slack is
    // critical too.
    for (Node node : order) {
      // The result of between is divided by DAY_MS, so 43,200,000 ms gives a slack of 0.5.
      double slack = node._time.between(node._es, node._ls) / DAY_MS;
      set(srah, node._id, "cp esd", new ShaiCalendar(new Date(node._es)));
      set(srah, node._id, "cp early end", new ShaiCalendar(new Date(node._ef)));
      set(srah, node._id, "start date", new ShaiCalendar(new Date(node._es)));
      set(srah, node._id, "end date", new ShaiCalendar(new Date(node._ef)));
      set(srah, node._id, "slack time", slack);
      // the test CriticalPathDragAnalyzer uses: slack that rounds to no more than 0 minutes
      set(srah, node._id, "critical path element", Math.round(slack * 24 * 60) <= 0);
    }
    srah.sendAuroraMessage(new AuroraMessage(AnalyzeSchedule.AUR_DONE_ANALYSIS_MSG));
  }

  /** Early dates; returns the project's end, the latest early end. */
  private static long forwardPass(List<Node> order, long projectStart) {
    long projectEnd = projectStart;
    for (Node node : order) {
      long earliest = projectStart;
      for (Link link : node._in) {
        // t is the predecessor's start (S_) or end (F_), shifted by the lag on this activity's
        // calendar. When the relation ends in F, t limits this activity's end, so backward with
        // the work turns it into a start limit.
        long t = node._time.shift(link._fromStart ? link._pred._es : link._pred._ef, link._lag);
        earliest = Math.max(earliest, link._toStart ? t : node._time.backward(t, node._work));
      }
      // The latest limit is passed through forward with zero work to give the start, and the
      // finish is the start moved forward by the work.
      node._es = node._time.forward(earliest, 0);
      node._ef = node._time.forward(node._es, node._work);
      projectEnd = Math.max(projectEnd, node._ef);
    }
    return projectEnd;
  }

  /** Late dates: each activity ends by the project's end and lets its successors start late. */
  private static void backwardPass(List<Node> order, long projectEnd) {
    // Walking the order in reverse ensures that every successor's late dates are set before its
    // predecessors read them.
    for (int i = order.size() - 1; i >= 0; i--) {
      Node node = order.get(i);
      long latest = projectEnd;
      for (Link link : node._out) {
        // The mirror of the forward pass: the successor's late start or finish is shifted back by
        // the lag. When the relation starts with S, the result limits this activity's start, so
        // forward with the work turns it into a finish limit.
        long t = link._succ._time.shift(link._toStart ? link._succ._ls : link._succ._lf, -link._lag);
        latest = Math.min(latest, link._fromStart ? node._time.forward(t, node._work) : t);
      }
      node._lf = node._time.backward(latest, 0);
      // The late finish is the tightest limit passed through backward with zero work, and the late
      // start is that finish moved back by the work.
      node._ls = node._time.backward(node._lf, node._work);
    }
  }

  /** @throws DomainException when the constraints form a loop */
  private static List<Node> topologicalOrder(Map<Identifier, Node> nodes) throws DomainException {
    // waiting counts the unprocessed predecessors of each node, and a node becomes ready when its
    // count reaches zero; ready nodes leave in FIFO order.
    Map<Node, Integer> waiting = new HashMap<>();
    Deque<Node> ready = new ArrayDeque<>();
    for (Node node : nodes.values()) {
      waiting.put(node, node._in.size());
      if (node._in.isEmpty()) {
        ready.add(node);
      }
    }
    List<Node> order = new ArrayList<>();
    while (!ready.isEmpty()) {
      Node node = ready.poll();
      order.add(node);
      for (Link link : node._out) {
        if (waiting.merge(link._succ, -1, Integer::sum) == 0) {
          ready.add(link._succ);
        }
      }
    }
    // Nodes on a loop never reach zero, and neither do nodes behind one; for A→B→A→C, all three
    // are named.
    if (order.size() < nodes.size()) {
      List<Identifier> inLoop = new ArrayList<>(nodes.keySet());
      order.forEach(n -> inLoop.remove(n._id));
      throw new DomainException("The constraints form a loop among " + inLoop);
    }
    return order;
  }

  /** Sets the property and tells the engine's property handlers. */
  private static void set(SchedulingRuleActionHandler srah, Identifier id, String name, Object value) throws DomainException {
    srah.setProperty(id, name, value);
    // Each result is passed to AurUpdateInstance right after it is set, with the same id, name and
    // value.
    AurUpdateInstance.getInstance().processChange(id, srah, name, value);
  }

  private static long toMs(Number days) {
    // A missing value counts as 0, and fractions round to the millisecond, e.g. 0.25 days gives
    // 21,600,000 ms.
    return days == null ? 0 : Math.round(days.doubleValue() * DAY_MS);
  }

  private static class Node {
    final Identifier _id;
    final WorkingTime _time;
    final long _work;
    final List<Link> _in = new ArrayList<>();
    final List<Link> _out = new ArrayList<>();
    /**
     * Epoch ms: forwardPass fills _es and _ef, and backwardPass fills _lf and _ls.
     */
    long _es, _ef, _ls, _lf;

    Node(Identifier id, WorkingTime time, long work) {
      _id = id;
      _time = time;
      _work = work;
    }
  }

  /** A constraint: FS, SS, FF or SF (FS when unset), with its offset as work time. */
  private static class Link {
    final Node _pred;
    final Node _succ;
    final boolean _fromStart;
    final boolean _toStart;
    final long _lag;

    Link(Node pred, Node succ, String relation, long lag) throws DomainException {
      String rel = relation == null ? "FS" : relation;
      if (!List.of("FS", "SS", "FF", "SF").contains(rel)) {
        throw new DomainException("Unknown constraint relation " + relation);
      }
      _pred = pred;
      _succ = succ;
      // The first letter is the predecessor's side and the second the successor's, e.g. SF gives
      // _fromStart true and _toStart false.
      _fromStart = rel.charAt(0) == 'S';
      _toStart = rel.charAt(1) == 'S';
      _lag = lag;
    }
  }
}
