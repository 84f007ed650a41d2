package com.telvotia.icliniq.Model;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Model {
    // fonts shipped in src/main/assets
    public static String font_name = "fonts/DejaVuSans.ttf";
    public static String font_name_bold = "fonts/DejaVuSans-Bold.ttf";
    // the signed-in user's id
    public static String id;
    public static FirebaseAnalytics mFirebaseAnalytics;
    // the iCliniq API's base address (a setting: a run points it at its server)
    public static String base_url = "http://127.0.0.1:8080/";
}
