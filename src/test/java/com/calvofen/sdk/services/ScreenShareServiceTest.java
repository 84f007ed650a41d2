/*
 * Exercises the SDK's screen-share service under Robolectric. The JUnit rule joins a conference
 * and registers this test as an event subscriber, so the subscriber method can count each
 * permission-request event the service posts. One test drives the permission flow through an
 * activity result. The other calls start, stop and toggle directly. Promise results are read
 * through the rule's settle helper, and work that completes on another thread is awaited by
 * polling the service's log tag.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.screenshare.RequestScreenSharePermissionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareServiceTest {
    /**
     * Request code the started permission activity must carry; the onActivityResult calls pass the
     * same code back.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x2A0;

    @Rule
    public final CalvofenRule rule = new CalvofenRule(this);

    /**
     * A thread-safe list, so the subscriber can add events from the posting thread while the test
     * thread reads them.
     */
    private final List<Object> requests = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(RequestScreenSharePermissionEvent event) {
        requests.add(event);
    }

    @Test
    public void asksThePermissionAndStartsOnceWithTheGrantedData() throws Exception {
        rule.join("conf-1");
        ScreenShareService screenShare = CalvofenSDK.screenShare();
        ConferenceInformation information = CalvofenSDK.conference().getCurrentConference();
        // The start request only posts a permission-request event, and exactly one must arrive.
        screenShare.sendRequestStartScreenShare();
        assertEquals(1, requests.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission request returns true and starts an activity for result, which the shadow
        // exposes for checking.
        assertTrue(screenShare.sendUserPermissionRequest(activity));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(REQUEST_SCREEN_CAPTURE, request.requestCode);

        // The flag is forced on first so the cancelled result below can be seen clearing it.
        information.setScreenShareOn(true);
        // A cancelled result with null data is refused and turns sharing off; an OK result with an
        // intent is accepted.
        assertFalse(screenShare.onActivityResult(REQUEST_SCREEN_CAPTURE, Activity.RESULT_CANCELED, null));
        assertFalse(information.isScreenShareOn());
        assertTrue(screenShare.onActivityResult(REQUEST_SCREEN_CAPTURE, Activity.RESULT_OK, new Intent()));

        // The first consume uses the granted data and turns sharing on; after the stop, a second
        // consume leaves it off, so the grant is used only once.
        screenShare.consumeRightsToScreenShare();
        assertTrue(information.isScreenShareOn());
        // The start completes asynchronously, so its log line is awaited before stopping.
        awaitLog("onCall: starting screen share");
        assertEquals(true, settle(screenShare.stopScreenShare()));
        screenShare.consumeRightsToScreenShare();
        assertFalse(information.isScreenShareOn());
    }

    @Test
    public void startsStopsAndTogglesTheScreenShare() throws Exception {
        ScreenShareService screenShare = CalvofenSDK.screenShare();
        // Before any join, start rejects with NotInConferenceException, which settle returns in
        // place of a value.
        assertTrue(settle(screenShare.startScreenShare(new Intent())) instanceof NotInConferenceException);
        rule.join("conf-1");
        ConferenceInformation information = CalvofenSDK.conference().getCurrentConference();

        // setScreenSizeInformation returns the service itself, so the start call chains onto it.
        assertEquals(true, settle(screenShare.setScreenSizeInformation(new Point(1280, 720)).startScreenShare(new Intent())));
        assertTrue(information.isScreenShareOn());
        assertEquals(true, settle(screenShare.stopScreenShare()));
        assertFalse(information.isScreenShareOn());

        // With sharing off, toggle asks for permission again, shown by a single request event,
        // rather than starting.
        screenShare.toggleScreenShare();
        assertEquals(1, requests.size());
        settle(screenShare.startScreenShare(new Intent()));
        // With sharing on, toggle stops it at once; the success is logged later on another thread.
        screenShare.toggleScreenShare();
        assertFalse(information.isScreenShareOn());
        awaitLog("onSuccess: toggleScreenShare true");

        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(new Point(metrics.widthPixels, metrics.heightPixels), screenShare.getScreenSize(RuntimeEnvironment.getApplication()));
        // Scaling to height 360 keeps the ratio: 1280 * 360 / 720 = 640.
        assertEquals(new Point(640, 360), screenShare.getScreenSizeScaled(new Point(1280, 720), 360));
    }

    /** Waits for the service to log that its call came back. */
    private static void awaitLog(String message) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about ten seconds). Each pass rescans every item of
        // the tag, so a message logged before the call also matches.
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenShareService")) {
                if (message.equals(item.msg)) return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not logged: " + message);
    }
}
