/*
 * Reads recorded earned-value history straight from the Primavera XER text file behind an import
 * and turns it into chart data. The XER tables are scanned for three things: the project's last
 * financial period (PROJECT), period end dates (FINDATES) and per-task period amounts (TASKFIN).
 * These are summed per period end date into planned value, earned value and actual cost. prepare
 * returns null when the import is not XER or the history lacks any of the three measures.
 * Otherwise it picks a bucket size from the spacing of the periods. RecordedPreparation later
 * emits the cumulative recorded points and extends planned value to the planned finish by
 * rescaling a calendar-based plan taken from the MPXJ model.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.EvmUtils;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

public final class RecordedEvmChartDataProvider implements EvmChartDataProvider {
    /**
     * The XER file is decoded with this fixed single-byte charset, not the platform default.
     */
    private static final Charset XER_CHARSET = Charset.forName("windows-1252");
    /**
     * Matches the date text in FINDATES end_date cells; a value in any other layout makes parsing
     * throw.
     */
    private static final DateTimeFormatter XER_DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public EvmChartDataPreparation prepare(A_FlowsMaker.ImportedProject importedProject) {
        if(importedProject == null || importedProject.sourceFormat != ProjectImport.FileType.PRIMAVERA_XER ||
                importedProject.project == null || importedProject.sourceFile == null) return null;

        ProjectFile project = importedProject.project;
        // The unique ID is compared as text with each row's proj_id cell, so without an ID no row
        // could ever match.
        if(project.getProjectProperties().getUniqueID() == null) return null;
        String projectId = String.valueOf(project.getProjectProperties().getUniqueID());

        try {
            RecordedProjectData recordedData = readRecordedProjectData(importedProject.sourceFile, projectId);
            List<RecordedPeriod> periods = recordedData.getRecordedPeriods();
            // Null here lets a caller try another provider when recorded history is missing or all
            // zero.
            if(!hasUsableRecordedData(periods)) return null;

            EvmBucketUnit bucketUnit = determineBucketUnit(periods);
            return new RecordedPreparation(project, periods, bucketUnit, EvmUtils.getCurrency(project));
        }
        catch(IOException exception) {
            throw new UncheckedIOException("Unable to read recorded EVM data from " +
                    importedProject.sourceFile, exception);
        }
    }

    private static RecordedProjectData readRecordedProjectData(Path xerFile, String projectId) throws IOException {
        RecordedProjectData result = new RecordedProjectData(projectId);

        // currentTable and fieldIndexes form a small state machine. Each %T clears the field map,
        // and only a relevant table's %F sets it again, so %R rows of every other table are
        // skipped.
        try(BufferedReader reader = newXerReader(xerFile)) {
            String line;
            String currentTable = null;
            Map<String, Integer> fieldIndexes = null;

            while((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty cells, so a row's positions stay aligned with
                // its %F header even when the last columns are blank.
                String[] values = line.split("\t", -1);
                if(values.length == 0) continue;

                // XER lines: %T starts a table, %F lists its fields, %R holds a row
                switch(values[0]) {
                    case "%T" -> {
                        currentTable = values.length > 1 ? values[1] : null;
                        fieldIndexes = null;
                    }
                    case "%F" -> {
                        if(isRelevantTable(currentTable)) fieldIndexes = createFieldIndexes(values);
                    }
                    case "%R" -> {
                        if(fieldIndexes != null) readRow(currentTable, values, fieldIndexes, result);
                    }
                }
            }
        }

        return result;
    }

    private static BufferedReader newXerReader(Path xerFile) throws IOException {
        return new BufferedReader(new InputStreamReader(Files.newInputStream(xerFile), XER_CHARSET));
    }

    private static boolean isRelevantTable(String tableName) {
        return "PROJECT".equals(tableName) ||
                "FINDATES".equals(tableName) ||
                "TASKFIN".equals(tableName);
    }

    private static Map<String, Integer> createFieldIndexes(String[] fields) {
        Map<String, Integer> indexes = new HashMap<>();
        // Indexing starts at 1 because slot 0 holds the %F marker. %R rows also carry their marker
        // in slot 0, so each stored index points straight into a row array.
        for(int index = 1; index < fields.length; index++) indexes.put(fields[index], index);
        return indexes;
    }

    private static void readRow(String tableName, String[] values, Map<String, Integer> fieldIndexes,
                                RecordedProjectData result) {
        // tableName is one of the three names here, because fieldIndexes is set only for relevant
        // tables.
        switch(tableName) {
            case "PROJECT" -> readProjectRow(values, fieldIndexes, result);
            case "FINDATES" -> readFinancialPeriodRow(values, fieldIndexes, result);
            case "TASKFIN" -> readTaskFinancialRow(values, fieldIndexes, result);
        }
    }

    private static void readProjectRow(String[] values, Map<String, Integer> fieldIndexes,
                                       RecordedProjectData result) {
        // Only this project's PROJECT row sets the cap on which periods count as recorded.
        if(result.projectId.equals(getValue(values, fieldIndexes, "proj_id")))
            result.lastFinancialPeriodId = getValue(values, fieldIndexes, "last_fin_dates_id");
    }

    private static void readFinancialPeriodRow(String[] values, Map<String, Integer> fieldIndexes,
                                               RecordedProjectData result) {
        String periodId = getValue(values, fieldIndexes, "fin_dates_id");
        LocalDateTime endDate = getDateTime(values, fieldIndexes, "end_date");
        // End dates are kept for every period id regardless of project, and the time of day is
        // dropped.
        if(periodId != null && endDate != null) result.periodEndDates.put(periodId, endDate.toLocalDate());
    }

    private static void readTaskFinancialRow(String[] values, Map<String, Integer> fieldIndexes,
                                             RecordedProjectData result) {
        // TASKFIN rows of other projects, and rows without a period id, are ignored.
        if(!result.projectId.equals(getValue(values, fieldIndexes, "proj_id"))) return;

        String periodId = getValue(values, fieldIndexes, "fin_dates_id");
        if(periodId == null) return;

        // Amounts from every task row in the same period are added together. Actual cost joins
        // four cost categories. Blank cells count as zero, while non-numeric text makes new
        // BigDecimal throw NumberFormatException.
        PeriodTotals totals = result.periodTotalsById.computeIfAbsent(periodId, ignored -> new PeriodTotals());
        totals.plannedValue = totals.plannedValue.add(getDecimal(values, fieldIndexes, "bcws"));
        totals.earnedValue = totals.earnedValue.add(getDecimal(values, fieldIndexes, "bcwp"));
        totals.actualCost = totals.actualCost
                .add(getDecimal(values, fieldIndexes, "act_work_cost"))
                .add(getDecimal(values, fieldIndexes, "act_equip_cost"))
                .add(getDecimal(values, fieldIndexes, "act_mat_cost"))
                .add(getDecimal(values, fieldIndexes, "act_expense_cost"));
    }

    /**
     * Uses the median day gap between consecutive period dates, taking the upper middle when the
     * count is even. Dates at three month-ends give gaps of 28 and 31, so 31 is chosen and the
     * result is MONTHLY. Gaps of 7, 7 and 7 give WEEKLY. Fewer than two periods default to
     * MONTHLY.
     */
    private static EvmBucketUnit determineBucketUnit(List<RecordedPeriod> periods) {
        if(periods.size() < 2) return EvmBucketUnit.MONTHLY;

        List<Long> gaps = new ArrayList<>();
        for(int index = 1; index < periods.size(); index++) {
            gaps.add(ChronoUnit.DAYS.between(periods.get(index - 1).date, periods.get(index).date));
        }
        gaps.sort(Comparator.naturalOrder());
        long medianGap = gaps.get(gaps.size() / 2);

        if(medianGap <= 2) return EvmBucketUnit.DAILY;
        if(medianGap <= 10) return EvmBucketUnit.WEEKLY;
        return EvmBucketUnit.MONTHLY;
    }

    /**
     * Each flag stays true once its running total has been non-zero, so the three measures may
     * become non-zero in different periods. An empty list returns false.
     */
    private static boolean hasUsableRecordedData(List<RecordedPeriod> periods) {
        double cumulativePlannedValue = 0;
        double cumulativeEarnedValue = 0;
        double cumulativeActualCost = 0;
        boolean hasPlannedValue = false;
        boolean hasEarnedValue = false;
        boolean hasActualCost = false;

        for(RecordedPeriod period : periods) {
            cumulativePlannedValue += period.plannedValue.doubleValue();
            cumulativeEarnedValue += period.earnedValue.doubleValue();
            cumulativeActualCost += period.actualCost.doubleValue();
            hasPlannedValue |= cumulativePlannedValue != 0;
            hasEarnedValue |= cumulativeEarnedValue != 0;
            hasActualCost |= cumulativeActualCost != 0;
            if(hasPlannedValue && hasEarnedValue && hasActualCost) return true;
        }

        return false;
    }

    /**
     * Every recorded point carries running totals up to its period date and is flagged true. Later
     * planned points are flagged false.
     */
    private static List<EvmPoint> createRecordedPoints(List<RecordedPeriod> periods) {
        List<EvmPoint> points = new ArrayList<>();
        double cumulativePlannedValue = 0;
        double cumulativeEarnedValue = 0;
        double cumulativeActualCost = 0;

        for(RecordedPeriod period : periods) {
            cumulativePlannedValue += period.plannedValue.doubleValue();
            cumulativeEarnedValue += period.earnedValue.doubleValue();
            cumulativeActualCost += period.actualCost.doubleValue();

            points.add(new EvmPoint(
                    period.date.toString(),
                    cumulativePlannedValue,
                    cumulativeEarnedValue,
                    cumulativeActualCost,
                    true));
        }

        return points;
    }

    /**
     * Needs a non-empty periods list and points whose last entry is the last recorded period.
     * createChartData calls this after createRecordedPoints for that reason.
     */
    private static void addFuturePlannedValuePoints(ProjectFile project, List<RecordedPeriod> periods,
                                                    EvmBucketUnit bucketUnit, List<EvmPoint> points) {
        LocalDate lastRecordedDate = periods.get(periods.size() - 1).date;
        LocalDate projectFinish = findProjectFinish(project);
        // Nothing is added when no assignment has a planned finish, or when that finish is not
        // after the last recorded date.
        if(projectFinish == null || !projectFinish.isAfter(lastRecordedDate)) return;

        double recordedPlannedValue = points.get(points.size() - 1).getPlannedValue();
        double recordedEarnedValue = points.get(points.size() - 1).getEarnedValue();
        double recordedActualCost = points.get(points.size() - 1).getActualCost();
        double calculatedAtAnchor = calculateCalendarAwarePlannedValue(project, lastRecordedDate);
        double budgetAtCompletion = calculateBudgetAtCompletion(project);
        double calculatedRemaining = budgetAtCompletion - calculatedAtAnchor;
        double recordedRemaining = budgetAtCompletion - recordedPlannedValue;
        // Both remainders must be positive; otherwise the scale factor would divide by zero or
        // turn negative.
        if(calculatedRemaining <= 0 || recordedRemaining <= 0) return;

        // Scale the calculated plan curve so it runs from the last recorded value up to the budget
        LocalDate date = advance(lastRecordedDate, bucketUnit);
        while(date.isBefore(projectFinish)) {
            double calculatedValue = calculateCalendarAwarePlannedValue(project, date);
            double plannedValue = recordedPlannedValue +
                    (calculatedValue - calculatedAtAnchor) * recordedRemaining / calculatedRemaining;
            // Earned value and actual cost stay flat at their last recorded values, since no later
            // history exists. Clamping keeps planned value between the recorded level and the
            // budget.
            points.add(new EvmPoint(
                    date.toString(),
                    clamp(plannedValue, recordedPlannedValue, budgetAtCompletion),
                    recordedEarnedValue,
                    recordedActualCost,
                    false));
            date = advance(date, bucketUnit);
        }

        // The final point lands exactly on the planned finish at the full budget, even when that
        // date is not on a bucket step. The loop's isBefore check prevents a duplicate on that
        // date.
        points.add(new EvmPoint(
                projectFinish.toString(),
                budgetAtCompletion,
                recordedEarnedValue,
                recordedActualCost,
                false));
    }

    /**
     * MONTHLY snaps to the last day of the following month, so a date mid-month moves to the end
     * of the next month, not one month later.
     */
    private static LocalDate advance(LocalDate date, EvmBucketUnit bucketUnit) {
        return switch(bucketUnit) {
            case DAILY -> date.plusDays(1);
            case WEEKLY -> date.plusWeeks(1);
            case MONTHLY -> YearMonth.from(date).plusMonths(1).atEndOfMonth();
            default -> throw new AssertionError("Unexpected bucket unit: " + bucketUnit);
        };
    }

    /**
     * Finds the latest planned finish among all non-summary assignments, or null when none has
     * one.
     */
    private static LocalDate findProjectFinish(ProjectFile project) {
        LocalDateTime finish = null;
        for(Task task : project.getTasks()) {
            if(task.getSummary()) continue;
            for(ResourceAssignment assignment : task.getResourceAssignments()) {
                LocalDateTime assignmentFinish = assignment.getPlannedFinish();
                if(assignmentFinish != null && (finish == null || assignmentFinish.isAfter(finish))) finish = assignmentFinish;
            }
        }
        return finish == null ? null : finish.toLocalDate();
    }

    /**
     * The budget at completion is the sum of planned cost over non-summary assignments, with null
     * costs counted as zero.
     */
    private static double calculateBudgetAtCompletion(ProjectFile project) {
        double total = 0;
        for(Task task : project.getTasks()) {
            if(task.getSummary()) continue;
            for(ResourceAssignment assignment : task.getResourceAssignments()) {
                total += valueOrZero(assignment.getPlannedCost());
            }
        }
        return total;
    }

    private static double calculateCalendarAwarePlannedValue(ProjectFile project, LocalDate throughDate) {
        double total = 0;
        for(Task task : project.getTasks()) {
            if(task.getSummary()) continue;
            for(ResourceAssignment assignment : task.getResourceAssignments()) {
                total += calculateAssignmentPlannedValue(task, assignment, throughDate);
            }
        }
        return total;
    }

    /**
     * Cost is 0 before the planned start day and the full planned cost from the planned finish day
     * on. In between, it is the planned cost times the share of working hours elapsed by the end
     * of throughDate.
     */
    private static double calculateAssignmentPlannedValue(Task task, ResourceAssignment assignment,
                                                          LocalDate throughDate) {
        double plannedCost = valueOrZero(assignment.getPlannedCost());
        LocalDateTime plannedStart = assignment.getPlannedStart();
        LocalDateTime plannedFinish = assignment.getPlannedFinish();
        if(plannedStart == null || plannedFinish == null || throughDate.isBefore(plannedStart.toLocalDate())) return 0;
        if(!throughDate.isBefore(plannedFinish.toLocalDate())) return plannedCost;

        // When neither a resource nor a task calendar exists, or the calendar yields no working
        // hours, a straight calendar-day share is used instead.
        ProjectCalendar calendar = selectCalendar(task, assignment);
        if(calendar == null) return calculateCalendarDayPlannedValue(plannedCost, plannedStart, plannedFinish, throughDate);

        // LocalTime.MAX makes the whole through-day count as elapsed.
        LocalDateTime throughDateTime = throughDate.atTime(LocalTime.MAX);
        double totalHours = getWorkingHours(calendar, plannedStart, plannedFinish);
        double elapsedHours = getWorkingHours(calendar, plannedStart, throughDateTime);
        if(totalHours <= 0) return calculateCalendarDayPlannedValue(plannedCost, plannedStart, plannedFinish, throughDate);

        // The ratio is held between 0 and 1 in case the calendar reports more hours elapsed than
        // in total.
        return plannedCost * Math.min(1, Math.max(0, elapsedHours / totalHours));
    }

    /**
     * The resource's calendar wins; otherwise the task's calendar is used, which may also be null.
     */
    private static ProjectCalendar selectCalendar(Task task, ResourceAssignment assignment) {
        Resource resource = assignment.getResource();
        return resource == null || resource.getCalendar() == null ? task.getCalendar() : resource.getCalendar();
    }

    private static double getWorkingHours(ProjectCalendar calendar, LocalDateTime start, LocalDateTime finish) {
        // getWork is called only for a forward range, and an empty or reversed range counts as
        // zero hours.
        if(!finish.isAfter(start)) return 0;
        Duration work = calendar.getWork(start, finish, TimeUnit.HOURS);
        return work == null ? 0 : work.getDuration();
    }

    /**
     * Days are counted inclusively at both ends. For a plan running from day 1 to day 10, through
     * day 4 gives 4/10 of the cost. Math.max(1, ...) keeps the divisor positive if the finish date
     * precedes the start date.
     */
    private static double calculateCalendarDayPlannedValue(double plannedCost, LocalDateTime plannedStart,
                                                           LocalDateTime plannedFinish, LocalDate throughDate) {
        long totalDays = Math.max(1,
                ChronoUnit.DAYS.between(plannedStart.toLocalDate(), plannedFinish.toLocalDate()) + 1);
        long elapsedDays = ChronoUnit.DAYS.between(plannedStart.toLocalDate(), throughDate) + 1;
        return plannedCost * elapsedDays / totalDays;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double valueOrZero(Number value) {
        return value == null ? 0 : value.doubleValue();
    }

    private static String getValue(String[] values, Map<String, Integer> fieldIndexes, String fieldName) {
        Integer index = fieldIndexes.get(fieldName);
        // A missing column, a row shorter than its header, or a blank cell all read as null.
        return index == null || index >= values.length || values[index].isBlank() ? null : values[index];
    }

    private static BigDecimal getDecimal(String[] values, Map<String, Integer> fieldIndexes, String fieldName) {
        String value = getValue(values, fieldIndexes, fieldName);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static LocalDateTime getDateTime(String[] values, Map<String, Integer> fieldIndexes, String fieldName) {
        String value = getValue(values, fieldIndexes, fieldName);
        return value == null ? null : LocalDateTime.parse(value, XER_DATE_FORMAT);
    }

    /**
     * Holds the parsed history and builds the points only when createChartData runs, so each call
     * recomputes them from the copied period list.
     */
    private static final class RecordedPreparation implements EvmChartDataPreparation {
        private final ProjectFile project;
        private final List<RecordedPeriod> periods;
        private final EvmBucketUnit bucketUnit;
        private final String currency;

        private RecordedPreparation(ProjectFile project, List<RecordedPeriod> periods,
                                    EvmBucketUnit bucketUnit, String currency) {
            this.project = project;
            this.periods = List.copyOf(periods);
            this.bucketUnit = bucketUnit;
            this.currency = currency;
        }

        @Override
        public EvmChartData createChartData() {
            List<EvmPoint> points = createRecordedPoints(periods);
            addFuturePlannedValuePoints(project, periods, bucketUnit, points);
            return new EvmChartData(currency, bucketUnit.name(), points);
        }
    }

    private static final class RecordedProjectData {
        private final String projectId;
        private String lastFinancialPeriodId;
        private final Map<String, LocalDate> periodEndDates = new HashMap<>();
        private final Map<String, PeriodTotals> periodTotalsById = new HashMap<>();

        private RecordedProjectData(String projectId) {
            this.projectId = projectId;
        }

        /**
         * Periods sharing an end date are merged, and periods ending after the last financial
         * period's date are dropped. When that period id or its date is unknown, the map lookup
         * gives null and no cap applies. The TreeMap yields ascending dates, which the cumulative
         * sums and the gap median rely on.
         */
        private List<RecordedPeriod> getRecordedPeriods() {
            LocalDate lastFinancialPeriodDate = periodEndDates.get(lastFinancialPeriodId);
            Map<LocalDate, PeriodTotals> totalsByDate = new TreeMap<>();

            for(Map.Entry<String, PeriodTotals> entry : periodTotalsById.entrySet()) {
                LocalDate periodDate = periodEndDates.get(entry.getKey());
                if(periodDate == null) continue;
                if(lastFinancialPeriodDate != null && periodDate.isAfter(lastFinancialPeriodDate)) continue;
                totalsByDate.computeIfAbsent(periodDate, ignored -> new PeriodTotals()).add(entry.getValue());
            }

            List<RecordedPeriod> periods = new ArrayList<>();
            for(Map.Entry<LocalDate, PeriodTotals> entry : totalsByDate.entrySet()) {
                PeriodTotals totals = entry.getValue();
                periods.add(new RecordedPeriod(
                        entry.getKey(),
                        totals.plannedValue,
                        totals.earnedValue,
                        totals.actualCost));
            }
            return periods;
        }
    }

    private static final class RecordedPeriod {
        private final LocalDate date;
        private final BigDecimal plannedValue;
        private final BigDecimal earnedValue;
        private final BigDecimal actualCost;

        private RecordedPeriod(LocalDate date, BigDecimal plannedValue,
                               BigDecimal earnedValue, BigDecimal actualCost) {
            this.date = date;
            this.plannedValue = plannedValue;
            this.earnedValue = earnedValue;
            this.actualCost = actualCost;
        }
    }

    /**
     * Mutable accumulator for one period id or one end date; all three totals start at zero.
     */
    private static final class PeriodTotals {
        private BigDecimal plannedValue = BigDecimal.ZERO;
        private BigDecimal earnedValue = BigDecimal.ZERO;
        private BigDecimal actualCost = BigDecimal.ZERO;

        private void add(PeriodTotals other) {
            plannedValue = plannedValue.add(other.plannedValue);
            earnedValue = earnedValue.add(other.earnedValue);
            actualCost = actualCost.add(other.actualCost);
        }
    }
}
