/*
 * Checks that the utility bridge passes device details and the package name to the native engine
 * and opens links through a view intent, with NativeEngineShadow recording what the engine
 * receives.
 */
package com.telsanex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telsanex.hxsg.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * NativeEngineShadow replaces the engine's native calls and keeps the last machine code and
 * package name in static fields the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeEngineShadow.class)
public class UtilityTest {

	private Activity activity;

	@Before
	public void setUp() {
		// the game's start activity joins the bridge to itself
		activity = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void deviceInfoAndPackageNameReachTheEngine() {
		// Reading the device id needs READ_PHONE_STATE, so the permission is granted before the
		// telephony values are set.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId("860001");
		tm.setDeviceSoftwareVersion("15");
		tm.setNetworkCountryIso("cn");
		tm.setNetworkOperatorName("op");
		utility.DeviceGetInfo();
		utility.DeviceGetPackageName();
		// The engine receives one comma-separated string of label and value pairs.
		assertEquals("IMEI,860001,systemversion,15,iso,cn,operator,op", NativeEngineShadow.machineCode);
		assertEquals("com.telsanex.hxsg", NativeEngineShadow.packageName);
	}

	@Test
	public void openUrlStartsTheViewIntent() {
		utility.openURL("http://game.example/news");
		// Draining the looper lets any posted start run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://game.example/news", started.getDataString());
	}
}
