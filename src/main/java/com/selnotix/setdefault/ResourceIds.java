/*
 * Collects the launcher's generated R resource ids into constants grouped by kind: dimensions,
 * drawables, view ids, layouts and strings. Code in this package names resources through these
 * nested classes instead of the app's R class.
 */
package com.selnotix.setdefault;

import com.free.launcher3d.R;

/**
 * Each field holds the id of the R entry with the same name, so a renamed resource only needs
 * updating here.
 */
public final class ResourceIds {
	public static final class DimenIds {
		public static final int activity_horizontal_margin = R.dimen.activity_horizontal_margin;

		public static final int resolver_guide_board = R.dimen.resolver_guide_board;
		public static final int resolver_guide_header = R.dimen.resolver_guide_header;
		public static final int resolver_guide_height = R.dimen.resolver_guide_height;
	}
	
	public static final class DrawableIds {
		public static final int light_blue_background = R.drawable.light_blue_background;
		public static final int resolver_guide_bg = R.drawable.resolver_guide_bg;
		public static final int resolver_guide_top_bg = R.drawable.resolver_guide_top_bg;
		
		/**
		 * The three numbered step drawables share their numbering with the step strings in
		 * StringIds.
		 */
		public static final int resolver_guide_step1 = R.drawable.resolver_guide_step1;
		public static final int resolver_guide_step2 = R.drawable.resolver_guide_step2;
		public static final int resolver_guide_step3 = R.drawable.resolver_guide_step3;
	}

	public static final class ViewIds {
		public static final int title = R.id.title;
		public static final int first = R.id.first;
		public static final int second = R.id.second;
	}

	public static final class LayoutIds {
		public static final int resolver_guide_tips_step = R.layout.resolver_guide_tips_step;
		public static final int resolver_guide_tips_top = R.layout.resolver_guide_tips_top;
	}

	/**
	 * Guide texts: a home text, a change text, three numbered steps and an always label, plus the
	 * app name.
	 */
	public static final class StringIds {
		public static final int app_name = R.string.app_name;
		
		public static final int resolver_guide_change = R.string.resolver_guide_change;
		
		public static final int resolver_guide_home = R.string.resolver_guide_home;
		public static final int resolver_guide_step1 = R.string.resolver_guide_step1;
		public static final int resolver_guide_step2 = R.string.resolver_guide_step2;
		public static final int resolver_guide_step3 = R.string.resolver_guide_step3;
		
		public static final int resolver_guide_always = R.string.resolver_guide_always;
	}

}
