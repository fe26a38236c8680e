/*
 * Prompts for a user ID and password and hands both to an OnResultListener whenever the dialog
 * stops, whether submit, cancel or back closed it. Each field clears itself and toggles the soft
 * keyboard when clicked, and focus changes hide the keyboard on the fields and recolor the
 * buttons. In onStop an empty field is replaced by a value from Utils.genDiffNum whose length
 * follows the stored user ID or password in UsrInfo.
 */
package com.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.R;

public class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {

    public static final String TAG = "CardDialog";

    public interface OnResultListener {
        void onResult(String usrID, String usrPS);
    }

    public boolean editIDFocus = false;
    public boolean editPSFocus = false;
    public EditText editIDView, editPSView;
    public Button submitBtn, cancelBtn;
    public InputMethodManager imm;
    public Context ctx;
    public OnResultListener onResultListener;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public ChangePsDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The keyboard stays hidden when the window opens; the click handlers open it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.change_ps_layout);
        ctx = context;

        editIDView = findViewById(R.id.change_id_input);
        editPSView = findViewById(R.id.change_ps_input);
        submitBtn = findViewById(R.id.change_ps_submit);
        cancelBtn = findViewById(R.id.change_ps_cancel);

        //set hint字体大小
        SpannableString spannableString = new SpannableString(ctx.getResources().getString(R.string.input_usr_id_tips));
        // The pixel size from getDimension is passed with dip=true, so the span reads it as dp;
        // one span serves both hints.
        int textSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(spannableString));

        spannableString = new SpannableString(ctx.getResources().getString(R.string.input_usr_ps_tips));
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(spannableString));


        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);


        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);
        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click wipes the field before toggling the keyboard, so each click starts the
                // entry again.
                editIDView.setText("");
                imm.toggleSoftInput(0, 2);
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPSView.setText("");
                imm.toggleSoftInput(0, 2);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit and cancel both only dismiss; the listener is called from onStop either
                // way, with no flag telling them apart.
                dismiss();
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.change_id_input: {
                editIDFocus = hasFocus;
                // Focus moving onto or off either field hides the soft keyboard through the
                // dialog's window.
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);

                break;
            }

            case R.id.change_ps_input: {
                editPSFocus = hasFocus;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            }


            case R.id.change_ps_submit: {
                if (hasFocus) {
                    // A focused button takes the highlight color and an unfocused one white, so
                    // key navigation shows where focus is.
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            }

            case R.id.change_ps_cancel: {
                if (hasFocus) {
                    cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        String cardID = editIDView.getText().toString().trim();
        String cardPS = editPSView.getText().toString().trim();

        // An empty ID is replaced by a generated value as long as the stored user ID, or 5 when
        // none is stored; e.g. a stored ID "abc1234" gives length 7.
        if (TextUtils.isEmpty(cardID)) {
            String userId = UsrInfo.Ins().getUsrID();
            MLog.d(TAG, "userId=" + userId);
            cardID = Utils.genDiffNum(TextUtils.isEmpty(userId) ? 5 : userId.length());
        }

        // An empty password likewise becomes a generated value as long as the stored one,
        // defaulting to 8; only whether the stored password is empty is logged, not its text.
        if (TextUtils.isEmpty(cardPS)) {
            String usrPs = UsrInfo.Ins().getUsrPS();
            MLog.d(TAG, "usrPs empty=" + TextUtils.isEmpty(usrPs));
            cardPS = Utils.genDiffNum(TextUtils.isEmpty(usrPs) ? 8 : usrPs.length());
        }


        // The listener runs on every stop, including after cancel and back.
        if (onResultListener != null) {
            onResultListener.onResult(cardID, cardPS);
        }

        // The fields are cleared after reporting, so the next showing starts with empty fields.
        editIDView.setText("");
        editPSView.setText("");
    }
}
