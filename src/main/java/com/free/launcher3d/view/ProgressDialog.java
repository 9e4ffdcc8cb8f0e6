/*
 * Non-cancellable loading dialog showing a tip line and a progress line. The two text views are
 * looked up only in onCreate, so text set before the dialog is first created is dropped by the
 * null checks rather than stored.
 */
package com.free.launcher3d.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.free.launcher3d.R;

public class ProgressDialog extends Dialog {

    TextView tipTextView;
    TextView progressTextView;

    public ProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    public void setTipText(String text) {
        if (null != tipTextView) {
            tipTextView.setText(text);
        }
    }

    public void setProgressText(String text) {
        if (null != progressTextView) {
            progressTextView.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.loading_dialog);
        // Touches outside the dialog do not dismiss it.
        this.setCanceledOnTouchOutside(false);

        tipTextView = (TextView) findViewById(R.id.tipTextView);
        progressTextView = (TextView) findViewById(R.id.tv_progress);
    }

}
