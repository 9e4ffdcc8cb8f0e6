/*
 * Overlays step-by-step hints on a home-app chooser so the user can pick this app and make the
 * choice permanent. A resolver activity registers the singleton as a layout listener. On its first
 * layout the listener hides that window, relaunches the system resolver class the activity
 * extends, finds the "always" control, this app's list entry and an allow button, and places up to
 * three numbered bubbles over them. showChangeGuide and showHomeGuide instead add a two-line
 * banner at the top. Each path hands the handler to TopActivityWatcher, and MSG_DISMISS_GUIDE
 * removes every overlay; context must be set before any show call.
 */
package com.selnotix.setdefault.resolver;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.setdefault.DefaultLauncherResolver;
import com.selnotix.setdefault.ResourceIds;
import com.selnotix.setdefault.TopActivityWatcher;
import com.selnotix.setdefault.window.WindowHelper;

public class ResolverGuide implements ViewTreeObserver.OnGlobalLayoutListener {
	// View ids (name, package) of the "always" option on the various resolver implementations
	private static final String[][] allowAlwaysIds = new String[][] { { "oppo_resolver_checkbox_option", "oppo" },
			{ "always_option", "android.miui" },
			{ "alwaysUse", "android" },
			{ "alwaysUseText", "com.lge" },
			{ "amigo_button_always", "amigo" },
			{ "button_always", "android" },
			{ "mz_alwaysUse", "flyme" },
			{ "mz_alwaysUse", "android" },
			{ "nubia_button_always", "nubia" },
			{ "romui_v2_button_always", "lenovo" },
			{ "v5_always_option", "miui" },
	};

	/**
	 * (id name, package) pairs for an explicit allow button; showAllow keeps the first pair that
	 * resolves and is found in the view tree, so the com.lge id wins over the android one.
	 */
	private static final String[][] allowIds = new String[][] { { "allow_button", "com.lge" },
			{ "allow_button", "android" },
	};

	/**
	 * Created lazily without locking; all resolver activities share this one object, so activity,
	 * tips and guideViews carry over between them.
	 */
	private static ResolverGuide instance;

	private Context context = null;
	private Activity activity = null;

	/**
	 * Slot 0 holds a checkbox "always" option, 1 this app's list entry, 2 a non-checkbox "always"
	 * button, 3 the allow button; empty slots are skipped when bubbles are numbered.
	 */
	private TipTarget[] tips = new TipTarget[4];
	/**
	 * Overlay windows currently added; slot 0 also holds the top banner from showGuideTips, and
	 * the dismiss message removes whatever is here.
	 */
	private View[] guideViews = new View[3];

	public static ResolverGuide getInstance() {
		if (instance == null)
			instance = new ResolverGuide();
		return instance;
	}
	

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Show single step tips overlay
	 */
	public void showStepTips(View view) {
		// Searches for this app's own entry only while it is not yet the default launcher, so slot
		// 1 stays empty otherwise.
		if(!DefaultLauncherResolver.isDefaultLauncher(context)) {
			highlightStepTarget(view, view.getResources().getString(ResourceIds.StringIds.app_name));
		}
		showDefault(view);
		showAllow(view);
		// Steps are numbered in slot order and capped at three: with slots 1 and 2 filled, the app
		// entry is step 0 and the button step 1; with all four filled, the allow button gets no
		// bubble.
		int step = 0;
		for (int i = 0; i < tips.length; i++) {
			if (tips[i] != null && step < guideViews.length)
				showStepGuide(tips[i].view, tips[i].label, step++);
		}
		// The watched component is the system resolver class this activity extends, the same one
		// onGlobalLayout relaunched.
		startSettingsActivity("android", activity.getClass().getSuperclass().getName());
	}

