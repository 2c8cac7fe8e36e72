/*
 * Checks three links between the Java services and the native layer. First, an upgrade message
 * broadcast must reach JNIUpgradeRecv. Second, Network must read the right values from the shadow
 * TelephonyManager and handle the AuthVPN response. Third, the static callbacks of Netcore,
 * StatServer and MainServer must behave as expected. Native calls are observed through what they
 * print to System.out, which the first test captures for the length of one broadcast. Sdcard
 * removes the timezone and Tx files in tearDown, and the TemporaryFolder rule deletes v.info.
 */
package com.calmeria.rd.kiosk.engine.netcore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calmeria.rd.kiosk.engine.netcore.KioskService;
import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Kong;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Sleepmode;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Tx;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.engine.netcore.web.MainServer;
import com.calmeria.rd.kiosk.intent.IntentCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Jobs 5, 6 and 7: the upgrade relay, Network and the callbacks the native layer calls. */
@RunWith(RobolectricTestRunner.class)
public class NativeLinkTest {
    private static final String TIMEZONE = "/sdcard/coffeevending/version/timezone";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Sdcard sdcard = new Sdcard();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        sdcard.clean();
    }

    @Test
    public void muxRecvReachesUpgradeRecv() {
        assertEquals(99, KioskService.StartFlag); // native-lib loaded, as before the boot starts Upgrade
        Robolectric.buildService(Upgrade.class).create();
        PrintStream out = System.out;
        ByteArrayOutputStream nativeCalls = new ByteArrayOutputStream();
        // Autoflush is on, so each native line reaches the buffer as it is printed.
        System.setOut(new PrintStream(nativeCalls, true));
        try {
            app.sendBroadcast(new Intent("com.calmeria.rd.kiosk.engine.chain.mux.recv.BREW")
                    .putExtra("Id", "7").putExtra("DlpMsg", new byte[]{1, 2, 3}));
            // Idling the main looper delivers the broadcast to Upgrade's receiver.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restoring in finally keeps later output visible even if delivery throws.
            System.setOut(out);
        }
        // The three bytes are expected as two-digit hex, 01 02 03.
        assertTrue(nativeCalls.toString(), nativeCalls.toString().contains("native: JNIUpgradeRecv(\"7\", byte[3]{01 02 03})"));
    }

    @Test
    public void networkValuesAndAuthVpn() throws Exception {
        Robolectric.buildService(Network.class).create();
        // mTelephonyManager is read after the service is created, so the shadow settings below
        // apply to the manager Network itself uses.
        TelephonyManager tm = Network.mTelephonyManager;
        shadowOf(tm).setNetworkOperator("52003");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSimSerialNumber("8966001");
        shadowOf(tm).setNetworkOperatorName("Maxis");
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        assertEquals("Maxis", Network.GetOperName());
        assertEquals(20, Network.mSignalStrength); // the listener hears signal and cell site alike
        // The expected "03" is what follows the first three digits of the operator code "52003"
        // set above.
        assertEquals("03", Network.GetApnMnc());
        assertEquals("4G", Network.GetNwType());
        assertEquals("8966001", Network.JNIGetSimSN());
        shadowOf(tm).setReadPhoneStatePermission(false);
        // With phone-state permission refused, the serial comes back as 18 X characters.
        assertEquals("XXXXXXXXXXXXXXXXXX", Network.GetSIMSerialNum());

        Netcore.ClearAuthVPNResp();
        // The response arrives in two chunks that are appended; InitAuthVPN parses the joined text
        // and then empties AuthVPNResp.
        Netcore.AppendAuthVPNResp("{\"CountryCode\":\"TH\",\"IpReg\":\"reg-6\",");
        Netcore.AppendAuthVPNResp("\"Timezone\":\"Asia/Bangkok\"}");
        Network.InitAuthVPN();
        assertEquals("TH", Network.AuthVPN_CountryCode);
        assertEquals("reg-6", Network.AuthVPN_IpReg);
        assertEquals("", Netcore.AuthVPNResp);
        assertTrue(StatServer.isVpnBoxID());
        // CheckAuthVPN writes the received timezone to version/timezone.
        Network.CheckAuthVPN();
        assertEquals("Asia/Bangkok", new String(Files.readAllBytes(new File(TIMEZONE).toPath()), StandardCharsets.UTF_8));

        // A response whose zone is not applied leaves the earlier "Asia/Bangkok" in the file; this
        // response has no IpReg either, and afterwards the box no longer counts as a VPN box.
        Netcore.AppendAuthVPNResp("{\"Timezone\":\"Mars/Base\"}");
        Network.InitAuthVPN();
        Network.CheckAuthVPN();
        assertEquals("Asia/Bangkok", new String(Files.readAllBytes(new File(TIMEZONE).toPath()), StandardCharsets.UTF_8));
        assertFalse(StatServer.isVpnBoxID());
    }

    @Test
    public void nativeCallbacks() throws Exception {
        Robolectric.buildService(Netcore.class).create();
        Netcore.paymentArray.add(new Kong.PaymentMeta("latte", "A1", "", "", "", 35.0, 0, "", "", 0, 0, "d1", "", ""));
        // The one queued payment is taken: the sync broadcast goes out, the array empties, and the
        // payment's detail "d1" becomes PayDetail.
        Netcore.getNextPayment(5);
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) needs the sync to be this test's first broadcast, with nothing sent before it by
        // Netcore's creation.
        assertEquals(IntentCore.ACTION_NEXT_PAYMENT_SYNC, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(Netcore.paymentArray.isEmpty());
        assertEquals("d1", Netcore.PayDetail);
        Netcore.paymentArray.add(new Kong.PaymentMeta("mocha", "A1", "", "", "", 35.0, 0, "", "", 0, 0, "", "", ""));
        // With -1 the queued payment is still removed.
        Netcore.getNextPayment(-1);
        assertTrue(Netcore.paymentArray.isEmpty());

        Netcore.SetSleepMode("23:00", "05:00");
        Sleepmode sm = StatServer.ReadSleepMode();
        assertEquals("23:00", sm.start);
        assertEquals("05:00", sm.end);

        // The Tx file is named by the key given, "1700-cd", under NetcoreCommandTest.TX, and
        // ClrKeepTx removes it.
        StatServer.UpdateTxFile("1700-cd", new Tx());
        assertTrue(new File(NetcoreCommandTest.TX + "1700-cd").exists());
        Netcore.ClrKeepTx();
        assertFalse(new File(NetcoreCommandTest.TX + "1700-cd").exists());

        // "SELLNOCASH" sits at index 3 and an unknown name gives -1; updating to 3 and then
        // counting the hour leaves stsDiff at 1.
        assertEquals(3, Netcore.GetSellStatusIdx("SELLNOCASH"));
        assertEquals(-1, Netcore.GetSellStatusIdx("OTHER"));
        Netcore.UpdateSellStatus(3);
        Netcore.SetCoffeeStatusInHour();
        assertEquals(1, Kong.stsDiff);

        // The file lives in the TemporaryFolder, so the MainServer helpers are checked on a path
        // outside /sdcard.
        String path = new File(tmp.getRoot(), "v.info").getPath();
        Files.write(new File(path).toPath(), "1.2".getBytes(StandardCharsets.UTF_8));
        assertTrue(MainServer.isFileExists(path));
        assertEquals("1.2", MainServer.ReadTextFromFileX(path));
        assertTrue(MainServer.DeleteFile(path));
        assertFalse(MainServer.isFileExists(path));
    }
}
