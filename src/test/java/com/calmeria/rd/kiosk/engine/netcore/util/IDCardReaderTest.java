/*
 * Runs the IDCardReader service through a whole card read. read() writes a byte image to the temp
 * file named by acs.card.file, registers a USB reader with permission granted, starts the read
 * through IntentCore, builds the started service and broadcasts the permission grant. Because
 * AsyncTasks run inline, one looper idle finishes the read. Results are checked through the var
 * broadcasts collected by vars(), the photo file and the log. card() lays out a full image, and
 * the tests vary it by truncating it, deleting it mid-read or switching on maintenance mode.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.intent.IntentCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 11. The reader is an ACS device in Robolectric's USB manager with permission granted, and
 * its card is the file the Reader stand-in reads (system property acs.card.file). AsyncTasks run
 * in place, so idling the main looper runs the whole APDU chain.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardReaderTest {
    private static final File PHOTO = new File("/sdcard/coffeevending/cam/idcard.tmp");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directories setUp had to create, collected from the photo's parent upward, so tearDown
     * deletes the deepest first and each parent is empty when its turn comes.
     */
    private final List<File> made = new ArrayList<>();
    private File card;

    @Before
    public void setUp() throws Exception {
        card = File.createTempFile("card", ".bin");
        System.setProperty("acs.card.file", card.getPath());
        // Runs AsyncTask work on the calling thread, so the APDU chain finishes inside a single
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stops at the first ancestor that already exists, so only directories this test creates
        // are recorded.
        for (File f = PHOTO.getParentFile(); !f.exists(); f = f.getParentFile()) {
            made.add(f);
        }
        PHOTO.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty("acs.card.file");
        System.clearProperty("netcore.maintenance");
        card.delete();
        PHOTO.delete();
        for (File f : made) {
            f.delete();
        }
    }

    @Test
    public void readsCardIntoHiddenVariablesPhotoAndEvent() throws Exception {
        byte[] data = card();
        read(data);

        Map<String, String> v = vars();
        assertEquals("OK", v.get("IDCardStatus"));
        assertEquals("OK", v.get("IDCardReady"));
        assertEquals("DONE", v.get("IDCardData"));
        assertEquals("1234567890123", v.get("IDNum*"));
        // Runs of '#' inside a record become one space and trailing padding is dropped; for
        // example "99/1#ถ.สุขุมวิท" is read back as "99/1 ถ.สุขุมวิท".
        assertEquals("นาย สมชาย ใจดี", v.get("IDFullNameThai*"));
        assertEquals("Mr. Somchai Jaidee", v.get("IDFullNameEng*"));
        assertEquals("99/1 ถ.สุขุมวิท", v.get("IDAddress*"));
        assertEquals("25300415", v.get("IDBirthdate*"));
        assertEquals("1", v.get("IDGender*"));
        // The photo file holds exactly the 5120 bytes starting at offset 0x17B.
        assertArrayEquals(Arrays.copyOfRange(data, 0x17B, 0x17B + 5120), Files.readAllBytes(PHOTO.toPath()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("EventIDCard", sent.get(sent.size() - 1).getStringExtra("Event"));
        // After the read, nothing is left listening for the permission action.
        assertFalse("the read ended: no receiver left", shadowOf(app).hasReceiverForIntent(
                new Intent("com.calmeria.rd.kiosk.engine.netcore.util.USB_PERMISSION")));
    }

    /** Netcore.SendPermit2 hands the number to the native layer with the permit's password and clears it. */
    @Test
    public void maintenanceSendsNumberToPermit2() throws Exception {
        System.setProperty("netcore.maintenance", "1");
        // permitPassword is set by reflection, as a V2 permit would leave it before the read
        // starts.
        ReflectionHelpers.setStaticField(Netcore.class, "permitPassword", "4321");
        read(card());

        assertEquals("", ReflectionHelpers.getStaticField(Netcore.class, "permitPassword"));
        // Only the last four digits of the number stay readable in the log; the rest are masked
        // with X.
        assertTrue(ShadowLog.getLogsForTag("NETCORE/ID").get(0).msg.endsWith("XXXXXXXXX0123"));
        // In maintenance the number goes to the permit path only, so IDCardData stays START and no
        // hidden fields are sent.
        assertEquals("START", vars().get("IDCardData"));
        assertNull(vars().get("IDNum*"));
    }

    /** A card whose number is its only record answers 6B 00 to the next READ BINARY. */
    @Test
    public void wrongStatusGivesDataError() throws Exception {
        // Cutting the image at 0x11 keeps only the number record, so the status reads OK while the
        // data reads ERROR and no photo is written.
        read(Arrays.copyOf(card(), 0x11));

        Map<String, String> v = vars();
        assertEquals("OK", v.get("IDCardStatus"));
        assertEquals("ERROR", v.get("IDCardData"));
        assertNull(v.get("IDNum*"));
        assertFalse(PHOTO.exists());
    }

    /** The card leaves the slot once it is reported Present, before the reader talks to it. */
    @Test
    public void removedCardGivesHardwareError() throws Exception {
        // Deletes the card file as soon as PRESENT is broadcast, so the reader finds no card when
        // it sends commands and all three statuses become ERROR.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("PRESENT".equals(intent.getStringExtra("Value"))) {
                    card.delete();
                }
            }
        }, new IntentFilter(IntentCore.ACTION_VAR));
        read(card());

        Map<String, String> v = vars();
        assertEquals("ERROR", v.get("IDCardStatus"));
        assertEquals("ERROR", v.get("IDCardReady"));
        assertEquals("ERROR", v.get("IDCardData"));
        assertNull(v.get("IDNum*"));
    }

    /** Starts the reader service as Netcore's permit does, then grants the USB permission. */
    private void read(byte[] data) throws Exception {
        Files.write(card.toPath(), data);
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072F, 0x2200, 0, 0, 0,
                "ACS", "ACR39U", "1.00", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The second argument grants permission, so the service does not have to wait for a
        // permission dialog.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        IntentCore.setCTX(app);
        IntentCore.SendIDCardRead();
        // The service is built from the intent SendIDCardRead started, then receives one start
        // command.
        Robolectric.buildService(IDCardReader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        // The service acts on this permission broadcast, which starts the card exchange.
        app.sendBroadcast(new Intent("com.calmeria.rd.kiosk.engine.netcore.util.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(getMainLooper()).idle();
    }

    /** Last value of each variable sent; hidden ones have "*" after their name. */
    private Map<String, String> vars() {
        Map<String, String> m = new HashMap<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (IntentCore.ACTION_VAR.equals(i.getAction())) {
                // Hidden variables get "*" after their key, and later broadcasts overwrite earlier
                // ones for the same key.
                m.put(i.getStringExtra("Key") + (i.getBooleanExtra("Hidden", false) ? "*" : ""), i.getStringExtra("Value"));
            }
        }
        return m;
    }

    /** 5623 bytes, '#' padded, each record at the offset IDCardReader reads it from. */
    private static byte[] card() {
        // The address record at 0x1579 comes last and has 126 bytes of room after it.
        byte[] b = new byte[0x1579 + 126];
        Arrays.fill(b, (byte) '#');
        for (int i = 0; i < 5120; i++) {
            // The i * 7 pattern, cut to a byte, makes any shift or truncation of the photo copy
            // show up in the byte comparison.
            b[0x17B + i] = (byte) (i * 7);
        }
        put(b, 0x04, "1234567890123");
        put(b, 0x11, "นาย#สมชาย##ใจดี");
        put(b, 0x75, "Mr.#Somchai##Jaidee");
        put(b, 0xD9, "25300415");
        put(b, 0xE1, "1");
        put(b, 0x1579, "99/1#ถ.สุขุมวิท");
        return b;
    }

    private static void put(byte[] b, int at, String s) {
        // TIS-620 uses one byte per Thai character, so the offsets line up with the byte positions
        // of the record layout.
        byte[] v = s.getBytes(Charset.forName("TIS-620"));
        System.arraycopy(v, 0, b, at, v.length);
    }
}
