/*
 * Deferred chart computation, returned by a provider once its checks pass.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

public interface EvmChartDataPreparation {

	EvmChartData createChartData();
}
