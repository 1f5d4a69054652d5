/*
 * Keeps a running score: a count of 1 adds 100, 2 adds 75, 3 adds 50, and any other count adds
 * nothing.
 */
package com.seltavik.ld.lang.utils;

public class ScoreTracker {

	private int points = 0;

	public int getPoints() {
		if (points < 0)
			points = 0;
		return points;
	}

	public int awardPoints(int count) {
		if (count == 1)
			points += 100;
		else if (count == 2)
			points += 75;
		else if (count == 3)
			points += 50;
		return points;
	}
}
