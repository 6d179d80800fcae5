/*
 * Stores EVM chart data for an imported project as a JSON string in a flow's user attributes,
 * under the EVM chart-data key. It also reads that data back from a flow. Encoding asks the
 * resolver for chart data and appends one key/value pair to the list that getUserAttributes
 * returns. Decoding takes the first value stored under the key and parses it with Gson.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import com.google.gson.Gson;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartData;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartDataResolver;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.Pair;

import java.util.List;
import java.util.Map;

public class EvmChartDataTransformer {

	private static final Gson GSON = new Gson();

	private static EvmChartDataResolver chartDataResolver = new EvmChartDataResolver();

	public static void encodeEvmChartDataInUserAttributesOfFlow(A_FlowsMaker.ImportedProject importedProject, Map<String, Object> flowAttributes) {
		List<Pair<String, String>> userAttributes = ProjectImportUtil.getUserAttributes(flowAttributes);
		// resolve returns null when no provider can prepare data. It throws IllegalStateException
		// when a prepared chart lacks nonzero planned value, earned value or actual cost, and that
		// exception reaches the caller of this method.
		EvmChartData evmChartData = chartDataResolver.resolve(importedProject);
		if(evmChartData != null) {
			// Nothing is added when there is no chart, so the key only appears on flows that carry
			// chart data.
			userAttributes.add(new Pair<>(EvmUtils.EVM_CHART_DATA_KEY, toJson(evmChartData)));
		}
	}

	public static EvmChartData getEvmChartData(FlowWrapper flow) {
		List<String> evmChartData = ProjectImportUtil.getUserAttributeValues(flow, EvmUtils.EVM_CHART_DATA_KEY);
		if(evmChartData.isEmpty()) {
			return null;
		}
		// Only the first value stored under the key is parsed; any later values are ignored.
		String evmChartDataJson = evmChartData.get(0);
		return fromJson(evmChartDataJson);
	}

	private static String toJson(EvmChartData chartData) {
		return GSON.toJson(chartData);
	}

	private static EvmChartData fromJson(String json) {
		// A null or blank value yields null rather than being handed to Gson.
		if(json == null || json.isBlank()) {
			return null;
		}
		return GSON.fromJson(json, EvmChartData.class);
	}
}
