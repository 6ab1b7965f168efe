/*
 * Builds the start activity under Robolectric with the connectivity shadow set either way, and
 * checks where it leads. Offline, it shows the version and a toast and starts nothing. Once the
 * network is back, a click on re starts Login. For a signed-in user, the language picked in
 * AppSettings is stored, and the next start opens MainActivity under that locale, first en and
 * then ar.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** The launcher screen, and the language that AppSettings stores and start applies. */
public class StartTest extends StandInTest {
    /**
     * network() sets the active network on this manager's shadow, so each test picks online or
     * offline before it builds start.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void network(boolean connected) {
        // false clears the active network to null, and true installs a connected Wi-Fi
        // NetworkInfo.
        shadowOf(connectivity).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void withoutANetworkItSaysSoAndReChecksOnRe() {
        network(false);
        start screen = Robolectric.buildActivity(start.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.Vcode)).getText().toString().endsWith("6.8"));
        assertEquals("تأكد من إتصالك بالإنترنت", ShadowToast.getTextOfLatestToast());
        // Runs a second of delayed main-looper work, so a start scheduled after a delay would
        // already be recorded and the null check below means something.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(screen).getNextStartedActivity());
        network(true);
        screen.findViewById(R.id.re).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageChosenInSettingsIsAppliedAtTheNextStartOfASignedInUser() {
        signIn("VALCO", "admin", "1");
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        settings.findViewById(R.id.english).performClick();
        assertTrue(AppSettings.getUserLanguage(context));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        network(true);
        start screen = Robolectric.buildActivity(start.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("en", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Version  6.8", ((TextView) Robolectric.buildActivity(AboutApp.class).setup().get().findViewById(R.id.Vcode)).getText().toString());
        ((RadioButton) settings.findViewById(R.id.arabic)).performClick();
        assertEquals("ar", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        screen = Robolectric.buildActivity(start.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("ar", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
