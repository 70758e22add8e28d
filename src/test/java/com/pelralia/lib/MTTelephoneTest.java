package com.pelralia.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTTelephoneTest {
	/** A GSM SMS-DELIVER PDU whose text is "How are you?". */
	private static final byte[] PDU = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();

	@Test
	public void resendsRingingAndSmsUnderTheCallersActionWithinTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		MTTelephone tel = ((MTTelephone.MTTelephoneBinder) Robolectric.setupService(MTTelephone.class).onBind(null)).GetService();
		tel.Init("test.TELEPHONE");
		List<String> a = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _cntx, Intent _intn) {
				a.add(_intn.getPackage() + " " + _intn.getStringExtra(MTTelephone.EXTRA_SMS));
			}
		}, new IntentFilter("test.TELEPHONE"));
		for (String s : new String[] { TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING })
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, s));
		shadowOf(Looper.getMainLooper()).idle(); // Robolectric delivers the service's Intent itself, not a copy
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { PDU, PDU }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + app.getPackageName() + " null, " + app.getPackageName() + " How are you?How are you?]", a.toString());
	}
}
