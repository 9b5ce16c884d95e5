/*
 * Unit tests of the Utilities conversions between milliseconds, timer text and progress percent,
 * run without Robolectric.
 */
package com.prinetec.android.audiocapturetest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void milliSecondsToTimerShowsHoursOnlyWhenThereAreAny() {
		assertEquals("2:05", utils.milliSecondsToTimer(125000));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
	}

	@Test
	public void progressPercentageAndTimerConvertWholeSeconds() {
		assertEquals(50, utils.getProgressPercentage(30000, 60000));
		assertEquals(30000, utils.progressToTimer(50, 60000));
		// 2500 ms counts as 2 whole seconds, half of which is 1 s, hence 1000 rather than 1250.
		assertEquals(1000, utils.progressToTimer(50, 2500));
	}
}
