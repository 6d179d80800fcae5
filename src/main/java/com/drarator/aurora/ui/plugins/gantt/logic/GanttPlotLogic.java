package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

/**
 * The rows of a Gantt. Each activity with a start and an end date is a bar, shown when the criteria
 * and the entity filter keep it and, with a fixed time span, when it overlaps the span. The bars
 * are ordered by the entity comparator (by default the plot's comparator, which starts as start
 * date, then end date); then the summary decorator, if any, adds summary bars.
 */
public class GanttPlotLogic extends PlotLogic {
  private static final long DAY = 86_400_000L;

  private final TemporalAxisLogic _xAxisLogic;
  private final GanttAxisLogic _yAxisLogic;
  private final boolean _followModel;
  private final Configuration _configuration = new Configuration();
  private final CriteriaModel _criteriaModel = new CriteriaModel();
  private CompoundPropertyComparator _comparator = new CompoundPropertyComparator(List.of(new PropertyComparator("start date", true),
      new PropertyComparator("end date", true)));
  private EntityComparator _entityComparator;
  private FilteredActivitiesPlotDecorator<Object> _entityFilterDecorator;
  private BiFunction<List<GanttPlotEntity>, List<GanttPlotEntity>, List<GanttPlotEntity>> _summaryDecorator;
  private List<GanttPlotEntity> _entities = new ArrayList<>();

  /**
   * @param followModel whether the plot is to be reset after each change of the model
   */
  public GanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic,
      SchedulingPlotDisplayLogic displayLogic, boolean followModel, PlotEventHandler eventHandler) {
    super(dataModel, displayLogic, eventHandler);
    _xAxisLogic = xAxisLogic;
    _yAxisLogic = yAxisLogic;
    _followModel = followModel;
    _criteriaModel.addChangeListener(this::postReset);
    displayLogic.getPlotDefinition().addChangeListener(this::postReset);
  }

  private void postReset() {
    _eventHandler.postEvent(new PlotNeedsEntityResetEvent());
  }

  public boolean isFollowingModel() {
    return _followModel;
  }

  /** The rows, top to bottom, as of the last reset. */
  public List<GanttPlotEntity> getEntities() {
    return _entities;
  }

  public TemporalAxisLogic getXAxisLogic() {
    return _xAxisLogic;
  }

  public GanttAxisLogic getYAxisLogic() {
    return _yAxisLogic;
  }

  public Configuration getConfiguration() {
    return _configuration;
  }

  public CriteriaModel getCriteriaModel() {
    return _criteriaModel;
  }

  public void setComparator(CompoundPropertyComparator comparator) {
    _comparator = comparator;
    postReset();
  }

  /** Only the elements the decorator keeps are shown; updating it resets the plot. */
  public void setEntityFilterDecorator(FilteredActivitiesPlotDecorator<Object> decorator) {
    _entityFilterDecorator = decorator;
    decorator.addChangeListener(this::postReset);
    postReset();
  }

  /**
   * Adds summary bars: given the bars in order and the bars a summary may span (all activities
   * with dates when full summaries are shown, else the shown ones), it returns the rows.
   */
  public void setSummaryDecorator(BiFunction<List<GanttPlotEntity>, List<GanttPlotEntity>, List<GanttPlotEntity>> decorator) {
    _summaryDecorator = decorator;
    postReset();
  }

  protected EntityComparator createEntityComparator() {
    return new EntityComparator();
  }

  @Override
  protected void resetEntities() {
    PlotDefinition definition = _displayLogic.getPlotDefinition();
    boolean autoDates = !Boolean.FALSE.equals(definition.getProperty("auto-update dates"));
    Date from = autoDates ? null : dateOf(definition.getProperty("start date"));
    Date to = autoDates ? null : dateOf(definition.getProperty("end date"));
    FilteredActivitiesPlotDecorator<Object> filter = _entityFilterDecorator;

    List<GanttPlotEntity> dated = new ArrayList<>();
    List<GanttPlotEntity> rows = new ArrayList<>();
    for (Identifier id : _dataModel.getAllActivityIds()) {
      ActivityWrapper activity = _dataModel.getActivity(id);
      Date start = dateOf(activity.getPropertyValue("start date"));
      Date end = dateOf(activity.getPropertyValue("end date"));
      if (start == null || end == null) {
        continue;
      }
      GanttPlotEntity entity = new GanttPlotEntity(activity, start, end, false);
      dated.add(entity);
      if ((from == null || !end.before(from)) && (to == null || !start.after(to)) && _criteriaModel.accepts(activity)
          && (filter == null || filter.keeps(activity))) {
        rows.add(entity);
      }
    }
    if (_entityComparator == null) {
      _entityComparator = createEntityComparator();
    }
    rows.sort(_entityComparator);
    if (_summaryDecorator != null) {
      rows = _summaryDecorator.apply(rows, _configuration.isShowFullSummary() ? dated : rows);
      rows.removeIf(entity -> entity.isSummary() && filter != null && !filter.keeps(entity.getGuiModelElement()));
    }
    _entities = rows;
    _yAxisLogic.setStripeCount(rows.size());
    setTimeSpan(rows, from, to);
  }

  /**
   * The fixed span where given; elsewhere from the day of the first start to a fifth of the span,
   * at least a day, after the last end, which leaves room for the labels.
   */
  private void setTimeSpan(List<GanttPlotEntity> rows, Date from, Date to) {
    long first = Long.MAX_VALUE;
    long last = Long.MIN_VALUE;
    for (GanttPlotEntity row : rows) {
      first = Math.min(first, row.getStart().getTime());
      last = Math.max(last, row.getEnd().getTime());
    }
    if (rows.isEmpty()) {
      first = System.currentTimeMillis();
      last = first;
    }
    Date start = TimeUtils.getDateFromLocalDateTime(TimeUtils.getLocalDate(new Date(first)).atStartOfDay());
    Date end = new Date(last + Math.max(DAY, (last - start.getTime()) / 5));
    _xAxisLogic.setSpan(from != null ? from : start, to != null ? to : end);
  }

  private static Date dateOf(Object value) {
    return value instanceof Calendar ? ((Calendar) value).getTime() : value instanceof Date ? (Date) value : null;
  }

  /**
   * Orders the activity bars (summary bars are placed by the summary decorator).
   */
  public class EntityComparator implements Comparator<GanttPlotEntity> {

    public EntityComparator() {
    }

    @Override
    public int compare(GanttPlotEntity e1, GanttPlotEntity e2) {
      return doCompare(e1, e2);
    }

    /** By the plot's comparator. */
    protected int doCompare(GanttPlotEntity e1, GanttPlotEntity e2) {
      return _comparator.compare((GuiModelElementWrapper) e1.getGuiModelElement(), (GuiModelElementWrapper) e2.getGuiModelElement());
    }
  }

  /**
   * Display choices of the Gantt.
   */
  public class Configuration {
    private boolean _showFullSummary = true;

    public boolean isShowFullSummary() {
      return _showFullSummary;
    }

    /** With true, a summary bar spans all its activities with dates, not only the shown ones. */
    public void setShowFullSummary(boolean showFullSummary) {
      _showFullSummary = showFullSummary;
      postReset();
    }
  }
}
