/*
 * Asks the user to install a downloaded update package or to quit. Only the constructor taking a
 * tips string inflates the layout, makes the dialog non-cancelable and wires both buttons to one
 * MOnClickListener; the other constructors leave the views unset. Install passes apkF, which
 * setApkF must supply first, to Utils.installAPKF; cancel lets a MainActivity handle back,
 * dismisses and ends the process.
 */
package com.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendara.utils.Utils;
import com.renbevia.MainActivity;
import com.renbevia.R;
import com.utils.AppMain;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadDialog extends Dialog {

    public static final String TAG = "DownloadDialog";

    public Button downBtn, cancelBtn;
    public Context ctx;
    public TextView tipsView;
    public MOnClickListener mOnClickListener;

    /**
     * The package installed by the install button; it stays null until setApkF is called.
     */
    public File apkF;

    public void setApkF(File apkF) {
        this.apkF = apkF;
    }

    public static class MOnClickListener implements View.OnClickListener {

        /**
         * Weak, so the listener held by the buttons does not keep the dialog alive; clicks after
         * collection do nothing.
         */
        public final WeakReference<DownloadDialog> ref;

        public MOnClickListener(DownloadDialog downDialog) {
            ref = new WeakReference<>(downDialog);
        }

        @Override
        public void onClick(View v) {
            DownloadDialog downloadDialog = ref.get();

            if (downloadDialog == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.download_update_install: {
                    // Uses the application context and a fixed file-provider authority, and does
                    // not dismiss, so the dialog stays open while installation starts.
                    Utils.installAPKF(AppMain.ctx(), "com.android.ok.tv.fileprovider", downloadDialog.apkF);
                    break;
                }

                case R.id.download_update_cancel: {
                    if (downloadDialog.ctx != null && downloadDialog.ctx instanceof MainActivity) {
                        ((MainActivity) downloadDialog.ctx).onBackPressed();
                    }
                    downloadDialog.dismiss();
                    // Exits the whole process right after dismissing, so declining the update
                    // closes the app.
                    System.exit(0);
                    break;
                }
            }
        }
    }

    public DownloadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.ctx = context;
    }


    public DownloadDialog(Context context, int themeResId, String tips) {
        super(context, themeResId);

        setContentView(R.layout.download_update_view);
        this.ctx = context;
        // Not cancelable, so back and outside touches do not close it; only the two buttons do.
        this.setCancelable(false);
        mOnClickListener = new MOnClickListener(this);
        // With empty or null tips the layout's own text stays and tipsView is left null.
        if (!TextUtils.isEmpty(tips)) {
            tipsView = findViewById(R.id.download_update_tips);
            tipsView.setText(tips);
        }

        downBtn = findViewById(R.id.download_update_install);
        cancelBtn = findViewById(R.id.download_update_cancel);

        downBtn.setOnClickListener(mOnClickListener);
        cancelBtn.setOnClickListener(mOnClickListener);
    }

    public DownloadDialog(Context context) {
        super(context);
        this.ctx = context;
    }
}
