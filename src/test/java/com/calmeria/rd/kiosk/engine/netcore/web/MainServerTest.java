/*
 * Starts the MainServer service under Robolectric and exercises it over real HTTPS on localhost.
 * It checks the USB rules file it writes and the login-free greeting. It also checks the version
 * and file endpoints behind basic login, a 403 for a file outside the permitted area, and 401 for
 * a missing or wrong login. Because the server starts listening some time after startCommand, the
 * test polls until the first request succeeds.
 */
package com.calmeria.rd.kiosk.engine.netcore.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.Start;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Job 3: MainServer's HTTPS service on 8443 and the USB rules it writes. */
@RunWith(RobolectricTestRunner.class)
public class MainServerTest {
    /**
     * clean() runs after the test so files written under /sdcard do not carry into other tests.
     */
    private final Sdcard sdcard = new Sdcard();

    @After
    public void tearDown() {
        sdcard.clean();
    }

    private static void write(String path, String text) throws IOException {
        // FileWriter overwrites the file and uses the platform charset. Try-with-resources closes
        // it, so the text is on disk before the server reads it.
        try (FileWriter out = new FileWriter(path)) {
            out.write(text);
        }
    }

    /** [status, body] of a GET with the given basic login (null: none); the self-signed key store is trusted. */
    private static String[] get(String path, String login) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The trust manager accepts any chain and the hostname check below accepts any host. Both
        // are set on this connection only, not as process defaults.
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {}
            public void checkServerTrusted(X509Certificate[] chain, String type) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection http = (HttpsURLConnection) new URL("https://localhost:8443" + path).openConnection();
        http.setSSLSocketFactory(ssl.getSocketFactory());
        http.setHostnameVerifier((host, session) -> true);
        if (login != null) {
            // Basic auth sends "user:password" as UTF-8, Base64-encoded.
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        }
        // Throws IOException if nothing listens on 8443 yet, which the polling loop relies on.
        int status = http.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Statuses of 400 and above carry their body on the error stream, which may be null.
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            if (in != null) in.transferTo(body);
        }
        return new String[]{String.valueOf(status), body.toString(StandardCharsets.UTF_8)};
    }

    @Test
    public void servesGreetingVersionsAndFilesBehindLogin() throws Exception {
        Start.host();
        write("/sdcard/coffeevending/version/brew.info", "2.1");
        write("/sdcard/brew_app_version", "B7");
        write("/sdcard/xml_app_version", "X9");
        // startCommand(0, 1) delivers flags 0 and start id 1.
        MainServer server = Robolectric.buildService(MainServer.class, new Intent()).create().startCommand(0, 1).get();
        assertFalse(server.createSignature("data", "key").contains("\n"));
        // startsWith allows further lines after the three required CRLF-terminated entries.
        assertTrue(new String(Files.readAllBytes(Paths.get("/sdcard/usb.rules"))).startsWith("0bda:2131\r\n0bda:0567\r\n072f:b100\r\n"));

        String[] greeting = null;
        // Retries every 200 ms for up to 20 s while the connection fails, then rethrows the last
        // failure. The sleep in the update clause also runs once after the successful attempt,
        // before the loop ends.
        for (long end = System.currentTimeMillis() + 20000; greeting == null; Thread.sleep(200)) {
            try {
                greeting = get("/", null);
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > end) throw notYet;
            }
        }
        assertEquals("200", greeting[0]);
        assertEquals("'Pebble's little penguin in Arctic.' - Q7", greeting[1]);

        String login = "linaro:<auth-password>";
        // Each key should echo one file written above: BREW from brew.info, APP-BREW from
        // brew_app_version and APP-XML from xml_app_version.
        JsonObject versions = JsonParser.parseString(get("/versions", login)[1]).getAsJsonObject();
        assertEquals("2.1", versions.get("BREW").getAsString());
        assertEquals("B7", versions.get("APP-BREW").getAsString());
        assertEquals("X9", versions.get("APP-XML").getAsString());
        assertEquals("X9", get("/files?path=/sdcard/xml_app_version", login)[1]);
        // A temp file in the JVM's temp directory, which the server must refuse with 403 even with
        // a valid login.
        File outside = File.createTempFile("outside", ".txt");
        outside.deleteOnExit();
        assertEquals("403", get("/files?path=" + outside.getPath(), login)[0]);

        assertEquals("401", get("/versions", null)[0]);
        // A wrong password gets 401 even for a path the server does serve.
        assertEquals("401", get("/files?path=/sdcard/usb.rules", "linaro:wrong")[0]);
    }
}
