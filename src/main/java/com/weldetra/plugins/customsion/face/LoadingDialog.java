/*
 * A title-less dialog that shows the dialog_loading layout in MyDialogStyle.
 */
package com.weldetra.plugins.customsion.face;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.weldetra.plugins.customsion.R;

public class LoadingDialog extends Dialog {
    public static Dialog dialog;

    private void init() {
        // The title feature must be requested before setContentView, which is why init keeps this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init();
    }
}
