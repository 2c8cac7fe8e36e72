/*
 * Runs as a started service that passes byte messages carried by broadcasts into native code.
 * onCreate builds an IntentFilter of "recv" actions, registers mReceiver with it and publishes the
 * service as the shared Context for IntentCore. For each accepted broadcast, the receiver reads
 * the "Id" string and "DlpMsg" byte array extras and hands both to JNIUpgradeRecv. onDestroy
 * unregisters the same receiver.
 */
package com.calmeria.rd.kiosk.engine.netcore.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;

public class Upgrade extends Service {
	private static final String TAG_BOOT_SERVICE = "NETCORE/UPG";
	private static final String TAG = "NC";
	private IntentFilter mIntentFilter;	
	/**
	 * Set to this service in onCreate and shared with IntentCore.
	 */
	public static Context CTX;
	/**
	 * When true, each received intent is logged before its action is checked.
	 */
	private static boolean debug_intent = false;
	private static boolean debug_fn_last = false;
	private static boolean debug_fn_full = false;
	
	/**
	 * Native entry point that takes the sender id and raw message bytes of each accepted
	 * broadcast; its int result is not read here.
	 */
	public native int JNIUpgradeRecv(String id, byte[] msg );
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG_BOOT_SERVICE, "Upgrade.onCreate() with Intent");
		// Registers 21 actions: seven base kinds, their seven C variants, BBOT/BTOP and five more.
		// Only these actions are delivered to mReceiver.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(INTENT_RECV_ICE);
		mIntentFilter.addAction(INTENT_RECV_BREW);
		mIntentFilter.addAction(INTENT_RECV_TOP);	
		mIntentFilter.addAction(INTENT_RECV_BOT);	
		mIntentFilter.addAction(INTENT_RECV_FDR);	
		mIntentFilter.addAction(INTENT_RECV_ACH);
		mIntentFilter.addAction(INTENT_RECV_WSC);
		
		mIntentFilter.addAction(INTENT_RECV_ICEC);
		mIntentFilter.addAction(INTENT_RECV_BREWC);
		mIntentFilter.addAction(INTENT_RECV_TOPC);	
		mIntentFilter.addAction(INTENT_RECV_BOTC);	
		mIntentFilter.addAction(INTENT_RECV_FDRC);	
		mIntentFilter.addAction(INTENT_RECV_ACHC);
		mIntentFilter.addAction(INTENT_RECV_WSCC);		
		
		mIntentFilter.addAction(INTENT_RECV_BBOT);
		mIntentFilter.addAction(INTENT_RECV_BTOP);
		
		mIntentFilter.addAction(INTENT_RECV_HBOT);
		mIntentFilter.addAction(INTENT_RECV_HTOP);	
		mIntentFilter.addAction(INTENT_RECV_MIXS);	
		mIntentFilter.addAction(INTENT_RECV_PUMP);
		mIntentFilter.addAction(INTENT_RECV_SODA);

		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, mIntentFilter);
		
		// CTX is assigned before it is handed over, so IntentCore receives this service rather
		// than null.
		Upgrade.CTX = this;
		IntentCore.setCTX(CTX);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG_BOOT_SERVICE,"Upgrade.onDestroy() ...");
		// Unregistering a receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);

	}

	/**
	 * These are instance fields set during construction, so they hold their values before onCreate
	 * builds the filter from them.
	 */
	String INTENT_RECV_ICE = "com.calmeria.rd.kiosk.engine.chain.mux.recv.ICE";
	String INTENT_RECV_BREW = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BREW";
	String INTENT_RECV_TOP = "com.calmeria.rd.kiosk.engine.chain.mux.recv.TOP";
	String INTENT_RECV_BOT = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BOT";
	String INTENT_RECV_FDR = "com.calmeria.rd.kiosk.engine.chain.mux.recv.FDR";
	String INTENT_RECV_ACH = "com.calmeria.rd.kiosk.engine.chain.mux.recv.ACH";
	String INTENT_RECV_WSC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.WSC";
	
	/**
	 * TEA and IRB are checked in onReceive but are not added to mIntentFilter in onCreate.
	 */
	String INTENT_RECV_TEA = "com.calmeria.rd.kiosk.engine.chain.mux.recv.TEA";
	String INTENT_RECV_IRB = "com.calmeria.rd.kiosk.engine.chain.mux.recv.IRB";
	
	String INTENT_RECV_ICEC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.ICEC";  
	String INTENT_RECV_BREWC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BREWC";
	String INTENT_RECV_TOPC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.TOPC";
	String INTENT_RECV_BOTC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BOTC";
	String INTENT_RECV_FDRC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.FDRC";
	String INTENT_RECV_ACHC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.ACHC";
	String INTENT_RECV_WSCC = "com.calmeria.rd.kiosk.engine.chain.mux.recv.WSCC";
		
	String INTENT_RECV_BBOT = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BBOT";
	String INTENT_RECV_BTOP = "com.calmeria.rd.kiosk.engine.chain.mux.recv.BTOP";
		
	String INTENT_RECV_HBOT = "com.calmeria.rd.kiosk.engine.chain.mux.recv.HBOT";
	String INTENT_RECV_HTOP = "com.calmeria.rd.kiosk.engine.chain.mux.recv.HTOP";
	String INTENT_RECV_MIXS = "com.calmeria.rd.kiosk.engine.chain.mux.recv.MIXS";
	String INTENT_RECV_PUMP = "com.calmeria.rd.kiosk.engine.chain.mux.recv.PUMP";
	String INTENT_RECV_SODA = "com.calmeria.rd.kiosk.engine.chain.mux.recv.SODA";
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(debug_intent) Log.d(TAG+"/IC07",intent.toString());
			try {
				// Each comparison calls getAction().equals. A null action throws
				// NullPointerException, which the catch below logs, and the intent is then
				// dropped.
				if ((intent.getAction().equals(INTENT_RECV_ICE)) || (intent.getAction().equals(INTENT_RECV_BREW)) ||
					(intent.getAction().equals(INTENT_RECV_TOP))  || (intent.getAction().equals(INTENT_RECV_BOT))  ||
					(intent.getAction().equals(INTENT_RECV_FDR))  || (intent.getAction().equals(INTENT_RECV_ACH))  ||
					(intent.getAction().equals(INTENT_RECV_WSC))  ||
		 			(intent.getAction().equals(INTENT_RECV_TEA) ) || (intent.getAction().equals(INTENT_RECV_IRB) )||
					(intent.getAction().equals(INTENT_RECV_ICEC)) || (intent.getAction().equals(INTENT_RECV_BREWC)) ||
					(intent.getAction().equals(INTENT_RECV_TOPC)) || (intent.getAction().equals(INTENT_RECV_BOTC))  ||
					(intent.getAction().equals(INTENT_RECV_FDRC)) || (intent.getAction().equals(INTENT_RECV_ACHC))  ||
					(intent.getAction().equals(INTENT_RECV_WSCC)) ||
					
					(intent.getAction().equals(INTENT_RECV_BBOT)) || (intent.getAction().equals(INTENT_RECV_BTOP))  ||					
					(intent.getAction().equals(INTENT_RECV_HBOT)) || (intent.getAction().equals(INTENT_RECV_HTOP))  ||
					(intent.getAction().equals(INTENT_RECV_MIXS)) || (intent.getAction().equals(INTENT_RECV_PUMP))  ||
					(intent.getAction().equals(INTENT_RECV_SODA)) 	){
					// getStringExtra and getByteArrayExtra return null for a missing extra, and
					// that null is passed on to the native call.
					String id = intent.getStringExtra("Id");
					byte[] dlpMsg = intent.getByteArrayExtra("DlpMsg");
					JNIUpgradeRecv( id, dlpMsg );
				}
			} catch (Exception ex) {
				// Any exception from matching, reading extras or the native call is logged here
				// and not rethrown.
				Log.e(TAG, "BroadcastReceiver()", ex);
			}	
		}
	};
}
