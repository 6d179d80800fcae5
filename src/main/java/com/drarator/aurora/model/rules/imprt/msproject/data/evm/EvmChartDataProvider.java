/*
 * Format-specific source of EVM data; prepare returns null when the provider cannot supply a
 * chart.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;

public interface EvmChartDataProvider {

	EvmChartDataPreparation prepare(A_FlowsMaker.ImportedProject importedProject);
}
