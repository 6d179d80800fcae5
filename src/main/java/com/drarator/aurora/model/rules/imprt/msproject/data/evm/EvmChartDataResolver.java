/*
 * Availability and resolution both walk the providers for the project's source format in list
 * order. resolve stops at the first non-null preparation and then computes its chart. That chart
 * must contain nonzero planned value and, on points with actual values, nonzero earned value and
 * actual cost, or an IllegalStateException is thrown. isEvmChartAvailable only calls prepare and
 * never computes points.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the ordered provider list for each supported import format and checks providers one by one.
 */
public final class EvmChartDataResolver {

	/**
	 * Whether a project can have an EVM chart: UNSUPPORTED when no provider handles its format.
	 */
	public enum EvmAvailability { AVAILABLE, NOT_AVAILABLE, UNSUPPORTED }

	/**
	 * For XER, recorded data is tried before the estimate.
	 */
	private final List<EvmChartDataProvider> xerProviders = Arrays.asList(new RecordedEvmChartDataProvider(), new XerEstimatedEvmChartDataProvider());
	private final List<EvmChartDataProvider> mppProviders = Arrays.asList(new MppEstimatedEvmChartDataProvider());

	public EvmChartData resolve(A_FlowsMaker.ImportedProject importedProject) {
		for(EvmChartDataProvider provider : getProviders(importedProject)) {
			EvmChartDataPreparation preparation = provider.prepare(importedProject);
			if(preparation != null) {
				// Later providers are not consulted once one has prepared, even if the resulting
				// chart fails the check.
				return requireUsableChartData(preparation.createChartData());
			}
		}
		return null;
	}

	public boolean isEvmChartAvailable(A_FlowsMaker.ImportedProject importedProject) {
		for(EvmChartDataProvider provider : getProviders(importedProject)) {
			if(provider.prepare(importedProject) != null) {
				return true;
			}
		}
		return false;
	}

	private List<EvmChartDataProvider> getProviders(A_FlowsMaker.ImportedProject importedProject) {
		switch(importedProject.sourceFormat) {
			case PRIMAVERA_XER:
				return xerProviders;
			case MS_PROJECT_MPP:
				return mppProviders;
			default:
				// Other formats have no providers, so resolve returns null and isEvmChartAvailable
				// returns false.
				return Collections.emptyList();
		}
	}

	private static EvmChartData requireUsableChartData(EvmChartData chartData) {
		if(!hasUsableEvmData(chartData)) {
			throw new IllegalStateException("Provider returned unusable EVM chart data after successful preparation.");
		}
		return chartData;
	}

	/**
	 * Planned value may come from any point, but earned value and actual cost count only on points
	 * flagged as having actual values. An empty point list fails the check.
	 */
	private static boolean hasUsableEvmData(EvmChartData chartData) {
		if(chartData == null) {
			return false;
		}
		boolean hasPlannedValue = false;
		boolean hasEarnedValue = false;
		boolean hasActualCost = false;
		for(EvmPoint point : chartData.getPoints()) {
			hasPlannedValue |= point.getPlannedValue() != 0.0;
			if(point.hasActualValues()) {
				hasEarnedValue |= point.getEarnedValue() != 0.0;
				hasActualCost |= point.getActualCost() != 0.0;
			}
			if(hasPlannedValue && hasEarnedValue && hasActualCost) {
				return true;
			}
		}
		return false;
	}
}
