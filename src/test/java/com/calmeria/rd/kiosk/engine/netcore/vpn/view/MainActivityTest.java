package com.calmeria.rd.kiosk.engine.netcore.vpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeria.rd.kiosk.engine.netcore.R;
import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.SettingsActivity;
import com.calmeria.rd.kiosk.engine.netcore.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * tearDown calls clean() on it after every test and clears the authvpn property, so one test's
     * VPN-box setting does not reach the next.
     */
    private final Sdcard sdcard = new Sdcard();
    private MainActivity activity;

    @After
    public void tearDown() {
        sdcard.clean();
        System.clearProperty("netcore.authvpn");
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        // Clicks only post work to the main looper, so it is idled before any assertion reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide finish: its scroller moves only when the window is drawn. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the draw pass matters here, so a 1×1 bitmap is enough.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openVpnScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog tapConnectedButton() {
        click(activity.findViewById(R.id.vpnBtn));
        // On a connected screen vpnBtn opens a confirm prompt rather than acting at once, and this
        // returns that prompt.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void vpnEntryOpensScreenThatConnectsToChosenServerAndDisconnects() throws Exception {
        // The AuthVPN server's answer at boot makes this box a VPN box.
        System.setProperty("netcore.authvpn", "{\"CountryCode\":\"MY\",\"IpReg\":\"10.8.0.14\",\"Timezone\":\"Asia/Kuala_Lumpur\"}");
        // host() resets Start's static state, makes the device folders and grants the requested
        // permissions. boot() then waits until the boot runner has returned, for at most 10 s.
        Application app = Start.host();
        Start.boot(app);
        assertEquals("Asia/Kuala_Lumpur", new String(Files.readAllBytes(Paths.get("/sdcard/coffeevending/version/timezone"))));
        Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsActivity.vpnPref.isEnabled());
        SettingsActivity.vpnPref.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the preference started, so any extras it carries
        // reach the screen.
        activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity.findViewById(R.id.navbar_right));
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView list = activity.findViewById(R.id.serverListRv);
        // findViewHolderForAdapterPosition works only on laid-out rows, which the settle() draw
        // above provides.
        assertEquals(3, list.getAdapter().getItemCount());
        View japan = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Japan", ((TextView) japan.findViewById(R.id.countryTv)).getText().toString());
        click(japan);
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals("Japan", text(R.id.logTv));

        // This click deliberately skips idling: the CONNECTING state is visible only until the
        // posted CONNECTED step runs.
        activity.findViewById(R.id.vpnBtn).performClick();
        // The message joins the second and third words of the profile's "remote" line with a
        // colon. Japan's profile gives port 1195, while the initial server in the last test gives
        // 1194.
        assertEquals("Connecting to 127.0.0.1:1195", text(R.id.connectionStatus));
        assertEquals(activity.getString(R.string.connecting), text(R.id.vpnBtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected to 127.0.0.1:1195", text(R.id.connectionStatus));
        assertEquals(activity.getString(R.string.disconnect), text(R.id.vpnBtn));
        assertEquals("Duration: 00:00:00", text(R.id.durationTv));
        assertEquals("Bytes In: 0", text(R.id.byteInTv));

        // The positive button confirms the prompt, and stopVpn reports "Disconnected".
        tapConnectedButton().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected", text(R.id.connectionStatus));
        assertEquals(activity.getString(R.string.connect), text(R.id.vpnBtn));
    }

    @Test
    public void recreatedScreenHoldsOneFragmentThatConnects() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() tears the activity down and rebuilds it from saved state. Exactly one
        // fragment afterwards means the rebuild did not add a second one beside the restored one.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        activity.findViewById(R.id.vpnBtn).performClick();
        // Reaching "connecting" shows the rebuilt screen's button still drives the VPN.
        assertEquals(activity.getString(R.string.connecting), text(R.id.vpnBtn));
    }

    @Test
    public void connectWithoutNetworkIsRefused() {
        Context app = RuntimeEnvironment.getApplication();
        // The null active network is set before the screen opens, so the connect check finds no
        // network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openVpnScreen();
        click(activity.findViewById(R.id.vpnBtn));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // An empty status shows startVpn never ran, since it would have set a "Connecting to"
        // message at once.
        assertEquals("", text(R.id.connectionStatus));
        assertEquals(activity.getString(R.string.connect), text(R.id.vpnBtn));
    }

    @Test
    public void disconnectAsksAndNoKeepsTheConnection() {
        openVpnScreen();
        // click() idles, so the screen is already connected when the prompt is requested.
        click(activity.findViewById(R.id.vpnBtn));
        AlertDialog ask = tapConnectedButton();
        assertEquals(activity.getString(R.string.connection_close_confirm),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals("Connected to 127.0.0.1:1194", text(R.id.connectionStatus));
        assertEquals(activity.getString(R.string.disconnect), text(R.id.vpnBtn));
    }
}
