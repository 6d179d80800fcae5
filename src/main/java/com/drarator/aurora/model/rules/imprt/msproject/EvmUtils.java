/*
 * Shared EVM helpers: choosing a project's currency, finding flows that carry encoded chart data,
 * and converting values that may be null into plain numbers or dates.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.dordelio.utils.ListUtils;

import java.time.LocalDateTime;
import java.util.List;

import net.sf.mpxj.ProjectFile;

public class EvmUtils {

	public static final String EVM_CHART_DATA_KEY = "evm-chart-data";

	/**
	 * The currency code is preferred and the currency symbol is the fallback. The result can still
	 * be null or blank when the project has neither.
	 */
	public static String getCurrency(ProjectFile project) {
		String currency = project.getProjectProperties().getCurrencyCode();
		if(currency == null || currency.isBlank()) {
			currency = project.getProjectProperties().getCurrencySymbol();
		}
		return currency;
	}

	public static List<FlowWrapper> getFlowsWithEvmInfo(SchedulingGuiDataModel dataModel) {
		// Each flow instance is mapped to its flow wrapper, and only the flows with a value under
		// the chart-data key are kept.
		List<FlowWrapper> flows = ListUtils.map(dataModel.getFlowInstanceList(), dataModel::getFlow);
		return ListUtils.getFilteredList(flows, f -> hasEvmChartData(f));
	}

	public static boolean someFlowHasEvmInfo(SchedulingGuiDataModel dataModel) {
		List<FlowWrapper> flows = ListUtils.map(dataModel.getFlowInstanceList(), dataModel::getFlow);
		// True when findFirst yields a flow that has chart data.
		return ListUtils.findFirst(flows, f -> hasEvmChartData(f)) != null;
	}

    public static double percentageAsFraction(Number percentage) {
		// Null counts as zero; for example, 45 gives 0.45.
		return percentage == null ? 0.0d : percentage.doubleValue() / 100.0d;
	}

	public static double valueOrZero(Number value) {
		return value == null ? 0.0d : value.doubleValue();
	}

	public static LocalDateTime preferNonNull(LocalDateTime preferred, LocalDateTime fallback) {
		return preferred == null ? fallback : preferred;
	}

	/**
	 * Only checks that the key is present; the stored JSON is not parsed here.
	 */
	private static boolean hasEvmChartData(FlowWrapper flow) {
		List<String> evmChartData = ProjectImportUtil.getUserAttributeValues(flow, EVM_CHART_DATA_KEY);
		return !evmChartData.isEmpty();
	}
}
