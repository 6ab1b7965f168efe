/*
 * Before each test it starts the server from stubserver.Main with port 0 and points the app at its
 * base URL through the "az.domain" property and ApiUrl.DOMAIN; after each test it stops the
 * server. The URL handler installed first re-encodes every http URL, so the app's requests reach
 * the server as a device would send them. signIn writes the "userLogin" preferences a passed login
 * leaves, taken from the users and company rows, and sets the API URL and the optional branch.
 * Subclasses then build screens and use waitUntil, dialogTitle, pick and waitForDialog to follow
 * the app's server round trips.
 */
package com.valrofen.az;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Main;

/** Starts the stand-in server for each test and leaves the app in the state a passed login leaves. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Each flag is copied from the company row's column of the same name in lower case, for
     * example "ShowRecepitCreate" from "showrecepitcreate".
     */
    protected static final String[] SHOW_FLAGS = {"ShowRecepitCreate", "ShowRecepitView", "ShowInvoiceBuy",
            "ShowInvoiceViewBuy", "ShowInvoiceReturn", "ShowInvoiceViewReturn", "ShowItems", "ShowItemsQuery", "ShowInvoice",
            "ShowInvoiceView", "ShowAboutUs", "ShowAddTasks", "ShowViewTasks", "ShowAboutApplication", "ShowNotification"};
    /**
     * A new server is started per test; subclasses query and update its tables directly.
     */
    protected Main server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() throws Exception {
        sendUrlsAsADeviceDoes();
        server = Main.start(0);
        System.setProperty("az.domain", server.baseUrl());
        // The system property and the static ApiUrl.DOMAIN both get the same base URL.
        ApiUrl.DOMAIN = server.baseUrl();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * A device's HTTP client percent-encodes what a URL may not hold (spaces, Arabic text, a stray %)
     * before it sends the request; the JVM's sends such a URL raw. The app relies on the device's
     * behaviour, so the tests give the JVM the same.
     */
    private static void sendUrlsAsADeviceDoes() throws IOException {
        // Created before the factory is installed, so it carries the JVM's own http handler. An
        // http URL built against it takes that handler, which keeps openConnection from calling
        // itself again.
        final URL plain = new URL("http://127.0.0.1/");
        try {
            // Only "http" gets the re-encoding handler; returning null leaves every other protocol
            // to the JVM's default.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(plain, canonical(url.toString())).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set once for the whole run
        }
    }

    private static String canonical(String url) {
        StringBuilder out = new StringBuilder();
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // A '%' is kept only when two hex digits follow, so an escape such as %20 passes
            // through while a stray one is escaped: "50%" ends as "50%25".
            boolean escape = b == '%' && (i + 2 >= bytes.length || Character.digit(bytes[i + 1], 16) < 0 || Character.digit(bytes[i + 2], 16) < 0);
            // Control bytes, space, bytes from 0x7f up (every byte of a non-ASCII character in
            // UTF-8) and the listed characters become %XX per byte; a space becomes %20, and an
            // Arabic alef becomes %D8%A7.
            if (escape || b <= ' ' || b >= 0x7f || "\"<>`{}|\\^".indexOf(b) >= 0) {
                out.append(String.format("%%%02X", b));
            } else {
                // Every remaining byte is printable ASCII, so the cast to char leaves it
                // unchanged.
                out.append((char) b);
            }
        }
        return out.toString();
    }

    /** What Login.setUserLogin and MainFunction keep after a passed login of that user, with that branch ("" for none). */
    protected void signIn(String company, String userId, String loc) {
        // one fails the test unless exactly one row matches, so an unknown company or user stops
        // the test here.
        Map<String, Object> user = one("SELECT * FROM users WHERE company = ? AND userid = ?", company, userId);
        Map<String, Object> firm = one("SELECT * FROM company WHERE code = ?", company);
        // The same token goes into the server's users row and into the preferences, so requests
        // that carry it match this user.
        String token = "token-" + userId;
        server.update("UPDATE users SET token = ? WHERE company = ? AND userid = ?", token, company, userId);
        SharedPreferences.Editor editor = context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("islogin", true).putBoolean("isEnglish", false)
                .putString("Token", token).putString("Company", company).putString("UserId", userId)
                .putString("UserNM", (String) user.get("usrnm"))
                .putString("Mobil", (String) user.get("mobil")).putString("Email", (String) user.get("email"))
                .putString("UserPhoto", (String) user.get("photo")).putInt("SECLVL", (Integer) user.get("seclvl"));
        for (String flag : SHOW_FLAGS) {
            editor.putBoolean(flag, (Boolean) firm.get(flag.toLowerCase()));
        }
        editor.putString("ClientLogo", (String) firm.get("clientlogo")).putString("CallNumber", (String) firm.get("callnumber"))
                .putString("LinkedUrl", (String) firm.get("linkedurl")).putString("FacebookUrl", (String) firm.get("facebookurl"))
                .putString("WebsiteUrl", (String) firm.get("websiteurl")).commit();
        // SetApiUrl stores the server's base URL, and SetLoc stores the branch code with a label
        // made of the code, "-", and the branch's Arabic name.
        MainFunction mainFunction = new MainFunction();
        mainFunction.SetApiUrl(context, server.baseUrl());
        if (!loc.isEmpty()) {
            mainFunction.SetLoc(context, loc, loc + "-" + one("SELECT loc_nm_ar FROM loc WHERE company = ? AND loc = ?", company, loc).get("loc_nm_ar"));
        }
    }

    protected Map<String, Object> one(String sql, Object... params) {
        List<Map<String, Object>> rows = server.query(sql, params);
        // Fails on zero rows or on several, showing the rows found.
        if (rows.size() != 1) fail("expected one row of " + sql + ", got " + rows);
        return rows.get(0);
    }

    /** Runs the main looper, while the app talks to the stand-in, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before the first check lets a condition that holds after pending main-thread
            // work return at once; the loop ends either by returning or by failing after 15
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The title of the latest dialog shown (SweetAlertDialog's), or null while none shows. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        if (dialog == null || !dialog.isShowing()) return null;
        // Looks up SweetAlertDialog's title view; a dialog without that view yields null.
        TextView title = dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        return title == null ? null : title.getText().toString();
    }

    /** Taps the text that opens a search spinner, searches for the name and picks the first match. */
    protected void pick(Activity screen, int textId, String name) {
        // The whole pick is retried while polling: while the search shows no match, the dialog is
        // dismissed, and the next attempt opens it again.
        waitUntil(() -> {
            screen.findViewById(textId).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
            ((EditText) content.getChildAt(0)).setText(name);
            // The casts rely on the dialog's content holding the search field first and the result
            // list second.
            ListView list = (ListView) content.getChildAt(1);
            if (list.getAdapter().getCount() == 0) {
                dialog.dismiss();
                return false;
            }
            // Clicks position 0, the first match, with no view and an id of 0.
            list.performItemClick(null, 0, 0);
            return true;
        });
    }

    protected void waitForDialog(String title) {
        // Compares the exact title, without the trimming ReceiptsTest's waitForWarning applies.
        waitUntil(() -> title.equals(dialogTitle()));
    }
}
