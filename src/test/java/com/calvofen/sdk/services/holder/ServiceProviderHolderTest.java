/*
 * Checks that a ServiceProviderHolder built from a CalvofenHttp client and a REST interface hands
 * out that client's services. The rule is given no subscriber and serves only as the server whose
 * URL the client uses.
 */
package com.calvofen.sdk.services.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calvofen.CalvofenRule;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.network.endpoints.IRestApiVideo;
import com.calvofen.sdk.services.CalvofenHttp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProviderHolderTest {
    @Rule
    public final CalvofenRule rule = new CalvofenRule(null);

    @Test
    public void handsOutTheRestServiceOfItsClient() throws Exception {
        CalvofenHttp http = new CalvofenHttp(rule.url);
        ServiceProviderHolder<IRestApiOutConference> holder = new ServiceProviderHolder.Builder<IRestApiOutConference>()
                .setClient(http)
                .setService(IRestApiOutConference.class)
                .build();

        // The holder's service reaches the rule's server: opening a session returns the
        // participant name that was sent.
        assertEquals("Ada", holder.getService().openSession(new ParticipantInfo("ext-1", "Ada")).execute().body().getName());
        // Asking for another interface yields the very instance the client itself hands out.
        assertSame(http.get(IRestApiVideo.class), holder.getService(IRestApiVideo.class));
        // The DEFAULT holder yields no service.
        assertNull(ServiceProviderHolder.DEFAULT.getService());
    }
}
