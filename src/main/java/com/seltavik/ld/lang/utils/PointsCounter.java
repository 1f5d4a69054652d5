/*
 * Keeps a point total that increment raises by a flat 50 for any nonzero argument and decrement
 * lowers by 20, floored at zero (30 becomes 10, 15 becomes 0).
 */
package com.seltavik.ld.lang.utils;

public class PointsCounter {
	private int value = 0;

	public int getValue() {
		return value;
	}

	public float increment(int value) {
		if (value != 0) {
			this.value += 50;
					
		}
		return this.value;
	}

	public int decrement() {
		if (value > 20) {
			value -= 20;
		} else {
			value = 0;
		}

		return value;
	}
}
