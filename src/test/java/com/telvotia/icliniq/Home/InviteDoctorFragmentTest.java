/*
 * Tests the invite-doctor sheet that HomeActivity shows, against a MockWebServer started by
 * ICliniqApi. Before each test, the server starts, Model's static base URL and user id are pointed
 * at it, and the activity is built so its fragment and dialog can be fetched by tag. The submit
 * helper fills the form, clicks submit and idles the main looper until the progress dialog closes.
 * Each test then checks the recorded invitations, the latest dialog, a toast or the next started
 * activity. The server is shut down after each test.
 */
package com.telvotia.icliniq.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvotia.icliniq.LoginActivity;
import com.telvotia.icliniq.Model.Model;
import com.telvotia.icliniq.R;
import com.telvotia.icliniq.server.ICliniqApi;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteDoctorFragmentTest {
    /**
     * Runs the mock server and keeps the invitation bodies it receives in its invitations list.
     */
    private final ICliniqApi api = new ICliniqApi();
    private MockWebServer server;
    private HomeActivity activity;
    private InviteDoctorFragment fragment;
    private Dialog sheet;

    @Before
    public void start() throws IOException {
        server = api.start();
        // Model fields are static, so they are set again before each activity is built.
        Model.base_url = "http://127.0.0.1:" + server.getPort() + "/";
        Model.id = "1001";
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeActivity must have added the fragment under this tag during setup, or the cast
        // yields null.
        fragment = (InviteDoctorFragment) activity.getFragmentManager().findFragmentByTag("invite_doctor");
        sheet = fragment.getDialog();
        // Runs work posted to the main looper, so the sheet is fully set up before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private void submit(String country, String mobile) throws InterruptedException {
        Spinner spinner = sheet.findViewById(R.id.spinner_ccode);
        // Selects the spinner entry equal to the label; with no match, the current selection
        // (India by default) stays.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(country)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.edt_mobno)).setText(mobile);
        ((EditText) sheet.findViewById(R.id.edt_docname)).setText("Dr. Rao");
        ((EditText) sheet.findViewById(R.id.edt_email)).setText("rao@example.com");
        sheet.findViewById(R.id.btn_submit).performClick();
        // If the request started, the latest dialog is the progress dialog; if it is still the
        // sheet (validation failed or no network), the loop ends at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 400 rounds of 10 ms (about four seconds), idling the looper each time so the
        // response callbacks run and close the progress dialog.
        for (int i = 0; i < 400 && progress != sheet && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithFontsAndCountries() {
        assertTrue(sheet.isShowing());
        // The bold and regular typefaces are distinct objects, and each is set on its own view.
        assertNotSame(fragment.font_reg, fragment.font_bold);
        assertSame(fragment.font_bold, ((TextView) sheet.findViewById(R.id.tv_appre1)).getTypeface());
        assertSame(fragment.font_reg, ((TextView) sheet.findViewById(R.id.tv_docname2)).getTypeface());
        Spinner spinner = sheet.findViewById(R.id.spinner_ccode);
        assertEquals("India (+91)", spinner.getSelectedItem());
        // cccode holds the digits of the selected code, 91 for the default India entry.
        assertEquals("91", fragment.cccode);
    }

    @Test
    public void emptyMobileNumberIsMandatory() throws Exception {
        submit("India (+91)", "");
        assertEquals("Mobile number is mandatory", ((EditText) sheet.findViewById(R.id.edt_mobno)).getError().toString());
        // Validation fails before any request reaches the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void sendsInvitation() throws Exception {
        submit("Germany (+49)", "15123456789");
        JSONObject sent = api.invitations.get(0);
        // The five fields are joined with spaces so one assertion checks them all; the country
        // code is sent without its plus sign, so "Germany (+49)" becomes 49.
        assertEquals("1001 49 15123456789 Dr. Rao rao@example.com", sent.getString("user_id") + " " + sent.getString("country_code_mobile")
                + " " + sent.getString("mobile") + " " + sent.getString("name") + " " + sent.getString("email"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Success..!", text(alert, me.drakeet.materialdialog.R.id.title));
        assertEquals("Your invitation has been sent to the doctor.", text(alert, me.drakeet.materialdialog.R.id.message));
        // The first analytics event logged starts with the success event name.
        assertTrue(FirebaseAnalytics.getInstance(activity).events.get(0).startsWith("invite_doctor_success"));
        // Confirming the success alert closes both it and the sheet, and the activity records
        // "closed".
        alert.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        assertFalse(alert.isShowing());
        assertFalse(sheet.isShowing());
        assertEquals("closed", activity.result);
    }

    @Test
    public void failedInvitation() throws Exception {
        // A number containing a dash ends in failure: nothing is recorded and the sheet stays
        // open.
        submit("India (+91)", "98765-43210");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Failed..!", text(alert, me.drakeet.materialdialog.R.id.title));
        assertTrue(api.invitations.isEmpty());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void unreachableServerShowsFailure() throws Exception {
        // With the server already down, the request cannot connect; the failure alert shows and no
        // progress dialog is left showing.
        server.shutdown();
        submit("India (+91)", "9876543210");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Failed..!", text(alert, me.drakeet.materialdialog.R.id.title));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void expiredTokenOpensLogin() throws Exception {
        // With a null user id, submitting starts LoginActivity and finishes the home activity.
        Model.id = null;
        submit("India (+91)", "9876543210");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, submitting shows a toast and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("India (+91)", "9876543210");
        assertEquals("Internet connection is not available, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void closeIconClosesSheet() {
        // The close icon dismisses the sheet and reports "closed" to the activity.
        sheet.findViewById(R.id.img_close).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("closed", activity.result);
    }
}
