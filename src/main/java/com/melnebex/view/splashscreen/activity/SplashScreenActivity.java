/*
 * Declares an Activity subclass with nothing beyond what Activity provides.
 */
package com.melnebex.view.splashscreen.activity;

import android.app.Activity;

public class SplashScreenActivity extends Activity {
}
