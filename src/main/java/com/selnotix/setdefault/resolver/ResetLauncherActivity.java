package com.selnotix.setdefault.resolver;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. DefaultLauncherResolver.refreshHomeResolution
 * enables it for a moment so the system sees the set of home apps change and forgets the chosen
 * default. Should it ever be started, it closes at once.
 */
public class ResetLauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
