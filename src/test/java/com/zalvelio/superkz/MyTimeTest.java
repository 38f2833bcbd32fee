/*
 * Checks the age bands of MyTime.getStandardDate with timestamps set a fixed time before now.
 * Anything under a minute gives "just now". After that the minutes, hours and days are rounded up:
 * 1 min 30 s gives "2 min ago", 59 min 30 s gives "1 h ago", and 23 h 30 min gives "1 d ago".
 */
package com.zalvelio.superkz;

import static org.junit.Assert.assertEquals;

import com.zalvelio.superkz.utils.MyTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyTimeTest {
	private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;

	private static String ago(long ms) {
		return MyTime.getStandardDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - ms);
	}

	@Test
	public void standardDateBands() {
		assertEquals("just now", ago(0));
		assertEquals("just now", ago(30000));
		assertEquals("2 min ago", ago(MIN + 30000));
		assertEquals("1 h ago", ago(HOUR - 30000));
		assertEquals("2 h ago", ago(HOUR + 30 * MIN));
		assertEquals("23 h ago", ago(22 * HOUR + 30 * MIN));
		assertEquals("1 d ago", ago(23 * HOUR + 30 * MIN));
		assertEquals("2 d ago", ago(DAY + 12 * HOUR));
		assertEquals("29 d ago", ago(28 * DAY + 12 * HOUR));
		// At 29.5 days the text switches from a relative age to an absolute MM-dd HH:mm:ss date in
		// the default time zone.
		long t = System.currentTimeMillis() - 29 * DAY - 12 * HOUR;
		assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(t / 1000 * 1000)),
				MyTime.getStandardDate(RuntimeEnvironment.getApplication(), t));
	}
}
