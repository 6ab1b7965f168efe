/*
 * Drives the Login screen by filling company, user and password and tapping the button. Empty
 * fields get field errors, while an unknown company or a wrong password comes back as a dialog. A
 * correct password goes on to the licence check, whose refusal dialog ends the attempt.
 * licenceMessage lets a test wait for that refusal while passing over any other dialog. Saved
 * logins appear in a grid whose rows sign in with a tap and are deleted with remove, and two links
 * open the forgotten-password and device-registration screens.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Items.Password;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Login with its fields, the maker's licence check that refuses, and the saved logins' grid. */
public class LoginTest extends StandInTest {
    /**
     * Part of the dialog title that marks the licence refusal.
     */
    private final String refusal = "هذا الجهاز غير مرخص";

    private Login open() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Sets all three fields before each tap, so repeated calls on one screen replace whatever the
     * earlier attempt left.
     */
    private void logIn(Activity login, String company, String user, String password) {
        ((EditText) login.findViewById(R.id.CompnayName)).setText(company);
        ((EditText) login.findViewById(R.id.UsrID)).setText(user);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.LoginBtn).performClick();
    }

    /**
     * Returns the title only when it contains the refusal text, so a wait on it keeps polling
     * through other dialogs.
     */
    private String licenceMessage() {
        return dialogTitle() != null && dialogTitle().contains(refusal) ? dialogTitle() : null;
    }

    @Test
    public void emptyFieldsAreRefusedWithTheirErrors() {
        Login login = open();
        logIn(login, "", "", "");
        assertEquals(login.getString(R.string.reqCompany), ((EditText) login.findViewById(R.id.CompnayName)).getError());
        assertEquals(login.getString(R.string.reqUserId), ((EditText) login.findViewById(R.id.UsrID)).getError());
        // The password error is checked on a second attempt, this time with company and user
        // filled in.
        logIn(login, "VALCO", "admin", "");
        assertEquals(login.getString(R.string.reqPassword), ((EditText) login.findViewById(R.id.Password)).getError());
    }

    @Test
    public void anUnknownCompanyAndAWrongPasswordAreTold() {
        Login login = open();
        logIn(login, "NOSUCH", "admin", "1234");
        waitForDialog("الشركة غيرة موجودة");
        logIn(login, "VALCO", "admin", "9999");
        waitForDialog(login.getString(R.string.InVailedPassword));
    }

    @Test
    public void aRightPasswordIsSavedAndTheLicenceServerEndsTheLogin() throws JSONException {
        // The password contains '&'; reaching the licence check with it shows it arrived at the
        // server unaltered.
        server.update("UPDATE users SET password = '12&34' WHERE company = 'VALCO' AND userid = 'admin'");
        Login login = open();
        ((CheckBox) login.findViewById(R.id.SavePassword)).setChecked(true);
        logIn(login, "VALCO", "admin", "12&34");
        waitUntil(() -> licenceMessage() != null);
        // A login that passes the password check saves the server's base URL as the app's API URL.
        assertEquals(server.baseUrl(), new MainFunction().GetCurrntApiUrl(context));
        ArrayList<Password> saved = new MainFunction().GetPasswordData(context);
        assertEquals("admin", saved.get(0).GetUserId());
        // The refusal leaves the user logged out and starts no next screen.
        assertFalse(Login.getIsLogin(context));
        assertNull(shadowOf(login).getNextStartedActivity());
        open();
        // Reopening Login leaves no Password key in the userLogin preferences.
        assertFalse(context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).contains("Password"));
    }

    @Test
    public void aSavedLoginSignsInWithATapAndRemoveDeletesIt() throws JSONException {
        ArrayList<Password> list = new ArrayList<>();
        list.add(new Password("admin", "1234", "WARA", ""));
        list.add(new Password("admin", "1234", "VALCO", ""));
        // Two saved logins for the same user in different companies, with the first passed as the
        // current one.
        new MainFunction().SavePasswordData(context, list, list.get(0));
        Login login = open();
        assertEquals(View.VISIBLE, login.findViewById(R.id.LayoutSavePassword).getVisibility());
        RecyclerView grid = login.findViewById(R.id.PasswordRecycleview);
        // A RecyclerView creates its row views only on measure and layout, so both are run by hand
        // before rows are read.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        // The second row holds the second saved login; tapping its photo signs in with its stored
        // details.
        View row = grid.getChildAt(1);
        row.findViewById(R.id.UserPhoto).performClick();
        waitUntil(() -> licenceMessage() != null);
        row.findViewById(R.id.remove).performClick();
        // Removing the second row leaves only the first company's login.
        assertEquals("WARA", new MainFunction().GetPasswordData(context).get(0).GetCompany());
        // Removal changes the rows, so layout runs again before the remaining row is read.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        grid.getChildAt(0).findViewById(R.id.remove).performClick();
        assertTrue(new MainFunction().GetPasswordData(context).isEmpty());
        // Removing the last saved login makes the screen start Login again.
        assertEquals(Login.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // With nothing saved, the saved-logins block is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.LayoutSavePassword).getVisibility());
    }

    @Test
    public void forgotPasswordAndNewDeviceOpenTheirScreens() {
        Login login = open();
        login.findViewById(R.id.forget_psw).performClick();
        assertEquals(ForgetPass.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.NewDevice).performClick();
        assertEquals(Registration.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
