/*
 * Checks how USBCashlessAPI with MalaysiaFinexus keeps pending sales in the mapping_backup file,
 * which fresh MalaysiaFinexusMapping instances read back, and how it reports answers. The callback
 * registered in setUp records each result as a word and a code, such as "sale 51", in call order.
 * The first test seeds the backup with one sale exactly 30 minutes old and one 2 seconds younger,
 * then follows both through Initial and the minute check. The second test feeds unreadable and
 * readable answers to HandleResult.
 */
package com.altatro.usb_cashless.malaysia_finexus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.altatro.usb_cashless.USBCashlessAPI;
import com.calmeria.rd.kiosk.engine.netcore.Sdcard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9's rules: pending sales in MalaysiaFinexusMapping and what an answer means. */
@RunWith(RobolectricTestRunner.class)
public class MalaysiaFinexusTest {
    private static final File DIR = new File("/sdcard/coffeevending/usb_cashless/log");
    private static final File BACKUP = new File(DIR.getParentFile(), "mapping_backup");
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final Sdcard sdcard = new Sdcard();

    @Before
    public void setUp() {
        // Creating the log folder also creates usb_cashless, the parent folder that Files.write
        // needs for BACKUP.
        DIR.mkdirs();
        USBCashlessAPI.SetCallbackFunc(new USBCashlessAPI.CallbackFunc() {
            public void OnSaleResult(int code, String desc) { results.add("sale " + code); }
            public void OnVoidResult(int code, String desc) { results.add("void " + code); }
            public void OnEnableResult(int code, String desc) { results.add("enable " + code); }
        });
    }

    @After
    public void tearDown() {
        sdcard.clean();
    }

    @Test
    public void pendingSalesSurviveAndTimeOutAfter30Minutes() throws Exception {
        long now = System.currentTimeMillis();
        // OLD is dated now-1800000 ms, 30 minutes back, and NEW now-1798000 ms, 29 min 58 s back,
        // so only OLD is due when Initial runs.
        Files.write(BACKUP.toPath(), ("{\"OLD\":{\"ReferenceID\":\"OLD\",\"AmtTxn\":\"1.00\",\"DateTime\":"
                + (now - 1800000) + "},\"NEW\":{\"ReferenceID\":\"NEW\",\"DateTime\":" + (now - 1798000) + "}}").getBytes());
        USBCashlessAPI.Initial(app);
        // Voiding a pending sale appears as a started activity with a "type" extra and a JSON
        // "data" extra; exactly one such start happens, for OLD.
        Intent voided = shadowOf(app).getNextStartedActivity();
        assertEquals(1, voided.getIntExtra("type", -1));
        assertTrue(voided.getStringExtra("data").contains("\"ReferenceID\":\"OLD\",\"AmtTxn\":\"1.00\""));
        assertNull(shadowOf(app).getNextStartedActivity());

        USBCashlessAPI.SendSale("S1", 2.5);
        // A fresh mapping reads the saved state, so these asserts check what was written to the
        // file, not what one object holds.
        MalaysiaFinexusMapping restored = new MalaysiaFinexusMapping();
        assertNull(restored.Get("OLD"));
        assertNotNull(restored.Get("NEW"));
        // The amount 2.5 is stored as the text "2.50".
        assertEquals("2.50", restored.Get("S1").AmtTxn);

        // The 2000 ms sleep brings NEW to 30 minutes, and idling the main looper by one minute
        // then runs the check.
        Thread.sleep(2000); // NEW's 30 minutes are over; the check every minute voids it
        shadowOf(app).clearNextStartedActivities();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("data").contains("\"NEW\""));
        assertNull(new MalaysiaFinexusMapping().Get("NEW"));
    }

    @Test
    public void onlyReadableApprovedAnswersApprove() {
        USBCashlessAPI.Initial(app);
        USBCashlessAPI.SendSale("S1", 1);
        USBCashlessAPI.SendSale("S1", 1);
        MalaysiaFinexus.HandleResult(null);
        MalaysiaFinexus.HandleResult("not json");
        // Without a ReferenceID this answer cannot be matched to a sale, so S1 stays pending.
        MalaysiaFinexus.HandleResult("{\"AmtTxn\":\"1.00\",\"ResponseCode\":\"00\"}");
        assertNotNull(new MalaysiaFinexusMapping().Get("S1"));

        // A decline is reported with its own code, 51, and the sale leaves the mapping.
        MalaysiaFinexus.HandleResult("{\"ReferenceID\":\"S1\",\"TxnType\":\"SALE\",\"ResponseCode\":\"51\"}");
        assertNull(new MalaysiaFinexusMapping().Get("S1"));
        USBCashlessAPI.SendVoid("S0");
        MalaysiaFinexus.HandleResult("{\"ReferenceID\":\"S0\",\"TxnType\":\"VOID\",\"ResponseCode\":\"00\"}");
        USBCashlessAPI.SendEnable();
        // The ResponseCode "00" in the void answer is reported as 0.
        assertEquals(Arrays.asList("sale -2", "sale -1", "sale -1", "sale -1", "sale 51", "void 0", "enable -1"),
                results);
    }
}
