/*
 * Compile-only stand-in for LG's chooser activity com.android.internal.app.ResolverActivityEx, a class of that
 * vendor's ROM that no SDK has. com.selnotix.setdefault.resolver.LGResolverActivity extends it;
 * on the vendor's device the ROM's own class is used. This stand-in is a plain Activity and
 * holds nothing of the vendor's chooser. Keep it out of the packaged app: DefaultLauncherResolver
 * detects the vendor by loading this class name.
 */
package com.android.internal.app;

import android.app.Activity;

public class ResolverActivityEx extends Activity {
}
