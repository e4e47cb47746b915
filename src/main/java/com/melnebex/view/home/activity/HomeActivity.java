/*
 * Declares an Activity subclass that adds no code of its own.
 */
package com.melnebex.view.home.activity;

import android.app.Activity;

public class HomeActivity extends Activity {
}
