/*
 * A modal loading dialog with no title bar, built from the loading_dialog layout and the
 * CustomProgressDialog style.
 */
package com.free.launcher3d.iconpick;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.free.launcher3d.R;

public class LoadDialog extends Dialog {
	private View contentView;

	public LoadDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setupView();
	}

	/**
	 * setting up the View
	 */
	public void setupView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.loading_dialog, null);
		setContentView(contentView);
		// Back cannot dismiss it, so whoever shows it must dismiss it.
		setCancelable(false);
	}
}
