/*
 * Modal picker for a widget's size in cells, 1 to 6 across and 1 to 6 down, returned to the caller
 * through an Intent. The caller hands over an Intent and a Runnable with setIntentAndCallback
 * before the dialog closes. On dismiss, the chosen spans are added to the Intent as spanX and
 * spanY extras and the Runnable runs. Back presses and outside touches are disabled, and within
 * this class only the confirm button dismisses it.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.free.launcher3d.R;

public class SystemWidgetSizeDialog extends Dialog {
    Spinner spanXSpinner;
    Spinner spanYSpinner;
    Button confirmButton;
    Intent intent;
    Runnable callback;
    String[] spanValues = new String[]{"1", "2", "3", "4", "5", "6"};

    /**
     * Defaults that are sent if no spinner selection is reported before dismissal.
     */
    int spanX = 3;
    int spanY = 1;

    public SystemWidgetSizeDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Without both an Intent and a callback nothing is sent, but both are still
                // cleared, so a later showing needs a new pair.
                if(callback != null && intent != null) {
                    intent.putExtra("spanX", spanX);
                    intent.putExtra("spanY", spanY);
                    callback.run();
                }
                intent = null;
                callback = null;
            }
        });
    }



    public void setIntentAndCallback(Intent intent, Runnable callback) {
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.system_widget_size_dialog_layout);
        spanXSpinner = this.findViewById(R.id.mSpinner_x);
        spanYSpinner = this.findViewById(R.id.mSpinner_y);
        confirmButton = this.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Each spinner gets its own adapter over the same six values.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_span_list_item, spanValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spanXSpinner.setAdapter(adapter);
        spanXSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a list position, so position 0 gives a span of 1.
                spanX = Integer.parseInt(spanValues[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> adapterY = new ArrayAdapter<String>(getContext(), R.layout.simple_span_list_item, spanValues);
        adapterY.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spanYSpinner.setAdapter(adapterY);
        spanYSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spanY = Integer.parseInt(spanValues[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // setSelection takes positions: 3 selects "4" and 1 selects "2". Once the spinners report
        // these selections, spanX and spanY become 4 and 2, not the field defaults.
        spanXSpinner.setSelection(3);
        spanYSpinner.setSelection(1);
    }
}
