/*
 * Drives Netcore's broadcast receiver end to end under Robolectric. setUp builds the service, and
 * each test sends intents through send(), which idles the main looper so the receiver has run
 * before any assertion. The tests then inspect Netcore and Kong static fields, reference files
 * under TX, the captured log and the broadcasts the app sent back. tearDown clears the sdcard and
 * the three netcore.* system properties the tests use to switch connected, maintenance and
 * statusall behaviour. It does not reset Kong or Netcore static fields, so each test first sets
 * the ones it depends on.
 */
package com.calmeria.rd.kiosk.engine.netcore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Kong;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Tx;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.engine.netcore.util.USBCashlessReader;
import com.calmeria.rd.kiosk.intent.IntentCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/** Job 4: broadcasts through Netcore's registered receiver, with the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetcoreCommandTest {
    /**
     * Directory where net.reference.create writes one file per reference; tests check File(TX +
     * ref) to see whether the file was created or deleted.
     */
    static final String TX = "/sdcard/coffeevending/tx/";
    private final Sdcard sdcard = new Sdcard();
    private Application app;
    private Netcore nc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creating the service lets its receiver answer the broadcasts below; nc is kept so tests
        // can read the instance field sendErrorCode.
        nc = Robolectric.buildService(Netcore.class).create().get();
    }

    @After
    public void tearDown() {
        sdcard.clean();
        // System properties outlive a test, so a leftover netcore.connected=0 would push later
        // tests onto the offline paths.
        for (String p : new String[]{"connected", "maintenance", "statusall"}) System.clearProperty("netcore." + p);
    }

    /**
     * Prefixes the short action with the app's namespace, so in("net.var") and the receiver's
     * filter name the same action.
     */
    private static Intent in(String action) {
        return new Intent("com.calmeria.rd.kiosk." + action);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idle() runs the receiver and anything it
        // posts before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void var(String key, String value) {
        send(in("net.var").putExtra("Key", key).putExtra("Value", value));
    }

    /**
     * Account A1 and amount 35.0 are fixed, so tests vary only the country code, service type and
     * pay type to choose a payment path.
     */
    private Intent pay(int country, String serviceType, String payType) {
        return in("net.pay").putExtra("CoinInfo_CountryCode", country).putExtra("ServiceType", serviceType)
                .putExtra("AccountID", "A1").putExtra("PayType", payType).putExtra("ServiceAmount", 35.0);
    }

    /** The last broadcast of action that the app sent, or null. */
    private Intent sent(String action) {
        Intent last = null;
        // No early exit: every broadcast is walked and each match overwrites last, so the most
        // recent one wins.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    private static boolean logged(String text) {
        // Searches every captured message regardless of tag, matching on a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void variablesTxReferenceCheckAndBox() {
        var("XMLOPEN-0", "/sdcard/xml/main.xml");
        assertEquals("/sdcard/xml/main.xml", Netcore.XmlOpenFile0);

        var("TxReference", "1700-ab");
        // Each of these holds a path separator or "..", and TxReference still reads "1700-ab"
        // afterwards, so a rejected value leaves the previous one in place.
        for (String bad : new String[]{"../1700-ab", "a/b", "a\\b", ".."}) var("TxReference", bad);
        assertEquals("1700-ab", Netcore.TxReference);

        Netcore.PayDetail = "Normal:cash:35";
        // An empty value is accepted for PayDetail and overwrites the earlier text, unlike the
        // rejected references above.
        var("PayDetail", "");
        assertEquals("", Netcore.PayDetail);

        // This action has no namespace prefix, unlike the others sent through in().
        send(new Intent("setboxid").putExtra("boxid", "42"));
        assertTrue(logged("NetCore.SetBoxID(\"42\")"));
        send(in("get.boxid"));
        Intent reply = sent(IntentCore.ACTION_MY_BOXID);
        // The box id goes in as the string "42" and comes back as an int extra, while OWN names
        // the sender.
        assertEquals(42, reply.getIntExtra("BoxID", -1));
        assertEquals("NETCORE", reply.getStringExtra("OWN"));

        send(in("net.cmd.location").putExtra("lat", "13.7").putExtra("lng", "100.5").putExtra("acc", "9"));
        assertTrue(Netcore.NewGPSLocation);
        assertEquals("100.5", Netcore.GPSLNG);
    }

    @Test
    public void referenceCreatedFilledAndDeletedByPay() {
        // Creating a reference both writes its file and broadcasts its name in TxRef1, which the
        // following steps reuse.
        send(in("net.reference.create"));
        String ref = sent(IntentCore.ACTION_CREATE_REF1).getStringExtra("TxRef1");
        assertTrue(new File(TX + ref).exists());

        send(in("net.reference.update").putExtra("TxRef1", ref).putExtra("accountID", "A1")
                .putExtra("serviceAmount", 35.0).putExtra("PayType", "qr"));
        send(in("net.coin.action.payout").putExtra("TxRef1", ref).putExtra("CoinInfo_C_C10", 2));
        // The reference here is "../" + ref, and CoinInfo_B20 stays 0 below, so this update never
        // reaches the file; the payout above with the plain ref does write C10 = 2.
        send(in("net.reference.update.xcoin").putExtra("TxRef1", "../" + ref).putExtra("CoinInfo_B20", 1));
        Tx tx = StatServer.ReadTxFile(ref);
        assertEquals("A1", tx.accountID);
        assertEquals("qr", tx.PayType);
        assertEquals(35.0, tx.serviceAmount, 0);
        assertEquals(2, tx.CoinInfo_C_C10);
        assertEquals(0, tx.CoinInfo_B20);

        // A pay consumes the reference stored in TxReference: it deletes the file and empties
        // TxReference.
        var("TxReference", ref);
        send(pay(764, "coffee", ""));
        assertFalse(new File(TX + ref).exists());
        assertEquals("", Netcore.TxReference);
    }

    @Test
    public void payByCountryCodeAndMultiPayQueue() {
        USBCashlessReader.refId = "R1";
        send(pay(764, "coffee", ""));
        assertEquals("", USBCashlessReader.refId);
        var("PayDetail", "x/S:0/y");
        // With PayDetail "x/S:0/y" and TargetID T7, the cashless report carries Detail "0/T7" and
        // the fixed amount 35.0.
        send(pay(6020, "coffee", "").putExtra("TargetID", "T7"));
        Intent report = sent(IntentCore.ACTION_CASHLESS_REPORT);
        assertEquals("0/T7", report.getStringExtra("Detail"));
        assertEquals(35.0, report.getDoubleExtra("Amount", 0), 0);

        // Two "multi" pays queue two entries, and the log line "try=AddPaymentList,2" shows the
        // count.
        send(pay(764, "latte", "multi"));
        var("PayDetail", "second");
        send(pay(764, "mocha", "multi"));
        assertEquals(2, Netcore.paymentArray.size());
        assertTrue(logged("try=AddPaymentList,2"));
        // The sync drops the head of the queue, so mocha, the second entry, moves to index 0.
        send(in("net.next.payment.sync"));
        assertEquals("mocha", Netcore.paymentArray.get(0).serviceType);
        // A service type ending in "-multiQR" empties the queue and leaves PayDetail at "second",
        // the value set before the mocha pay.
        send(pay(764, "coffee-multiQR", ""));
        assertEquals(0, Netcore.paymentArray.size());
        assertEquals("second", Netcore.PayDetail);

        send(pay(764, "latte", "multi"));
        // A plain pay after one queued multi pay also empties the queue and blanks PayType.
        send(pay(764, "coffee", ""));
        assertEquals(0, Netcore.paymentArray.size());
        assertEquals("", Netcore.PayType);
    }

    @Test
    public void statusActionsFollowKongRules() {
        Kong.Coffee_Disable = "D0";
        Kong.Money_TubeVal = 0;
        // Forces the offline state; the two status intents that follow must then leave the seeded
        // Kong values alone.
        System.setProperty("netcore.connected", "0");
        send(in("net.coffee.disable").putExtra("DISABLE", "D1"));
        send(in("net.money.status").putExtra("TubeVal", 5).putExtra("Status", 1));
        assertTrue(logged("SKIP <= OFFLINE"));
        assertEquals("D0", Kong.Coffee_Disable);
        assertEquals(0, Kong.Money_TubeVal);
        // Clearing the property returns the receiver to the online path, so the same two intents
        // now update Kong.
        System.clearProperty("netcore.connected");
        send(in("net.coffee.disable").putExtra("DISABLE", "D1"));
        send(in("net.money.status").putExtra("TubeVal", 5).putExtra("Status", 1));
        assertEquals("D1", Kong.Coffee_Disable);
        assertEquals(5, Kong.Money_TubeVal);

        // Called before the status intent, so after that intent stsFDiff reads 0 and matFDiff
        // reads 1.
        Netcore.SetCoffeeStatus();
        send(in("net.coffee.status").putExtra("BoilerTemp", 90));
        assertEquals(90, Kong.Coffee_BoilerTemp);
        assertEquals(0, Kong.stsFDiff);
        assertEquals(1, Kong.matFDiff);

        Netcore.SetSleepMode("22:00", "06:00");
        send(in("net.sleep.mode"));
        assertTrue(logged("NetCore.Sleepmode() = [22:00-06:00]"));
        assertEquals("22:00", Kong.CoffeeSleepMode.start);
        // Feeding the stored window back into Kong.SetSleepMode returns 0, the same no-change
        // result that SetDisable and SetMoney give below.
        assertEquals(0, Kong.SetSleepMode(StatServer.ReadSleepMode()));
    }

    @Test
    public void kongChangeRules() {
        // Seconds, the unit used when comparing against Coffee_HW_SEC in the hour check below.
        long now = System.currentTimeMillis() / 1000;
        Kong.stsDiff = 0;
        Kong.stsFDiff = 0;
        // Zeroing the flags and the timestamp makes the first SetCoffee call count as a change.
        Kong.Coffee_HW_SEC = 0;
        assertEquals(1, Kong.SetCoffee(90, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)); // first value
        assertEquals(0, Kong.SetCoffee(90, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)); // no change
        // Changing only the third, fourth, sixth and seventh arguments returns 0, while the
        // temperature change on the next line returns 1.
        assertEquals(0, Kong.SetCoffee(90, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0)); // status fields
        assertEquals(1, Kong.SetCoffee(91, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0)); // temperature
        // With statusall at 0, the 91 to 92 temperature change returns 0 and only the tenth
        // argument changing returns 1; the property stays set until tearDown.
        System.setProperty("netcore.statusall", "0");
        assertEquals(0, Kong.SetCoffee(92, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(1, Kong.SetCoffee(92, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0)); // door
        Kong.stsFDiff = 1;
        assertEquals(1, Kong.SetCoffee(92, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0)); // forced
        Kong.stsFDiff = 0;
        // With stsDiff at 1, identical values return 0 until Coffee_HW_SEC is more than 3600
        // seconds old; now - 3601 crosses that limit.
        Kong.stsDiff = 1;
        assertEquals(0, Kong.SetCoffee(92, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0)); // in the hour
        Kong.Coffee_HW_SEC = now - 3601;
        assertEquals(1, Kong.SetCoffee(92, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0)); // hour passed
        Kong.stsDiff = 0;

        // SetDisable and SetMoney return 1 only when the value changes, and mnyFDiff = 1 forces a
        // 1 for SetMoney even when nothing changed.
        assertEquals(1, Kong.SetDisable("A"));
        assertEquals(0, Kong.SetDisable("A"));
        assertEquals(1, Kong.SetMoney(1, 2));
        assertEquals(0, Kong.SetMoney(1, 2));
        Kong.mnyFDiff = 1;
        assertEquals(1, Kong.SetMoney(1, 2));
        Kong.mnyFDiff = 0;
    }

    @Test
    public void addDataHoldsPointWhileOnlineAndMatStatus() {
        Intent point = in("net.add.data").putExtra("Cid", 11).putExtra("AccountID", "A1")
                .putExtra("Var1", "10").putExtra("Var2", "P").putExtra("Var3", "");
        send(point);
        // Online, the first point is held instead of sent.
        assertTrue(logged("WAIT ADDPOINT Cid:11 Acc: A1 Var1: 10"));
        // ClrAddPointOffline posts its work, so the looper must be idled before the held point
        // shows up as a forced offline send.
        Netcore.ClrAddPointOffline();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FORCE OFFLINE ADDPOINT Cid:11 Acc: A1 Var1: 10"));
        send(in("net.add.data.offline"));
        assertTrue(logged("RECHECK FORCE OFFLINE ADDPOINT (NO TMP)"));
        send(point);
        ShadowLog.clear();
        // A second point (Cid 14) sends the held Cid 11 point as FORCE ADDPOINT; the log was
        // cleared first so only this send's lines count.
        send(in("net.add.data").putExtra("Cid", 14).putExtra("AccountID", "A2")
                .putExtra("Var1", "5").putExtra("Var2", "P").putExtra("Var3", "x"));
        assertTrue(logged("FORCE ADDPOINT Cid:11 Acc: A1 Var1: 10"));
        send(in("net.add.data.offline")); // the held point went once
        assertTrue(logged("RECHECK FORCE OFFLINE ADDPOINT (NO TMP)"));
        System.setProperty("netcore.connected", "0");
        ShadowLog.clear();
        // Offline, the point is sent at once as OFFLINE and never held.
        send(point);
        assertTrue(logged("OFFLINE ADDPOINT Cid:11"));
        assertFalse(logged("WAIT ADDPOINT"));

        // For Cid 15, Var1 and Var2 are paired by position into "milk:1,sugar:0", and the call
        // also sets FlagAddPoint_Sync_Cid18 and broadcasts the min-20-to-50 sync.
        send(in("net.add.data").putExtra("Cid", 15).putExtra("AccountID", "A1")
                .putExtra("Var1", "milk,sugar").putExtra("Var2", "1,0"));
        assertEquals("milk:1,sugar:0", Kong.Coffee_Vid15Var3);
        assertEquals(1, Netcore.FlagAddPoint_Sync_Cid18);
        assertNotNull(sent(IntentCore.ACTION_SYNC_MIN20TO50));
    }

    @Test
    public void alarmClearKeepsErrorCodeSet() {
        // The repeated code 5 is stored once and insertion order is kept, giving [5, 7].
        for (int code : new int[]{5, 7, 5}) send(in("net.error").putExtra("Alarm", "coffee").putExtra("ErrorCode", code));
        assertEquals(Arrays.asList(5, 7), nc.sendErrorCode);
        send(in("net.alarm.clear").putExtra("Alarm", "coffee").putExtra("ErrorCode", 5));
        assertEquals(Arrays.asList(7), nc.sendErrorCode);
        // Clearing the last remaining code logs CLEAR.
        send(in("net.alarm.clear").putExtra("Alarm", "coffee").putExtra("ErrorCode", 7));
        assertTrue(logged("NetCore.ClrAlarm(\"coffee\") CLEAR"));
        send(in("net.error").putExtra("Alarm", "coffee").putExtra("ErrorCode", 3));
        // Clearing a code that was never raised (9) empties the whole list and logs ALL.
        send(in("net.alarm.clear").putExtra("Alarm", "coffee").putExtra("ErrorCode", 9));
        assertTrue(nc.sendErrorCode.isEmpty());
        assertTrue(logged("NetCore.ClrAlarm(\"coffee\") ALL"));
    }

    @Test
    public void logsAndCommands() {
        send(in("log.save").putExtra("Msg", "hello"));
        // An empty Msg is refused with its own log line.
        send(in("log.save").putExtra("Msg", ""));
        assertTrue(logged("log.save => Msg isEmpty!"));
        send(in("net.cmd.upgrade"));
        assertTrue(logged("NetCore.CmdUpgrade()"));
        send(in("net.open.v3.singa").putExtra("GotMoney_ChangerOpen_C01", 4));
        send(in("net.open").putExtra("GotMoney_Cashbox_B100", 3));
        assertEquals(3, Kong.GotMoney_Cashbox_B100);
        assertEquals(4, Kong.GotMoney_ChangerOpen_C01);
    }

    @Test
    public void permitV2InMaintenanceStartsIdCardRead() {
        send(in("net.permit.new").putExtra("Version", "V2"));
        // Maintenance decides whether a V2 permit starts IDCardReader or only logs the masked
        // password.
        System.setProperty("netcore.maintenance", "1");
        send(in("net.permit").putExtra("Password", "pw"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.calmeria.rd.kiosk.engine.netcore.util.IDCardReader", started.getComponent().getClassName());
        assertTrue(logged("NetCore.PermitWith_CID"));
        System.clearProperty("netcore.maintenance");
        send(in("net.permit").putExtra("Password", "pw"));
        // Outside maintenance no service is started, and the password appears as XXXX in the log.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(logged("NetCore.Permit(\"XXXX\") V2"));
    }

    @Test
    public void cashlessActionsReachReader() {
        USBCashlessReader.refId = "R1";
        // A FAIL that carries a TrackingNo leaves refId as it was; the same FAIL without one
        // empties it.
        send(in("chain.coin.cardless.req").putExtra("Req", "FAIL").putExtra("TrackingNo", "T9"));
        assertEquals("R1", USBCashlessReader.refId);
        send(in("chain.coin.cardless.req").putExtra("Req", "FAIL"));
        assertEquals("", USBCashlessReader.refId);
    }
}
