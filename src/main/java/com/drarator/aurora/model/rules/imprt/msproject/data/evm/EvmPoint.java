/*
 * One chart sample: a date string plus planned value, earned value and actual cost accumulated up
 * to that date. hasActualValues marks whether the last two apply to the date. In the estimated
 * calculation, the flag is set on points on or before the status date.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

/**
 * A cumulative EVM point.
 */
public final class EvmPoint {

	private String date;
	private double plannedValue;
	private double earnedValue;
	private double actualCost;
	/**
	 * When false, the resolver ignores this point's earned value and actual cost in its check.
	 */
	private boolean hasActualValues;

	public EvmPoint() {
	}

	public EvmPoint(String date, double plannedValue, double earnedValue, double actualCost, boolean hasActualValues) {
		this.date = date;
		this.plannedValue = plannedValue;
		this.earnedValue = earnedValue;
		this.actualCost = actualCost;
		this.hasActualValues = hasActualValues;
	}

	public String getDate() {
		return date;
	}

	public double getPlannedValue() {
		return plannedValue;
	}

	public double getEarnedValue() {
		return earnedValue;
	}

	public double getActualCost() {
		return actualCost;
	}

	public boolean hasActualValues() {
		return hasActualValues;
	}
}
