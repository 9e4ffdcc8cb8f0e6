/*
 * Compile-only stand-in for Gionee's (Amigo) chooser activity com.amigo.internal.app.AmigoResolverActivity, a class of that
 * vendor's ROM that no SDK has. com.selnotix.setdefault.resolver.GineeResolverActivity extends it;
 * on the vendor's device the ROM's own class is used. This stand-in is a plain Activity and
 * holds nothing of the vendor's chooser. Keep it out of the packaged app: DefaultLauncherResolver
 * detects the vendor by loading this class name.
 */
package com.amigo.internal.app;

import android.app.Activity;

public class AmigoResolverActivity extends Activity {
}
