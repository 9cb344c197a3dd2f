// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
// A plain dialog with a title, a text and two buttons.
package com.linkface.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class LinkfaceDetectFailDialog {
    private final Activity activity;
    private View.OnClickListener negative;
    private View.OnClickListener positive;
    private String title;
    private String content;
    private AlertDialog dialog;

    public LinkfaceDetectFailDialog(Activity activity) {
        this.activity = activity;
    }

    public LinkfaceDetectFailDialog builder() {
        return this;
    }

    public LinkfaceDetectFailDialog setNegativeButtonClickListener(View.OnClickListener listener) {
        negative = listener;
        return this;
    }

    public LinkfaceDetectFailDialog setPositiveButtonClickListener(View.OnClickListener listener) {
        positive = listener;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton("取消", (d, which) -> click(negative, which))
                .setPositiveButton("重试", (d, which) -> click(positive, which))
                .show();
    }

    private void click(View.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(dialog.getButton(which));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
