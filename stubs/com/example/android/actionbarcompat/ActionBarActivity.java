/*
 * Stand-in for the ActionBarActivity of the Android SDK's ActionBarCompat sample, which no package
 * registry serves. It adds nothing to Activity: from SDK level 11 on the platform's own action bar
 * does the work that the sample back-ported.
 */
package com.example.android.actionbarcompat;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
