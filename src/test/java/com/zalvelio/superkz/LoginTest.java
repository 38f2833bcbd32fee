package com.zalvelio.superkz;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zalvelio.superkz.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void launcherStarts() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(a.findViewById(android.R.id.content));
	}
}
