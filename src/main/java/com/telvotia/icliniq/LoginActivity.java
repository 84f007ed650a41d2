package com.telvotia.icliniq;

import android.app.Activity;

// Opened when the server says the session's token is no longer valid.
public class LoginActivity extends Activity {
}
