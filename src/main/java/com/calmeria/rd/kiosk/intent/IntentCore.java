/*
 * Builds and broadcasts the kiosk's intents through one stored Context, so setCTX must run before
 * any sender is called, since Send and SendIDCardRead both use CTX. Each public sender creates a
 * fresh Intent for one ACTION_ constant, adds its extras and passes it to Send, which stamps the
 * current OWN value on it. Variable updates all use ACTION_VAR with String "Key" and "Value"
 * extras, while the other actions use their own extra names and types. SendIDCardRead alone starts
 * a service by explicit component instead of broadcasting.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sender of the kiosk intents. Every broadcast carries the sender's name as the "OWN" extra.
 * Variables travel as the String extras "Key" and "Value", the form the net.var receiver reads.
 */
public class IntentCore {
    public static final String ACTION_VAR = "com.calmeria.rd.kiosk.var";
    public static final String ACTION_EVENT_OK = "com.calmeria.rd.kiosk.event.ok";
    public static final String ACTION_EVENT_ERROR = "com.calmeria.rd.kiosk.event.error";
    public static final String ACTION_EVENT_EVALUATE = "com.calmeria.rd.kiosk.event.evaluate";
    public static final String ACTION_EVENT_NET = "com.calmeria.rd.kiosk.event.net";
    public static final String ACTION_NATIVE_EVENT = "com.calmeria.rd.kiosk.native.event";
    public static final String ACTION_KIOSK_READY = "com.calmeria.rd.kiosk.ready";
    public static final String ACTION_DEVBOX_GPIO_NET_LIGHT = "com.calmeria.rd.kiosk.devbox.gpio.set.netlight";
    public static final String ACTION_MY_BOXID = "com.calmeria.rd.kiosk.get.boxid.reply";
    public static final String ACTION_CREATE_REF1 = "com.calmeria.rd.kiosk.net.reference.create.reply";
    public static final String ACTION_USB_CASHLESS_DATA = "com.calmeria.rd.kiosk.usb.cashless.data";
    public static final String ACTION_CASHLESS_REPORT = "com.calmeria.rd.kiosk.cashless.report";
    public static final String ACTION_NEXT_PAYMENT_SYNC = "com.calmeria.rd.kiosk.net.next.payment.sync";
    public static final String ACTION_ADD_DATA_OFFLINE = "com.calmeria.rd.kiosk.net.add.data.offline";
    public static final String ACTION_SYNC_MIN20TO50 = "com.calmeria.rd.kiosk.sync.min20to50";

    /**
     * Public and not final, so a reassignment changes the "OWN" extra of every later broadcast;
     * NETCORE is the value while nothing changes it.
     */
    public static String OWN = "NETCORE";
    /**
     * Set only through setCTX and null until then.
     */
    private static Context CTX;

    public static void setCTX(Context ctx) {
        CTX = ctx;
    }

    /**
     * Adds OWN to the intent and broadcasts it.
     */
    private static void Send(Intent intent) {
        // putExtra returns the same intent, so the stamped intent is the one broadcast; an "OWN"
        // extra a caller put on the intent is overwritten here.
        CTX.sendBroadcast(intent.putExtra("OWN", OWN));
    }

    public static void SendVarStr(String key, String value) {
        Send(new Intent(ACTION_VAR).putExtra("Key", key).putExtra("Value", value));
    }

    /**
     * Same as SendVarStr, with the extra "Hidden" set so that a receiver does not log the value.
     */
    public static void SendVarStrHidden(String key, String value) {
        Send(new Intent(ACTION_VAR).putExtra("Key", key).putExtra("Value", value).putExtra("Hidden", true));
    }

    public static void SendVarInt(String key, int value) {
        // The int goes out as its decimal String, so 42 becomes "42" and ACTION_VAR receivers
        // always find a String "Value".
        Send(new Intent(ACTION_VAR).putExtra("Key", key).putExtra("Value", String.valueOf(value)));
    }

    public static void SendEventOk() {
        Send(new Intent(ACTION_EVENT_OK));
    }

    public static void SendEventError() {
        Send(new Intent(ACTION_EVENT_ERROR));
    }

    public static void SendEventEvaluate(String event) {
        Send(new Intent(ACTION_EVENT_EVALUATE).putExtra("Event", event));
    }

    public static void SendEventNet(String status) {
        Send(new Intent(ACTION_EVENT_NET).putExtra("Status", status));
    }

    public static void SendNativeEvent(String event, String value) {
        Send(new Intent(ACTION_NATIVE_EVENT).putExtra("Event", event).putExtra("Value", value));
    }

    public static void SendKioskReady() {
        Send(new Intent(ACTION_KIOSK_READY));
    }

    public static void SendDevBoxGpioSetNetLight(int value) {
        // Unlike the variable senders, "Value" here is an int extra, so a receiver must read it
        // with getIntExtra.
        Send(new Intent(ACTION_DEVBOX_GPIO_NET_LIGHT).putExtra("Value", value));
    }

    /**
     * Answer to com.calmeria.rd.kiosk.get.boxid.
     */
    public static void SendMyBoxID(int boxID) {
        Send(new Intent(ACTION_MY_BOXID).putExtra("BoxID", boxID));
    }

    /**
     * Answer to com.calmeria.rd.kiosk.net.reference.create: the new reference, under the name
     * "TxRef1" that the reference.update and payout actions read it back by.
     */
    public static void ReplyCreateRef1(String txRef1) {
        Send(new Intent(ACTION_CREATE_REF1).putExtra("TxRef1", txRef1));
    }

    public static void SendUsbCashlessData(String refId, int cashType, int cashAmount, int promoAmount) {
        Send(new Intent(ACTION_USB_CASHLESS_DATA).putExtra("RefId", refId).putExtra("CashType", cashType)
                .putExtra("CashAmount", cashAmount).putExtra("PromoAmount", promoAmount));
    }

    public static void SendCashlessReport(double amount, String detail) {
        // Amount goes as a double extra, the only extra of that type among these senders.
        Send(new Intent(ACTION_CASHLESS_REPORT).putExtra("Amount", amount).putExtra("Detail", detail));
    }

    public static void SendNextPaymentSync() {
        Send(new Intent(ACTION_NEXT_PAYMENT_SYNC));
    }

    public static void SendForceAddDataOffline() {
        Send(new Intent(ACTION_ADD_DATA_OFFLINE));
    }

    public static void SendSyncMin20to50() {
        Send(new Intent(ACTION_SYNC_MIN20TO50));
    }

    /**
     * Starts the ID card reader service, which reads the card and reports by its own intents.
     */
    public static void SendIDCardRead() {
        // No action is set: the explicit package and class name alone pick the target, and because
        // this path skips Send, no "OWN" extra is added.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.util.IDCardReader"));
        CTX.startService(intent);
    }
}