	/**
	 * Show single guide bubble
	 */
	public void showChangeGuide() {
		showGuideTips(ResourceIds.StringIds.app_name, ResourceIds.StringIds.resolver_guide_change);
		startSettingsActivity("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
	}

	public void showHomeGuide() {
		
		showGuideTips(ResourceIds.StringIds.app_name, ResourceIds.StringIds.resolver_guide_home);
		startSettingsActivity("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showGuideTips(int label, int description) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(ResourceIds.LayoutIds.resolver_guide_tips_top, null);

		Resources rs = context.getResources();
		TextView firstTip = (TextView) view.findViewById(ResourceIds.ViewIds.first);
		firstTip.setText(rs.getString(ResourceIds.StringIds.resolver_guide_step1, rs.getString(label)));

		TextView secondTip = (TextView) view.findViewById(ResourceIds.ViewIds.second);
		secondTip.setText(description);

		guideViews[0] = view;

		view.findViewById(ResourceIds.ViewIds.first).setAlpha(0.0f);
		view.findViewById(ResourceIds.ViewIds.second).setAlpha(0.0f);
		int height = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.resolver_guide_height);
		// Full width, with a fixed height from the dimension resource.
		WindowHelper.addView(wm, view, WindowManager.LayoutParams.MATCH_PARENT, height);

		animateFadeIn(view.findViewById(ResourceIds.ViewIds.first), 0);
		animateFadeIn(view.findViewById(ResourceIds.ViewIds.second), 1);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateFadeIn(View view, int index) {
		ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		// Index 0 starts at once and index 1 after 700 ms, so the second line begins just as the
		// first finishes.
		animatorAlpha.setStartDelay(index * 700);
		animatorAlpha.setDuration(700);
		animatorAlpha.start();
	}

	/**
	 * A view to highlight plus the label put into its step text; the one-argument constructor uses
	 * the view's own text, or "" if it is not a TextView.
	 */
	private class TipTarget {
		View view = null;
		CharSequence label = null;
		
		public TipTarget(View view, String label) {
			this.view = view;
			this.label = label;
		}

		public TipTarget(View view) {
			this(view, getViewText(view));
		}
	}

	/**
	 * Tries each id pair in order, falling back to the android button2 when the id exists but its
	 * view is absent. A checkbox match fills slot 0 and any other view fills slot 2, so later
	 * matches overwrite earlier ones in the same slot.
	 */
	private void showDefault(View view) {
		Resources rs = this.context.getResources();

		for (int j = 0; j < allowAlwaysIds.length; j++) {
			// getIdentifier returns 0 for a name this build does not define, so id > 0 keeps only
			// ids that exist on the device.
			int id = rs.getIdentifier(allowAlwaysIds[j][0], "id", allowAlwaysIds[j][1]);
			if (id > 0) {
				View target = view.findViewById(id);
				if (target == null)
					target = view.findViewById(context.getResources().getIdentifier("button2", "id", "android"));

				if (target != null) {
					// A checked box ends the whole scan without recording it; slots already set by
					// earlier pairs stay.
					if (target instanceof CheckBox && ((CheckBox) target).isChecked())
						break;
					TipTarget tip = new TipTarget(target);
					if (target instanceof CheckBox) {
						tips[0] = tip;
					} else {
						tips[2] = tip;
					}
					// On builds that define the com.lge id, a button's parent is highlighted
					// instead, while the label stays the button's own text.
					if (rs.getIdentifier("alwaysUseText", "id", "com.lge") > 0 && !(target instanceof CheckBox)) {
						tip.view = (View) target.getParent();
					}
				}
			}
		}
	}

	private String getViewText(View view) {
		String text = "";
		if (view instanceof TextView)
			text = ((TextView) view).getText().toString();
		return text;
	}

	/**
	 * Only the first resolvable id with a view present is used, because of the break.
	 */
	private void showAllow(View view) {
		Resources rs = this.context.getResources();

		for (int j = 0; j < allowIds.length; j++) {
			int id = rs.getIdentifier(allowIds[j][0], "id", allowIds[j][1]);
			if (id > 0) {
				View target = view.findViewById(id);
				if (target != null) {
					tips[3] = new TipTarget(target);
					break;
				}
			}
		}
	}

	private void highlightStepTarget(View root, String activityName) {
		scanStepTargets(root, activityName, 0);
	}

	/**
	 * Walks the tree depth-first. Every TextView whose text equals activityName sets slot 1, so
	 * the last match in traversal order wins. Each child is logged with depth, class, text,
	 * resource name and visible rect. The root is cast to ViewGroup, and recursion descends only
	 * into ViewGroup children.
	 */
	private void scanStepTargets(View root, String activityName, int level){
		final ViewGroup parent = (ViewGroup) root;
		Rect rect = new Rect();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			CharSequence text = "";
			if (child instanceof TextView) {
				text = ((TextView) child).getText();
				// String.equals is true only when getText returns a String with the same
				// characters; styled CharSequence text does not match.
				if (activityName.equals(text)) {
					// climb to the list item holding the matching label
					View candidate = child;
					// Climb to the ancestor that sits directly in an AbsListView. Give up at the
					// root, on Ice Cream Sandwich or earlier, or under a ViewRootImpl parent.
					while (!(candidate.getParent() instanceof AbsListView)) {
						if (candidate.getParent() == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH
								|| candidate.getParent() instanceof android.view.ViewRootImpl) {
							candidate = null;
							break;
						}
						candidate = (View) candidate.getParent();
					}

					// Fallback: highlight the nearest LinearLayout enclosing the label, starting
					// from the label itself.
					if (candidate == null) {
						candidate = child;
						while (!(candidate instanceof LinearLayout)) {
							candidate = (View) candidate.getParent();
						}
					}

					tips[1] = new TipTarget(candidate, activityName);
				}
			}

			child.getGlobalVisibleRect(rect);
			Log.d(getClass().getSimpleName(), level+"!" + (child.getClass().getName() + "#" + text + "$" + getResourceName(child) + "@"
					+ rect));

			if (child instanceof ViewGroup)
				scanStepTargets(child, activityName, level+1);
		}

	}

	private String getResourceName(View child) {
		// "false" stands in for views without an id; id > 0 excludes View.NO_ID (-1).
		String name = "false";
		int id = child.getId();
		if (id > 0)
			name = context.getResources().getResourceName(id);
		return name;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showStepGuide(View target, CharSequence label, int index) {

		Rect highlight = new Rect();
		int header = (int) this.context.getResources().getDimension(ResourceIds.DimenIds.resolver_guide_header);
		int board = (int) this.context.getResources().getDimension(ResourceIds.DimenIds.resolver_guide_board);

		target.getGlobalVisibleRect(highlight);
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		highlight.set(location[0] - board, location[1] - header, location[0] + highlight.width() + board,
				location[1] + highlight.height() + board);

		Log.d(getClass().getSimpleName(), highlight.toString());

		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View guideView = layoutInflater.inflate(ResourceIds.LayoutIds.resolver_guide_tips_step, null);
		// showStepTips keeps index below 3, so one branch always binds the icon and text.
		if (index == 0)
			bindGuideText(guideView, ResourceIds.DrawableIds.resolver_guide_step1, ResourceIds.StringIds.resolver_guide_step1, label);
		else if (index == 1)
			bindGuideText(guideView, ResourceIds.DrawableIds.resolver_guide_step2, ResourceIds.StringIds.resolver_guide_step2, label);
		else if (index == 2)
			bindGuideText(guideView, ResourceIds.DrawableIds.resolver_guide_step3, ResourceIds.StringIds.resolver_guide_step3, label);
		guideViews[index] = guideView;

		showGuideBubble(guideView, index, highlight);
		Log.d(getClass().getSimpleName(), highlight.toString());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showGuideBubble(final View view, int index, Rect highlight) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final TextView title = (TextView) view.findViewById(ResourceIds.ViewIds.title);
		view.getBackground().setAlpha(0);
		title.setAlpha(0);
		WindowHelper.addViewAt(wm, view, highlight);

		// dummy property, only the animated value is used to fade in
		ValueAnimator animator = ObjectAnimator.ofFloat(view, "xx", new float[] { 0.0f, 1.0f }).setDuration(700);
		animator.setStartDelay((index + 1) * 700);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float value = (Float) animation.getAnimatedValue();
				// Maps the 0..1 fraction onto the drawable's 0..255 integer alpha.
				view.getBackground().setAlpha((int) (value * 255));
				title.setAlpha(value);

			}
		});
	}

	private void bindGuideText(View view, int icon, int format, CharSequence label) {
		TextView title = (TextView) view.findViewById(ResourceIds.ViewIds.title);
		// The format resource takes the label as its argument, e.g. the app name or the control's
		// text.
		title.setText(String.format(context.getResources().getString(format), label));
		title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	/**
	 * Home chooser intent used by the vendor resolvers and buildSuperIntent; NEW_TASK lets it
	 * start from a non-activity context.
	 */
	public final static Intent homeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final static Intent homeSettingsIntent() {
		Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * CLEAR_TASK clears any existing settings task. The extra names the settings fragment to open.
	 */
	public final static Intent advancedAppsIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(
				new ComponentName("com.android.settings", "com.android.settings.Settings$AdvancedAppsActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle extras = new Bundle();
		extras.putString(":android:show_fragment", "com.android.settings.applications.AdvancedAppSettings");

		intent.putExtras(extras);
		return intent;
	}

	/**
	 * Explicit platform resolver component with no NEW_TASK flag, so starting it needs an activity
	 * context.
	 */
	public static Intent resolverIntent() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addCategory(Intent.CATEGORY_HOME);
		return i;
	}

	/**
	 * Extras describe the home intent and filter, this package as the preferred app, a confirmed
	 * flag and a fixed label for the settings screen.
	 */
	public static Intent preferredSettingsIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
		i.putExtra("preferred_app_package_name", context.getPackageName());
		i.putExtra("is_user_confirmed", true);
		i.putExtra("preferred_app_intent", intent);
		i.putExtra("preferred_app_intent_filter", filter);
		i.putExtra("preferred_app_label", "默认桌面设置");
		return i;
	}

	/**
	 * Home intent targeting the system resolver that the current activity extends.
	 * */
	public final Intent buildSuperIntent() {
		Intent intent = homeIntent();
		intent.setComponent(new ComponentName("android", activity.getClass().getSuperclass().getName()));
		return intent;
	}
	

	private static final int MSG_DISMISS_GUIDE = 1;
	/**
	 * The no-looper Handler constructor binds to the thread that creates the singleton. Every
	 * message is consumed. MSG_DISMISS_GUIDE removes all overlays and swaps in an empty tips array
	 * for the next run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DISMISS_GUIDE) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				for (int i = 0; i < guideViews.length; i++) {
					if (guideViews[i] != null) {
						WindowHelper.removeView(wm, guideViews[i]);
						guideViews[i] = null;
					}
				}
				tips = new TipTarget[4];
			}

			return true;
		}

	});
	
	/**
	 * Each call queues another message; a later one finds no views and only resets tips.
	 */
	public void scheduleDismiss(long delay) {
		handler.sendEmptyMessageDelayed(MSG_DISMISS_GUIDE, delay);
	}

	@TargetApi(16)
	@Override
	public void onGlobalLayout() {
		View view = this.activity.getWindow().getDecorView();
		// removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
		// name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		view.setVisibility(View.GONE);
		this.activity.startActivity(buildSuperIntent());
		ResolverGuide.getInstance().showStepTips(view);
		this.activity.finish();
	}
	

	/**
	 * Starts nothing itself; it passes the component and the dismiss handler to TopActivityWatcher
	 * with value 1, which equals MSG_DISMISS_GUIDE.
	 */
	private void startSettingsActivity(String packageName, String name) {
		ComponentName homeSettings = new ComponentName(packageName, name);
		TopActivityWatcher topActivityWatcher = TopActivityWatcher.obtain(context);
		topActivityWatcher.watch(homeSettings).schedule(handler, 1);
	}
	
}
