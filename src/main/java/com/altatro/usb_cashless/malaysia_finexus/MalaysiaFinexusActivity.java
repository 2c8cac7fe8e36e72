/*
 * Forwards an encrypted payment request to an external app and hands its encrypted reply to
 * MalaysiaFinexus.HandleResult. onCreate reads a type and the request from the launching intent,
 * then sends a sale (type 0) or void (type 1) intent for a result. When no app handles the action,
 * or the type is unknown, onActivityResult is called directly with no data.
 */
package com.altatro.usb_cashless.malaysia_finexus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.altatro.usb_cashless.USBCashlessAPI;

public class MalaysiaFinexusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		USBCashlessAPI.PrintDebug("MalaysiaFinexusActivity onCreate");

		Bundle lBundle = getIntent().getExtras();
		// A missing "type" extra reads as 0, so it is handled as a payment.
		int lType = lBundle.getInt("type");
		String lEncryptedRequest = lBundle.getString("data");

		if (lType == 0) { // Payment
			Intent lIntent = new Intent(MalaysiaFinexus.ACTION_SALE);
			lIntent.putExtra("Data", lEncryptedRequest);

			// Resolving first avoids ActivityNotFoundException when no app handles the action; then, as
			// for an unknown type, the caller gets a failed result with no answer.
			ActivityInfo lActInfo = lIntent.resolveActivityInfo(getPackageManager(), 0);
			if (lActInfo == null) {
				USBCashlessAPI.PrintLog("MalaysiaFinexusActivity Failed: resolveActivityInfo = null");
				onActivityResult(0, RESULT_CANCELED, null);
				return;
			}

			startActivityForResult(lIntent, 0);
		} else if (lType == 1) { // Void
			Intent lIntent = new Intent(MalaysiaFinexus.ACTION_VOID);
			lIntent.putExtra("Data", lEncryptedRequest);

			ActivityInfo lActInfo = lIntent.resolveActivityInfo(getPackageManager(), 0);
			if (lActInfo == null) {
				USBCashlessAPI.PrintLog("MalaysiaFinexusActivity Failed: resolveActivityInfo = null");
				onActivityResult(1, RESULT_CANCELED, null);
				return;
			}

			startActivityForResult(lIntent, 1);
		} else {
			// requestCode only carries the unknown type; onActivityResult does not read it.
			onActivityResult(lType, RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		USBCashlessAPI.PrintDebug("MalaysiaFinexusActivity onActivityResult");

		String lEncryptedResponse = "";
		if (data != null) {
			// If the reply has no "Data" extra, this yields null, and null is what HandleResult
			// receives.
			lEncryptedResponse = data.getStringExtra("Data");
		}

		MalaysiaFinexus.HandleResult(lEncryptedResponse);
		// Every onCreate path passes through onActivityResult, so the activity closes after each
		// request.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		USBCashlessAPI.PrintDebug("MalaysiaFinexusActivity onDestroy");
	}
}
