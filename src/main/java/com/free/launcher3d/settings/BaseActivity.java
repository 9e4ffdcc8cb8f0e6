package com.free.launcher3d.settings;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the settings screens: an AppCompat activity, so they can put a Toolbar up as their
 * action bar.
 */
public class BaseActivity extends AppCompatActivity
{
}
