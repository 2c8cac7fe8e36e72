/*
 * Exercises USBCashlessReader's cashless flows through broadcasts. setUp registers a USB reader
 * with permission granted, adds an activity that resolves MalaysiaFinexus's sale and void actions,
 * and creates Netcore and USBCashlessReader so their receivers respond. send() clears captured
 * broadcasts first, so vars() and last() see only what that one intent caused. Payment requests go
 * out by starting MalaysiaFinexusActivity, and finexus() runs that activity, returns FinexusApp's
 * answer to it and hands back the JSON request it sent. refId and refIdNext are static, so setUp
 * resets them.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.altatro.usb_cashless.malaysia_finexus.MalaysiaFinexus;
import com.altatro.usb_cashless.malaysia_finexus.MalaysiaFinexusActivity;
import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.intent.ActionIntent;
import com.calmeria.rd.kiosk.intent.IntentCore;
import com.finexus.standin.FinexusApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 8 and 9: a supported reader (2fb8:21de) in Robolectric's USB manager, Netcore's receiver
 * and USBCashlessReader created, the Finexus app stand-in installed for the two actions.
 */
@RunWith(RobolectricTestRunner.class)
public class USBCashlessReaderTest {
    private static final String CHAIN = "com.calmeria.rd.kiosk.chain.coin.";
    /**
     * Created before the services start so the reader's log directory exists; sdcard.clean()
     * removes it afterwards.
     */
    private static final File DIR = new File("/sdcard/coffeevending/usb_cashless/log");
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sdcard sdcard = new Sdcard();

    @Before
    public void setUp() {
        DIR.mkdirs();
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x2fb8, 0x21de, 0, 0, 0,
                "", "", "1.00", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        ComponentName finexus = new ComponentName("com.finexus", "com.finexus.Terminal");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(finexus);
        IntentFilter filter = new IntentFilter(MalaysiaFinexus.ACTION_SALE);
        filter.addAction(MalaysiaFinexus.ACTION_VOID);
        // Implicit activity intents only resolve to filters with the DEFAULT category, so without
        // it ACTION_SALE and ACTION_VOID would find no activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(finexus, filter);
        // Static references would otherwise carry over from an earlier test.
        USBCashlessReader.refId = "";
        USBCashlessReader.refIdNext = "";
        Robolectric.buildService(Netcore.class).create();
        Robolectric.buildService(USBCashlessReader.class).create();
    }

    @After
    public void tearDown() {
        FinexusApp.SetApprove(false);
        sdcard.clean();
    }

    @Test
    public void cardOnEnablesReader() {
        ActionIntent act = new ActionIntent();
        // Names in ArgvVarNameList pair by index with the Var values, so CARD takes "1".
        act.ArgvVarNameList = new String[] {"CARD"};
        send(new Intent(CHAIN + "action.on").putExtra("Act", act).putExtra("Var", new String[] {"1"}));

        Map<String, String> v = vars();
        assertEquals("INUSE", v.get("VendingCashlessSession"));
        assertEquals("READY", v.get("VendingCashless"));
        assertEquals("3", v.get("CashlessType"));
        assertEquals(3, last(IntentCore.ACTION_USB_CASHLESS_DATA).getIntExtra("CashType", 0));
        assertEquals("EventCashlessCard", last(IntentCore.ACTION_EVENT_EVALUATE).getStringExtra("Event"));
    }

