/*
 * Chart payload stored as JSON: currency, bucket unit kept as the constant's name, and the list of
 * points.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data.evm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EvmChartData {

	private String currency;
	private String bucketUnit;
	private List<EvmPoint> points;

	public EvmChartData() {
		// Starts with an empty list, so getPoints never wraps null when Gson builds the object
		// through this constructor.
		points = new ArrayList<>();
	}

	public EvmChartData(String currency, String bucketUnit, List<EvmPoint> points) {
		this.currency = currency;
		this.bucketUnit = bucketUnit;
		this.points = new ArrayList<>(points);
	}

	public String getCurrency() {
		return currency;
	}

	public EvmBucketUnit getBucketUnit() {
		// valueOf throws if the stored name is null or is not a constant name.
		return EvmBucketUnit.valueOf(bucketUnit);
	}

	public List<EvmPoint> getPoints() {
		return Collections.unmodifiableList(points);
	}
}
