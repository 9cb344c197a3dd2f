/*
 * Shows a dialog that cannot be cancelled, with a numeric progress bar and a fixed "downloading,
 * please wait" message, and accepts progress updates from any thread. setProgress must only be
 * called after onCreate has run, because the bar is looked up there.
 */
package com.weldetra.plugins.customsion.util.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldetra.plugins.customsion.R;

public class UpdateAppDialog extends AlertDialog {


    int lastProgress = -1;
    boolean exception = false;

    private Context mContext;

    private CustomNumberProgressBar progressBar;

    private TextView mTitle;

    public UpdateAppDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * Ignores values of 0 or less and repeats of the last value, and posts the rest to the UI
     * thread. mContext must be an Activity or the cast fails.
     */
    public void setProgress(final int progress) {
        if (progress > 0) {
            if (lastProgress == progress) {
                return;
            }
            System.out.println("mProgress" + progress);
            lastProgress = progress;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgressPostInvalidate(progress);
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.dialog_progress);

        // The back key and touches outside the dialog cannot close it.
        setCancelable(false);
        progressBar = findViewById(R.id.tips_progress);
        progressBar.setVisibility(View.VISIBLE);
        mTitle = findViewById(R.id.update_mess_txt);
        mTitle.setText("应用下载中，请耐心等待");
    }

}
