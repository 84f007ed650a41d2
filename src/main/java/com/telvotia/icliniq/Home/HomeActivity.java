/*
 * Shows the invite-doctor sheet on a fresh start and keeps the last result the sheet hands back
 * through onResult.
 */
package com.telvotia.icliniq.Home;

import android.app.Activity;
import android.os.Bundle;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;

// The app's start: opens the invite-doctor sheet.
public class HomeActivity extends Activity implements AAH_FabulousFragment.Callbacks {
    Object result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the sheet itself,
        // so showing it again would stack a second one.
        if (savedInstanceState == null) {
            InviteDoctorFragment.newInstance().show(getFragmentManager(), "invite_doctor");
        }
    }

    @Override
    public void onResult(Object result) {
        this.result = result;
        System.out.println("InviteDoctor result------" + result);
    }
}
