/*
 * Swaps in the home intent before the vendor resolver builds its chooser, then gives this activity
 * to the shared ResolverGuide, which takes over after the first layout.
 */
package com.selnotix.setdefault.resolver;

import android.os.Bundle;

import com.android.internal.app.MzResolverActivity;

public class MZResolverActivity extends MzResolverActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setIntent(ResolverGuide.homeIntent());
		
		super.onCreate(savedInstanceState);
		
		ResolverGuide resolverTips = ResolverGuide.getInstance();
		resolverTips.setActivity(this);
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(resolverTips);
	}

}
