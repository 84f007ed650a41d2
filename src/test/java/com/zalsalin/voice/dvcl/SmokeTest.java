package com.zalsalin.voice.dvcl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        assertEquals("iCliniq", RuntimeEnvironment.getApplication().getString(com.telvotia.icliniq.R.string.app_name));
        assertEquals("none", OpenSlesSupport.routeToString(0));
    }
}
