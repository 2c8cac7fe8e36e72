/*
 * Boots the app through Start's host, pump and boot helpers, then checks several things.
 * RunAfterBootService must run in the foreground on KioskService's notification channel, bring up
 * each listed service and send its first broadcasts in a fixed order. sent() turns every recorded
 * broadcast into one "action value" string, which makes the order check a list compare. A second
 * onStartCommand with a supported USB cashless reader attached then enables the cashless path,
 * while the boot runner's broadcasts still appear only once.
 */
package com.calmeria.rd.kiosk.engine.netcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.engine.netcore.net.Network;
import com.calmeria.rd.kiosk.engine.netcore.net.Upgrade;
import com.calmeria.rd.kiosk.engine.netcore.util.AppManager;
import com.calmeria.rd.kiosk.engine.netcore.util.RunAfterBootService;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.engine.netcore.util.USBCashlessReader;
import com.calmeria.rd.kiosk.engine.netcore.web.MainServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 1: BOOT_COMPLETED -> BootDeviceReceiver -> RunAfterBootService and all that it starts. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Sdcard sdcard = new Sdcard();

    @After
    public void tearDown() {
        sdcard.clean();
    }

    private static List<String> sent(Application app) {
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Dropping the shared prefix turns ACTION_VAR into "var" and ACTION_KIOSK_READY into
            // "ready".
            String action = i.getAction().replace("com.calmeria.rd.kiosk.", "");
            // Picks Status first, then a Key/Value pair, then an int Value, else nothing.
            // SendEventNet("DOWN") gives "event.net DOWN", SendVarStr("VendingCashlessMyNext",
            // "DISABLE") gives "var VendingCashlessMyNext=DISABLE", SendDevBoxGpioSetNetLight(1)
            // gives "devbox.gpio.set.netlight 1", and SendKioskReady gives "ready " with a
            // trailing space.
            String value = i.getStringExtra("Status") != null ? i.getStringExtra("Status")
                    : i.hasExtra("Key") ? i.getStringExtra("Key") + "=" + i.getStringExtra("Value")
                    : i.hasExtra("Value") ? String.valueOf(i.getIntExtra("Value", -1)) : "";
            sent.add(action + " " + value);
        }
        return sent;
    }

    @Test
    public void bootStartsServicesInForegroundAndRunsBootRunner() throws Exception {
        Application app = Start.host();
        // The settings screen starts the boot service too, while the boot runner sleeps.
        app.startService(new Intent(app, RunAfterBootService.class));
        // Pumping here lets the extra start be handled before the boot broadcast arrives.
        Start.pump();
        Start.boot(app);

        RunAfterBootService boot = Start.service(RunAfterBootService.class);
        Notification notification = shadowOf(boot).getLastForegroundNotification();
        assertEquals(KioskService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(KioskService.NOTIFICATION_CHANNEL_ID));
        for (Class<? extends Service> cls : List.of(Network.class, Netcore.class, MainServer.class, StatServer.class,
                Upgrade.class, AppManager.class)) {
            assertNotNull(cls.getSimpleName(), Start.service(cls));
        }
        // With no reader attached, the cashless reader service is not started.
        assertEquals(null, Start.service(USBCashlessReader.class));
        assertEquals("JNIKioskStart reached", 9999, KioskService.StartFlag);
        List<String> sent = sent(app);
        assertTrue(sent.toString(), sent.contains("var VendingCashlessMyNext=DISABLE"));
        // Only the network, light and ready broadcasts are kept, so the compare pins their order
        // and ignores all others.
        sent.removeIf(s -> !s.matches("(event.net|devbox.gpio.set.netlight|ready) .*"));
        assertEquals(List.of("event.net DEACTIVE", "devbox.gpio.set.netlight 0", "event.net DOWN", "ready ",
                "devbox.gpio.set.netlight 1"), sent);

        // A supported cashless reader attached: the next start enables it.
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2fb8, 0x21de, 0, 0, 0, "", "", "1.00",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        // startId 2 makes this a second start of the same service instance.
        boot.onStartCommand(new Intent(), 0, 2);
        Start.pump();
        assertTrue(RunAfterBootService.VendingCashlessMyNext);
        assertTrue(sent(app).contains("var VendingCashlessMyNext=ENABLE"));
        assertNotNull(Start.service(USBCashlessReader.class));
        // Counting DEACTIVE across every broadcast so far shows that the settings start, the boot
        // and this restart ran the boot runner once between them.
        assertEquals("boot runner starts once", 1, sent(app).stream().filter(s -> s.equals("event.net DEACTIVE")).count());
    }
}
