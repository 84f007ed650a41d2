/*
 * Tests the conference subscribe and unsubscribe calls, and their call-start variants, against the
 * rule's server. SubscribeConferenceErrorEvent messages are collected by the subscriber method.
 * This lets the second test check both the rejected promise and the error text that was posted.
 */
package com.calvofen.sdk.services.conference.promises;

import static com.calvofen.CalvofenRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.error.SubscribeConferenceErrorEvent;
import com.calvofen.sdk.services.ConferenceService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class SubscribePromiseablesTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(this);

    private final List<String> errors = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(SubscribeConferenceErrorEvent event) {
        errors.add(event.message);
    }

    @Test
    public void subscribesToTheConferenceAndItsCallStart() throws Exception {
        rule.join("conf-1");
        ConferenceService conference = CalvofenSDK.conference();

        // Subscribes to the conference, then to its call, then undoes both in reverse order; each
        // call resolves true.
        assertEquals(true, settle(conference.subscribe("conf-1")));
        assertEquals(true, settle(conference.subscribeForCall("conf-1")));
        assertEquals(true, settle(conference.unSubscribeFromCall("conf-1")));
        assertEquals(true, settle(conference.unSubscribe("conf-1")));
    }

    @Test
    public void aServerErrorPostsSubscribeConferenceErrorEventAndRejects() throws Exception {
        rule.join("conf-1");
        ConferenceService conference = CalvofenSDK.conference();

        // An unknown conference gets a 404; the rejection is a retrofit HttpException, and its
        // message is also posted as the error event.
        assertEquals(404, ((HttpException) settle(conference.subscribe("unknown"))).code());
        // Exactly one message is expected at this point, from the subscribe above.
        assertEquals(List.of("HTTP 404 Client Error"), errors);
        assertTrue(settle(conference.subscribeForCall("unknown")) instanceof HttpException);
        // For unSubscribe, the only requirement is that it rejects with some Exception.
        assertTrue(settle(conference.unSubscribe("unknown")) instanceof Exception);
    }
}
