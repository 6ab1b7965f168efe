/*
 * Drives the account screens through their views. Each test fills EditTexts by id and clicks the
 * action button. Because results appear only after the click returns, the test then polls with
 * waitUntil or waitForDialog until the database row changes or a dialog appears. Outcomes are
 * checked through field errors, dialog titles, and queries on the users table.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Change password, forgot password, device registration, About and About the app. */
public class AccountScreensTest extends StandInTest {

    /**
     * The cast throws ClassCastException if the id does not belong to an EditText.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordStoresTheNewOneWhenTheOldMatches() {
        signIn("VALCO", "admin", "1");
        Activity screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // "1234" is the admin password these tests expect before any change. The refusal test
        // checks that it is still "1234" afterwards.
        type(screen, R.id.OldPassword, "1234");
        type(screen, R.id.NewPassword, "98&76");
        type(screen, R.id.RepeatPassword, "98&76");
        screen.findViewById(R.id.save).performClick();
        // The new password counts as saved only once the users row shows it; the dialog that
        // follows confirms the save.
        waitUntil(() -> "98&76".equals(one("SELECT password FROM users WHERE userid = 'admin'").get("password")));
        waitUntil(() -> dialogTitle() != null);
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatch() {
        signIn("VALCO", "admin", "1");
        Activity screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(screen, R.id.OldPassword, "1234");
        type(screen, R.id.NewPassword, "9876");
        type(screen, R.id.RepeatPassword, "9875");
        screen.findViewById(R.id.save).performClick();
        // A mismatch between the new and repeated password is caught on the screen itself. The
        // error is already set when performClick returns, so no wait is needed.
        assertEquals(screen.getString(R.string.password_mismatch), ((EditText) screen.findViewById(R.id.RepeatPassword)).getError());
        // The second attempt has matching new passwords but a wrong old one, so it must end in a
        // dialog with the stored password left unchanged.
        type(screen, R.id.OldPassword, "0000");
        type(screen, R.id.RepeatPassword, "9876");
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> dialogTitle() != null);
        assertEquals("1234", one("SELECT password FROM users WHERE userid = 'admin'").get("password"));
    }

    @Test
    public void forgotPasswordAsksTheCompanyServerAndAnUnknownCompanyIsTold() {
        Activity screen = Robolectric.buildActivity(ForgetPass.class).setup().get();
        type(screen, R.id.CompnayName, "NOSUCH");
        type(screen, R.id.UsrID, "admin");
        screen.findViewById(R.id.send).performClick();
        // ShadowDialog.reset on the next line clears this dialog, so the later wait cannot succeed
        // on the old one.
        waitForDialog("الشركة غيرة موجودة");
        ShadowDialog.reset();
        type(screen, R.id.CompnayName, "VALCO");
        screen.findViewById(R.id.send).performClick();
        // A title containing "@" means the server answered with an email address for the known
        // company.
        waitUntil(() -> dialogTitle() != null && dialogTitle().contains("@"));
    }

    @Test
    public void registeringThisDeviceIsRefusedByTheLicenceServer() {
        Activity screen = Robolectric.buildActivity(Registration.class).setup().get();
        type(screen, R.id.CompnayName, "VALCO");
        screen.findViewById(R.id.register).performClick();
        // An empty user id is refused with a field error before any request is sent.
        assertNotNull(((EditText) screen.findViewById(R.id.UsrID)).getError());
        type(screen, R.id.UsrID, "newuser");
        screen.findViewById(R.id.register).performClick();
        waitUntil(() -> dialogTitle() != null && !dialogTitle().isEmpty());
        // The refused registration must leave no users row behind.
        assertTrue(server.query("SELECT * FROM users WHERE userid = 'newuser'").isEmpty());
    }

    @Test
    public void aboutShowsTheCompanyValuesLoginKeptAndAboutAppTheVersion() {
        signIn("VALCO", "admin", "1");
        Activity about = Robolectric.buildActivity(About.class).setup().get();
        TextView website = about.findViewById(R.id.WebsiteUrl);
        // This website value and the phone number below are the company values kept from the
        // sign-in.
        assertEquals("https://www.valco.example", website.getText().toString());
        website.performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        about.findViewById(R.id.CallNumber).performClick();
        assertEquals("tel:0112345678", shadowOf(about).getNextStartedActivity().getData().toString());
        Activity app = Robolectric.buildActivity(AboutApp.class).setup().get();
        assertTrue(((TextView) app.findViewById(R.id.Vcode)).getText().toString().endsWith("6.8"));
        // AboutApp only shows the version; opening it starts no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
