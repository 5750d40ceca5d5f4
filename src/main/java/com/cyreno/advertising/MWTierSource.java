package com.cyreno.advertising;

/**
 * A weighted source of a tier; weightLimit is the running total of the weights up to this one.
 */
public class MWTierSource {
	protected MWAdNetAdapter adapter;
	protected int weight;
	/**
	 * Example: weights 3, 5 and 2 give limits 3, 8 and 10.
	 */
	protected int weightLimit;

	public MWTierSource(MWAdNetAdapter adapter, int weight, int weightLimit) {
		this.adapter = adapter;
		this.weight = weight;
		this.weightLimit = weightLimit;
	}
}
