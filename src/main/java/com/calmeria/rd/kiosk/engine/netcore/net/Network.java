/*
 * Runs as an Android started service that keeps the device's telephony state in static fields for
 * the rest of the engine to read. StartService launches it by explicit component. onCreate then
 * stores the TelephonyManager in a static field and subscribes a listener, which writes the signal
 * and cell fields. The static getters query that same manager, so they return real data only after
 * onCreate has run. Before then each getter's generic catch turns the failure into its default
 * empty string, except that GetIMEI_DeviceID returns "" without querying on API 29 and later.
 * onDestroy cancels the listener subscription.
 */
package com.calmeria.rd.kiosk.engine.netcore.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;

public class Network extends Service {
	private static final String TAG_BOOT_SERVICE = "NETCORE/NW";
	private static final String TAG = Network.class.getName();
	/**
	 * Holds the Context passed to StartService, stored after the start request has been issued.
	 */
	private static Context CTX;
	private IntentFilter mIntentFilter;
	public static int SignalStrength = 0;
	public static String AuthVPN_CountryCode = "";
	public static String AuthVPN_IpReg = "";
	public static String AuthVPN_Timezone = "";
	/**
	 * Upper-case hex GSM cell ID from the latest GSM location callback; empty until the first one
	 * arrives.
	 */
	public static String CellSiteId = "";
	public static String LocalAreaCode = "";
	/**
	 * Raw GSM signal strength from the last onSignalStrengthsChanged callback; stays 0 until the
	 * first callback.
	 */
	public static int mSignalStrength = 0;
	/**
	 * Level bucket from SignalStrength.getLevel(); also 0 until the first callback.
	 */
	public static int mSignalLevel = 0;
	/**
	 * True after a GSM location callback that changed the cell ID or area code; false after one
	 * that changed neither.
	 */
	public static boolean NewCellSite = false;
	MyPhoneStateListener mPhoneStatelistener;

	/**
	 * Static so the static getters can reach it; it is assigned only in onCreate.
	 */
	static TelephonyManager mTelephonyManager;

	static {
		// Loads the native library backing the JNI methods below when the class is first
		// initialised.
		System.loadLibrary("native-lib");
	}

	public native static String JNIGetImei();
	public native static String JNIGetSimSN();
	
	/**
	 * Addresses the service by package and class name, so no action filter is needed. onCreate
	 * runs later and asynchronously, so the getters may still lack a TelephonyManager right after
	 * this returns.
	 */
	public static void StartService(Context ctx){
		Intent i;	
		i = new Intent();
		i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore","com.calmeria.rd.kiosk.engine.netcore.net.Network"));	
		ctx.startService(i);
		CTX = ctx;
		
	}
	
	// Android 10 (Q)	Build.VERSION_CODES.Q  (29)
	public static String GetIMEI_DeviceID() {
		String RetStr=""; 
		// Build.VERSION.SDK is the API level as a string, so it is parsed first; e.g. "28" gives
		// 28 < 29 and getDeviceId runs, while on 29 (Q) and later "" is returned unqueried.
		if (Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.Q){
			try{
				RetStr = mTelephonyManager.getDeviceId();
			}catch (SecurityException ex){	
				Log.e(TAG,"Check READ_PHONE.*",ex);
				// A permission failure gives this fixed placeholder, which differs from the ""
				// returned on API 29+ or on other failures.
				RetStr = "XXXX";			
			}catch (Exception ex){
				// Other failures, such as a null manager before onCreate, keep the "" default.
				Log.e(TAG, "GetIMEI_DeviceID", ex);
			}
		}
		return RetStr;
		
	}
	
	public static String GetSIMSerialNum() {
		String RetStr="";
		try{
			// The serial is read twice, once for the log and once for the value. Both reads sit
			// inside the try, so a permission error on the first skips the second.
			Log.d(TAG,"TEST '"+mTelephonyManager.getSimSerialNumber()+"'");
			RetStr = mTelephonyManager.getSimSerialNumber();
		}catch (SecurityException ex){	
			Log.e(TAG,"Check READ_PHONE.*",ex);
			RetStr = "XXXXXXXXXXXXXXXXXX";			
		}catch (Exception ex){
			Log.e(TAG, "GetSIMSerialNum", ex);
		}
		return RetStr;	
	}	
	
