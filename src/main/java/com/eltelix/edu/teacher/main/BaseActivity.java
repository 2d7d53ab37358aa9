/*
 * Empty subclass of the platform Activity that adds no behaviour.
 */
package com.eltelix.edu.teacher.main;

import android.app.Activity;

public class BaseActivity extends Activity {
}
