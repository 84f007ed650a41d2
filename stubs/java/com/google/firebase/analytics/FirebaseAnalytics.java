// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, served only by Google's own
// Maven repository): getInstance and logEvent; each event is printed and kept in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** The events logged, each as "name params". */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Firebase sends events on; this stub only keeps and prints them.
     */
    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        events.add(event);
        System.out.println("FirebaseAnalytics event: " + event);
    }
}
