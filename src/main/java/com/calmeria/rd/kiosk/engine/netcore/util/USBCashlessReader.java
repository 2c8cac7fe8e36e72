/*
 * Service that wraps USBCashlessAPI for card payments. Static methods start a sale, park or
 * restore a reference, void and enable the card reader, and they share one in-flight reference in
 * refId and one parked reference in refIdNext. Results arrive through callbackFunc, which
 * publishes refId and the amounts as IntentCore variables and events. onCreate must run first,
 * because it sets the CTX the static methods check and registers the callback only if a reader is
 * attached at that moment.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.altatro.usb_cashless.USBCashlessAPI;

public class USBCashlessReader extends Service {
    private static final String TAG_BOOT_SERVICE = "NETCORE/UCR";
    public static Context CTX;
    /**
     * An empty refId means no sale is in progress. refIdNext holds a reference parked by
     * RequestPausePay.
     */
    public static String refId=""; public static String refIdNext="";
    /**
     * These values are read at the time each report is sent, so reports carry whatever the last
     * Request or CardEnable call left here.
     */
    public static int cashType = 0; public static int cashamount = 0; public static int promoamount = 0;

    @Override
    public IBinder onBind(Intent intent) { return null; }
    public static void StartService(Context ctx) {
        Intent mServiceIntent =  new Intent();
        mServiceIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.util.USBCashlessReader"));
        ctx.startService(mServiceIntent);
    }

    private USBCashlessAPI.CallbackFunc callbackFunc = new USBCashlessAPI.CallbackFunc() {
        @Override
        public void OnVoidResult(int code, String desc) {
            Log.d(TAG_BOOT_SERVICE, "OnSaleResult (code=" + code + " desc=\"" + desc + "\")");
        }
        public void OnSaleResult(int code, String desc) {
            Log.d(TAG_BOOT_SERVICE, "OnSaleResult (code=" + code + " desc=\"" + desc + "\")");
            // Code 0 counts as success. Both branches publish VOIDRefId so the sale can be voided
            // later, and neither clears refId, so a new RequestPay is ignored until ClearRefId,
            // RequestVOID, RequestPausePay or CardEnable empties it.
            if (code==0) {
                IntentCore.SendUsbCashlessData(refId, cashType, cashamount, promoamount);
                IntentCore.SendVarStr("VOIDRefId", refId);
                IntentCore.SendVarStr("VendingCashless", "OK");
                IntentCore.SendEventOk();
            }
            else {
                IntentCore.SendVarStr("VOIDRefId", refId);
                IntentCore.SendVarStr("VendingCashless", "ERROR");
                IntentCore.SendEventError();
            }
        }
        @Override
        public void OnEnableResult(int code, String desc) {
            Log.d(TAG_BOOT_SERVICE, "OnEnableResult (code=" + code + " desc=\"" + desc + "\")");
            // On success the session becomes INUSE and the stored amounts are published before
            // EventCashlessCard is evaluated. On failure only the ERROR status is sent.
            if (code==0) {
                IntentCore.SendVarStr("VendingCashlessSession", "INUSE");
                IntentCore.SendVarStr("VendingCashless", "READY");
                IntentCore.SendVarInt("CashlessAmount", cashamount );
                IntentCore.SendVarInt("CashlessType", cashType );
                IntentCore.SendVarInt("CashlessPromo", promoamount);
                IntentCore.SendUsbCashlessData(refId, cashType, cashamount, promoamount);
                IntentCore.SendEventEvaluate("EventCashlessCard");
            }
            else {
                IntentCore.SendVarStr("VendingCashless", "ERROR");
            }
        }
    };

    /**
     * Takes the context as a parameter, so it works before onCreate has set CTX, which
     * RunAfterBootService relies on.
     */
    public static boolean IsConnected(Context CTX) {
        return USBCashlessAPI.IsConnected(CTX);
    }
    /**
     * Starts a sale only when refId is empty, and a second call during a sale only logs. The
     * amount is truncated: 25.75 becomes a cashamount of 25. promoamount keeps its previous value.
     */
    public static void RequestPay(double payAmount) {
        boolean isConnected = USBCashlessAPI.IsConnected(CTX);
        if (isConnected) {
            if (refId.length()==0) {
                refId = USBCashlessAPI.GetReferenceID(); Log.d(TAG_BOOT_SERVICE, "USBCashlessReader REQ " + refId + "|" + payAmount + "| NEW");
                USBCashlessAPI.SendSale(refId, payAmount); cashamount = new Double(payAmount).intValue();
            }
            else {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT " + refId + "--- INPRG");
            }
        }
    }
    /**
     * Same as RequestPay but also stores promoAmount truncated, so 3.9 becomes 3.
     */
    public static void RequestPayV2(double payAmount, double promoAmount) {
        boolean isConnected = USBCashlessAPI.IsConnected(CTX);
        if (isConnected) {
            if (refId.length()==0) {
                refId = USBCashlessAPI.GetReferenceID(); Log.d(TAG_BOOT_SERVICE, "USBCashlessReader REQ2 " + refId + "|" + payAmount + "|NEW");
                USBCashlessAPI.SendSale(refId, payAmount); cashamount = new Double(payAmount).intValue(); promoamount = new Double(promoAmount).intValue();
            }
            else { Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT " + refId + "--- INPRG"); }
        }
    }
    /**
     * Parks the in-flight reference only when the parked slot is free: refId "A" and refIdNext ""
     * become "" and "A". When both are set, or refId is empty, nothing changes.
     */
    public static void RequestPausePay() {
        boolean isConnected = USBCashlessAPI.IsConnected(CTX);
        if (isConnected) {
            if ((refId.length() != 0) && (refIdNext.length() == 0)) {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:PAUSE " + refId + "/" + refIdNext + " [SWAPPING]");
                refIdNext = refId; refId = "";
            } else if ((refId.length() != 0) && (refIdNext.length() != 0)) {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:PAUSE " + refId + "/" + refIdNext + " [FULL] ");
            } else {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:PAUSE " + refId + "/" + refIdNext + " ? ");
            }
            Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:PAUSE " + refId + "/" + refIdNext + " [FINAL]");
        }
    }
    public static void ClearRefId() {
        refId ="";
    }
    public static String GotHaveNext() {
        return refIdNext;
    }
    /**
     * Brings a parked reference back by swapping the two slots whenever refIdNext is set: "" and
     * "A" become "A" and "", and "A" and "B" become "B" and "A". With only refId set, nothing
     * changes.
     */
    public static void RequestBackPay() {

        boolean isConnected = USBCashlessAPI.IsConnected(CTX);
        if (isConnected) {
            if ((refId.length() != 0) && (refIdNext.length() == 0)) {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:BACK " + refId + "/" + refIdNext + " ? ");
            } else if (((refId.length() != 0) && (refIdNext.length() != 0)) || ((refId.length() == 0) && (refIdNext.length() != 0))) {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:BACK " + refId + "/" + refIdNext + " [SWAPPING] ");
                String tempRefId = refIdNext; refIdNext = refId; refId = tempRefId;
            } else {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:BACK " + refId + "/" + refIdNext + " ? ");
            }
            Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:BACK " + refId + "/" + refIdNext + " [FINAL] ");
        }
    }

    public static void RequestVOID() {
        if ( refId.length() != 0 ) {
            // refId is cleared as soon as the void is sent, before OnVoidResult reports back, and
            // refIdNext is not touched.
            USBCashlessAPI.SendVoid(refId); refId="";
        } else { Log.d(TAG_BOOT_SERVICE, "USBCashlessReader VOID is not found"); }
    }
    /**
     * Voids the given reference without reading or clearing refId or refIdNext.
     */
    public static void RequestVOID(String xmlRefId) {
        if (xmlRefId.length()>0) {
            USBCashlessAPI.SendVoid(xmlRefId);
            Log.d(TAG_BOOT_SERVICE, "USBCashlessReader VOID with '" + xmlRefId + "' sent!");
        }
        else { Log.d(TAG_BOOT_SERVICE, "USBCashlessReader VOID with '" + xmlRefId + "' is not found"); }
    }
    /**
     * Throws away any in-flight refId and sets cashType to 3, then publishes an IDLE session with
     * the current amounts before asking the reader to enable. The outcome arrives in
     * OnEnableResult.
     */
    public static void CardEnable() {
        boolean isConnected = USBCashlessAPI.IsConnected(CTX);
        if (isConnected) {
            if ( refId.length() != 0 ) {
                Log.d(TAG_BOOT_SERVICE, "USBCashlessReader GOT:ENABLE " + refId + "/" + refIdNext + "--- [RESET=>EMPTY]");
            }
            refId=""; cashType=3;
            IntentCore.SendVarStr("VendingCashlessSession", "IDLE");
            IntentCore.SendVarStr("VendingCashless", "START");
            IntentCore.SendVarInt("CashlessAmount", cashamount );
            IntentCore.SendVarInt("CashlessType", cashType );
            IntentCore.SendVarInt("CashlessPromo", promoamount);
            // refId was just emptied, so this report always carries an empty reference.
            IntentCore.SendUsbCashlessData(refId, cashType, cashamount, promoamount);
            USBCashlessAPI.SendEnable();
        }
    }
    @Override
    public void onCreate() {
        Log.d(TAG_BOOT_SERVICE, "USBCashlessReader.onCreate() with Intent");
        CTX = getApplicationContext();
        // Without a reader at creation time, the callback is never registered and the API is not
        // initialized, although CTX is still set.
        if (USBCashlessAPI.IsConnected(CTX)) {
            // The callback is registered before Initial, so results that come back from the start
            // of initialization already have a handler.
            USBCashlessAPI.SetCallbackFunc(callbackFunc);
            USBCashlessAPI.Initial(CTX);
            Log.d(TAG_BOOT_SERVICE, " >> MY USBCASHLESS " +USBCashlessAPI.GetVersion());

        }
    }
    @Override
    public void onDestroy() {
        Log.d(TAG_BOOT_SERVICE, "USBCashlessReader.onDestroy() ...");
    }
}
