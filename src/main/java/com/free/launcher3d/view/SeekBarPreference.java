/*
 * Integer preference edited in a dialog whose layout is built in code: a message, a large value
 * readout with an optional unit suffix, and a seek bar. The message, unit, default and maximum
 * come from android-namespace XML attributes. Each seek bar change updates the readout, is
 * persisted when persistence is enabled, and is passed to the change listener.
 */
package com.free.launcher3d.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView valueView;
	private TextView messageView;
	/**
	 * Value shown when the dialog opens, set from onSetInitialValue or from the persisted value in
	 * onCreateDialogView.
	 */
	private int progress = 0;
	private String dialogMessage;
	private String unitText;
	private int defaultValue;
	private int maxValue;
	private Context context;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.dialogMessage = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "dialogMessage");
		this.unitText = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "text");
		// Missing attributes fall back to 0 for the default and 100 for the maximum.
		this.defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				0);
		this.maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// Runs after onCreateDialogView has created seekBar, and restores the stored maximum and
		// progress.
		this.seekBar.setMax(maxValue);
		this.seekBar.setProgress(progress);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		this.messageView = new TextView(context);
		if (this.dialogMessage != null) {
			this.messageView.setText(this.dialogMessage);
		}
		layout.addView(this.messageView);

		this.valueView = new TextView(context);
		this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		this.valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(this.valueView, params);

		this.seekBar = new SeekBar(context);
		this.seekBar.setOnSeekBarChangeListener(this);
		layout.addView(this.seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (this.shouldPersist()) {
			// A persisted value replaces progress only while persistence is enabled.
			this.progress = this.getPersistedInt(defaultValue);
		}
		this.seekBar.setMax(maxValue);
		this.seekBar.setProgress(progress);
		// Reads back the seek bar rather than progress so the readout shows the clamped value,
		// e.g. 150 with a maximum of 100 shows 100.
		showValue(this.seekBar.getProgress());

		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		showValue(value);
		// The listener is attached before setProgress, so the setProgress calls here can already
		// persist a value while the dialog is being set up.
		if (this.shouldPersist()) {
			this.persistInt(value);
		}
		// The value is already persisted whatever the listener returns.
		this.callChangeListener(new Integer(value));
	}

	private void showValue(int value) {
		String t = String.valueOf(value);
		// For example, a value of 42 with a unit of "%" shows "42%".
		this.valueView.setText(unitText == null ? t : t.concat(unitText));
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if (restore) {
			// When restoring, the value falls back to 0 if persistence is off; otherwise the
			// supplied default must be an Integer or the cast throws.
			this.progress = this.shouldPersist() ? this
					.getPersistedInt(this.defaultValue) : 0;
		} else
			this.progress = ((Integer) defaultValue).intValue();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

}