	public static String GetOperName(){
		String RetStr="";
		try{		
			RetStr = mTelephonyManager.getNetworkOperatorName();
		}catch (SecurityException ex){	
			Log.e(TAG,"Check READ_PHONE.*",ex);	
			RetStr = "";
		}
		catch (Exception ex){
			Log.e(TAG, "GetApnMnc", ex);
		}	
		return RetStr;			
	}
	
	public static String GetApnMnc() {
		String RetStr="";
		try{		
			// getNetworkOperator returns the three-digit MCC followed by the MNC, so the text
			// after index 3 is the MNC; e.g. "310260" gives "260", and a value of three characters
			// or fewer gives "".
			String networkOperator = mTelephonyManager.getNetworkOperator();
			String mnc = "";
			if ( networkOperator.length() > 3) mnc = networkOperator.substring(3);
			RetStr = mnc;
		}catch (SecurityException ex){	
			Log.e(TAG,"Check READ_PHONE.*",ex);	
			RetStr = "";
		}
		catch (Exception ex){
			Log.e(TAG, "GetApnMnc", ex);
		}	
		return RetStr;		
		
	}

	public static String GetNwType() {	
		String RetStr="";
		try{		
			int type = mTelephonyManager.getNetworkType();
				
			// LTE maps to 4G, GPRS and EDGE to 2G, NR to 5G and UNKNOWN to "". Every other type,
			// e.g. UMTS or HSPA, falls to 3G.
			switch(type){
				 case TelephonyManager.NETWORK_TYPE_LTE: RetStr =  "4G"; break;
				 case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: RetStr =  "2G"; break;
				 case TelephonyManager.NETWORK_TYPE_NR: RetStr =  "5G"; break;
				 case TelephonyManager.NETWORK_TYPE_UNKNOWN: RetStr =  ""; break;
				 default: RetStr = "3G";			 
			}		
		}catch (SecurityException ex){	
			Log.e(TAG,"Check READ_PHONE.*",ex);	
			RetStr = "";
		}
		catch (Exception ex){
			Log.e(TAG, "GetNwType", ex);
		}	
		return RetStr;		
		
	}
	
	public static void InitAuthVPN(){
		// Reload runs before start, in that order.
		StatServer.ReloadAuthVPN();
		StatServer.AuthVPNStart();
	}

	public static void CheckAuthVPN(){
		StatServer.ReloadTimezone();
	}
	
	public static void CheckVpnBoxID(){

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG_BOOT_SERVICE,"Network.onCreate()");
		try {
			// One listen call subscribes to both signal strength and cell location. If it throws
			// SecurityException, mTelephonyManager is already assigned but nothing is subscribed.
			mPhoneStatelistener = new MyPhoneStateListener();
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyManager.listen(mPhoneStatelistener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (SecurityException ex) {
			Log.e(TAG, "Check MyPhoneStateListener.*", ex);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG_BOOT_SERVICE,"Network.onDestory()");		
		// LISTEN_NONE cancels both subscriptions made in onCreate.
		mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Inner listener that only writes Network's static fields from telephony callbacks.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			mSignalStrength = signalStrength.getGsmSignalStrength();
			mSignalLevel = signalStrength.getLevel();
		}
		
	    @Override
	    public void onCellLocationChanged(CellLocation location) {
	    	super.onCellLocationChanged(location);
	    	// Only GSM locations are handled; other location types leave the cell fields and
	    	// NewCellSite as they were.
	    	if (location instanceof GsmCellLocation) {
	    		// Reset on every GSM callback, so the flag reflects only the latest update.
	    		NewCellSite = false;
	    		// e.g. cid 4660 becomes "1234", and an unknown cid of -1 becomes "FFFFFFFF".
	    		String newCellSiteId = Integer.toHexString(((GsmCellLocation)location).getCid()).toUpperCase();
	    		String newLocalAreaCode = Integer.toHexString(((GsmCellLocation)location).getLac()).toUpperCase();
	    		// toHexString never returns null, so the equals test decides. Each value that
	    		// differs from the stored one replaces it and sets the flag.
	    		if (newCellSiteId!=null && !newCellSiteId.equals(CellSiteId)) {
	    			CellSiteId = newCellSiteId;
	    			NewCellSite = true;
	    		}
	    		if (newLocalAreaCode!=null && !newLocalAreaCode.equals(LocalAreaCode)) {
	    			LocalAreaCode = newLocalAreaCode;
	    			NewCellSite = true;
	    		} 	
	    	}
		}
	};

	

	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	};
	
}
