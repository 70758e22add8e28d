/*
 * Relays incoming SMS text and ringing calls to the app as one broadcast Intent. Receivers are
 * registered in onCreate and removed in onDestroy. A bound client gets the service through
 * MTTelephoneBinder and must call Init with an action name before anything is sent, since both
 * receivers do nothing while intnTelephone is null. The same Intent object is reused: an SMS puts
 * the joined text under EXTRA_SMS and a ringing call removes it, so receivers tell the two apart
 * by whether the extra is present.
 */
package com.pelralia.lib;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

public class MTTelephone extends Service
{
	public static final String EXTRA_SMS = "SMS";
	
	private BroadcastReceiver rcvrTelephone;
	private BroadcastReceiver rcvrSMS;
	private Intent intnTelephone;
	
	private final IBinder teleBinder = new MTTelephoneBinder();

	
	@Override
	public void onCreate()
	{
		rcvrTelephone = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context _cntx, Intent _intn)
			{
				if (intnTelephone != null)
				{
					Bundle bndl = _intn.getExtras();
					if (bndl != null)
					{
						String s = bndl.getString(TelephonyManager.EXTRA_STATE);
						if (s.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
						{
							// The Intent is shared with the SMS path, so a stale message text must
							// be cleared before announcing a call.
							intnTelephone.removeExtra(EXTRA_SMS);
							sendBroadcast(intnTelephone);
						}
					}
				}
			}
		};
		registerReceiver(rcvrTelephone, new IntentFilter("android.intent.action.PHONE_STATE"));
		
		rcvrSMS = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context _cntx, Intent _intn)
			{
				if (intnTelephone != null)
				{
					Bundle bndl = _intn.getExtras();
					if (bndl != null)
					{
						Object[] pdus = (Object[])bndl.get("pdus");
						SmsMessage[] sms = new SmsMessage[pdus.length];
						String s = "";
						// A long message arrives as several PDUs; their bodies are joined in order
						// into one string.
						for (int i = 0; i < sms.length; i++)
						{ 
							sms[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
							s += sms[i].getMessageBody();
						}
						intnTelephone.putExtra(EXTRA_SMS, s);
						sendBroadcast(intnTelephone);
					}
				}
			}
		};
		registerReceiver(rcvrSMS, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	@Override
	public int onStartCommand(Intent _intn, int _iFlags, int _iStartID)
	{
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent _intn)
	{
		return teleBinder;
	}
	
	@Override
	public void onDestroy()
	{
		if (rcvrSMS != null)
		{
			unregisterReceiver(rcvrSMS);
			rcvrSMS = null;
		}
		if (rcvrTelephone != null)
		{
			unregisterReceiver(rcvrTelephone);
			rcvrTelephone = null;
		}
	}
	
	public void Init(String _sActionID)
	{
		// Only the first call sets the action; later calls with another action are ignored.
		if (intnTelephone == null)
		{
			intnTelephone = new Intent(_sActionID).setPackage(getPackageName()); // SMS text stays in this app
		}
	}
	
	public class MTTelephoneBinder extends Binder
	{
		public MTTelephone GetService()
		{
			return MTTelephone.this;
		}
	}
}
