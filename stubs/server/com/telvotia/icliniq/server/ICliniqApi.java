// Stand-in for the iCliniq API (not to be had here): an in-process HTTP server on 127.0.0.1 (okhttp's
// mockwebserver) serving POST Invite_doc. Every answer is worked out from the request: token_status "0" without
// a signed-in user id; status "1" (the invitation kept) for a mobile number of digits with a known country
// calling code; status "0" otherwise.
package com.telvotia.icliniq.server;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class ICliniqApi extends Dispatcher {
    /** The invitations accepted, as sent. */
    public final List<JSONObject> invitations = new CopyOnWriteArrayList<>();

    /** Starts a server on 127.0.0.1 at a free port answering with this API. */
    public MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !"/Invite_doc".equals(request.getPath())) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            JSONObject invitation = new JSONObject(request.getBody().readUtf8());
            JSONObject answer = new JSONObject();
            if (invitation.optString("user_id").isEmpty()) {
                answer.put("token_status", "0");
            } else if (invitation.optString("mobile").matches("[0-9]+") && knownCode(invitation.optString("country_code_mobile"))) {
                invitations.add(invitation);
                answer.put("status", "1");
            } else {
                answer.put("status", "0");
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private static boolean knownCode(String code) {
        if (!code.matches("[0-9]{1,3}")) {
            return false;
        }
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(code));
        return region.matches("[A-Z]{2}") && !"ZZ".equals(region);
    }
}
