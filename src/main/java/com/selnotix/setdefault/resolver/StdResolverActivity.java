/*
 * On releases before Jelly Bean, uses the Holo alert dialog theme if defined. The activity
 * registers with the guide before setIntent, because buildSuperIntent reads this activity's
 * superclass, and the layout listener is added after super.onCreate.
 */
package com.selnotix.setdefault.resolver;

import android.os.Build;
import android.os.Bundle;

import com.android.internal.app.ResolverActivity;

public class StdResolverActivity extends ResolverActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			int holo = getResources().getIdentifier("Theme.Holo.Dialog.Alert", "style", "android");
			if (holo > 0)
				setTheme(holo);
		}
		// Must come before buildSuperIntent, which reads the stored activity.
		ResolverGuide resolverTips = ResolverGuide.getInstance();
		resolverTips.setActivity(this);

		this.setIntent(resolverTips.buildSuperIntent());

		super.onCreate(savedInstanceState);

		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(resolverTips);
	}

}