    @Test
    public void approvedCardlessSale() {
        // Makes the answer an approval; tearDown turns it off again so later tests see a decline
        // by default.
        FinexusApp.SetApprove(true);
        send(new Intent(CHAIN + "cardless").putExtra("ServiceAmount", 5.0));
        String ref = USBCashlessReader.refId;
        JsonObject request = finexus();

        assertEquals(ref, request.get("ReferenceID").getAsString());
        // ServiceAmount 5.0 goes out as "5.00", and ReferenceID is the refId generated by the
        // cardless action.
        assertEquals("5.00", request.get("AmtTxn").getAsString());
        Map<String, String> v = vars();
        assertEquals(ref, v.get("VOIDRefId"));
        assertEquals("OK", v.get("VendingCashless"));
        assertEquals(ref, last(IntentCore.ACTION_USB_CASHLESS_DATA).getStringExtra("RefId"));
        // CashAmount is an int extra, so 5.0 arrives as 5.
        assertEquals(5, last(IntentCore.ACTION_USB_CASHLESS_DATA).getIntExtra("CashAmount", 0));
        assertTrue(last(IntentCore.ACTION_EVENT_OK) != null);
    }

    @Test
    public void declinedSaleThenFailVoids() {
        // SetApprove is not called here, so the sale is declined, yet VOIDRefId still records the
        // reference.
        send(new Intent(CHAIN + "cardless").putExtra("ServiceAmount", 2.0));
        String ref = USBCashlessReader.refId;
        finexus();
        assertEquals(ref, vars().get("VOIDRefId"));
        assertEquals("ERROR", vars().get("VendingCashless"));
        assertTrue(last(IntentCore.ACTION_EVENT_ERROR) != null);

        // A FAIL without a TrackingNo voids the current refId and then empties it.
        send(new Intent(CHAIN + "cardless.req").putExtra("Req", "FAIL"));
        JsonObject request = finexus();
        assertEquals("VOID", request.get("TxnType").getAsString());
        assertEquals(ref, request.get("ReferenceID").getAsString());
        assertEquals("", USBCashlessReader.refId);

        send(new Intent(CHAIN + "cardless.req").putExtra("Req", "FAIL").putExtra("TrackingNo", "T1"));
        // With a TrackingNo, the void targets that number (T1) rather than refId.
        assertEquals("T1", finexus().get("ReferenceID").getAsString());
    }

    @Test
    public void pauseAndBackSwapReferences() {
        send(new Intent(CHAIN + "cardless").putExtra("ServiceAmount", 1.0));
        String first = USBCashlessReader.refId;
        // Pause moves the active reference into refIdNext and leaves refId empty.
        send(new Intent(CHAIN + "action.pause"));
        assertEquals("", USBCashlessReader.refId);
        assertEquals(first, USBCashlessReader.refIdNext);

        send(new Intent(CHAIN + "cardless").putExtra("ServiceAmount", 1.0));
        String second = USBCashlessReader.refId;
        // A pause with an earlier reference already parked keeps the second one in refId, and back
        // then swaps the two.
        send(new Intent(CHAIN + "action.pause"));
        assertEquals(second, USBCashlessReader.refId);
        send(new Intent(CHAIN + "action.back"));
        assertEquals(first, USBCashlessReader.refId);
        assertEquals(second, USBCashlessReader.refIdNext);
    }

    private void send(Intent intent) {
        // Clearing first scopes vars() and last() to the broadcasts caused by this intent.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the MalaysiaFinexusActivity the app started last with the stand-in answering; returns the request. */
    private JsonObject finexus() {
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MalaysiaFinexusActivity.class.getName(), start.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MalaysiaFinexusActivity.class, start).create().get();
        // The activity's own start-for-result toward the terminal activity; its intent carries the
        // request JSON in "Data".
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Cleared so only broadcasts caused by the returned result remain.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, FinexusApp.answer(asked.intent));
        shadowOf(getMainLooper()).idle();
        return JsonParser.parseString(asked.intent.getStringExtra("Data")).getAsJsonObject();
    }

    private Intent last(String action) {
        Intent found = null;
        // Every broadcast is scanned with no early exit, so the latest match wins and null means
        // none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private Map<String, String> vars() {
        Map<String, String> v = new HashMap<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (IntentCore.ACTION_VAR.equals(i.getAction())) {
                v.put(i.getStringExtra("Key"), i.getStringExtra("Value"));
            }
        }
        return v;
    }
}
