package com.prinofen.apis.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutClearsTheSavedPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences(DemonAndroid.COM_PRINOFEN_DEMON, Context.MODE_PRIVATE);
		prefs.edit().putString("token", "saved").commit();

		assertTrue(DemonAndroid.getInstance().logout(context));
		assertFalse(prefs.contains("token"));
	}
}
