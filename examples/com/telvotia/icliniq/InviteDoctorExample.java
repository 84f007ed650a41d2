/*
 * Runs the invite-a-doctor flow under Robolectric. It starts the ICliniqApi mock server and points
 * Model's static base_url and id at it before HomeActivity is built. It then fills the invite
 * dialog the activity shows, submits it, waits for the progress dialog to close and prints the
 * resulting alert and the invitations the server kept.
 */
package com.telvotia.icliniq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvotia.icliniq.Home.HomeActivity;
import com.telvotia.icliniq.Model.Model;
import com.telvotia.icliniq.server.ICliniqApi;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the iCliniq API stand-in, opens the app's start activity and sends one invitation to a doctor. */
@RunWith(RobolectricTestRunner.class)
public class InviteDoctorExample {
    @Test
    public void inviteDoctor() throws Exception {
        ICliniqApi api = new ICliniqApi();
        MockWebServer server = api.start();
        // The base URL ends with a slash, and its port comes from the server just started.
        Model.base_url = "http://127.0.0.1:" + server.getPort() + "/";
        Model.id = "1001";
        System.out.println("iCliniq API stand-in at " + Model.base_url + ", signed-in user " + Model.id);

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Right after setup, the latest dialog is taken to be the invite sheet the activity
        // opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        Spinner spinner = sheet.findViewById(R.id.spinner_ccode);
        // Selects the third country code; idling the main looper afterwards lets the selection
        // callbacks run before the fields are filled.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.edt_mobno)).setText("7700900123");
        ((EditText) sheet.findViewById(R.id.edt_docname)).setText("Dr. Jane Smith");
        ((EditText) sheet.findViewById(R.id.edt_email)).setText("jane.smith@example.org");
        System.out.println("Invite doctor: " + spinner.getSelectedItem() + " 7700900123, Dr. Jane Smith, jane.smith@example.org");
        sheet.findViewById(R.id.btn_submit).performClick();

        // After the click, the latest dialog is the progress dialog; the loop runs the looper for
        // up to 500 rounds of 10 ms until that dialog hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once progress hides, the newest dialog is the alert whose title and message views are
        // read.
        Dialog alert = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) alert.findViewById(me.drakeet.materialdialog.R.id.title)).getText()
                + " " + ((TextView) alert.findViewById(me.drakeet.materialdialog.R.id.message)).getText());
        System.out.println("Invitations kept by the server: " + api.invitations);
        server.shutdown();
    }
}
