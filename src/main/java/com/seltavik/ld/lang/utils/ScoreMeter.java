/*
 * Accumulates a score, and decay shrinks the total by a tenth, so 100 becomes 90.
 */
package com.seltavik.ld.lang.utils;

public class ScoreMeter {
	private float value = 0;

	public float getValue() {
		return value;
	}

	public float addScore(int wrongAnswers, int scoreValue) {
		// With scoreValue 3 and 2 wrong answers, 30 becomes 30/2*50 = 750; with no wrong answers
		// the raw 30 is added.
		float points = scoreValue * 10;

		if (wrongAnswers != 0) {
			points = ((points / wrongAnswers) * 50);
		}

		value += points;

		return value;
	}

	public float decay() {
		if (value > 0) {
			value -= value * 0.1;
		}

		return value;
	}
}
