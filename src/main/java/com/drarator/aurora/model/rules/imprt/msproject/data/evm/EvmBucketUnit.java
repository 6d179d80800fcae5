/*
 * Spacing between consecutive chart points: one day, week or month.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

public enum EvmBucketUnit {
	DAILY,
	WEEKLY,
	MONTHLY
}
