/*
 * A dialog that asks for a user ID and a password on a key-driven screen. Both text fields start
 * empty, and clicking one clears it and toggles the soft keyboard. The submit and cancel buttons
 * only dismiss the dialog. The result is produced in onStop: blank fields are filled with values
 * from Utils.genDiffNum, the listener gets the pair, and the fields are cleared for the next
 * showing.
 */
package com.models.crvod.views;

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

/**
 * The dialog listens to focus changes on its two inputs and two buttons. It uses them to track
 * input focus and to recolour the focused button.
 */
public class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {
    public static final String TAG = "CardDialog";
    public EditText editIDView, editPSView;
    public boolean editIDFocus = false, editPSFocus = false;
    public Context ctx;
    public Button submitBtn, cancelBtn;
    public OnResultListener onResultListener;
    public InputMethodManager imm;

    public interface OnResultListener {
        public void onResult(String id, String ps);
    }

    public ChangePsDialog(Context ctx, int theme) {
        super(ctx, theme);
        // Keeps the soft keyboard hidden when the dialog opens. The keyboard appears only when the
        // user clicks a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.change_ps_layout);
        this.ctx = ctx;

        editIDView = (EditText) findViewById(R.id.change_id_input);
        editPSView = (EditText) findViewById(R.id.change_ps_input);
        submitBtn = (Button) findViewById(R.id.change_ps_submit);
        cancelBtn = (Button) findViewById(R.id.change_ps_cancel);

        SpannableString idStr = new SpannableString(ctx.getResources().getString(R.string.input_usr_id_tips));

        int idHintInputSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // The size is given in dip because the second argument is true. The same span object is
        // applied to both hints, so they share one size.
        AbsoluteSizeSpan fontSize2 = new AbsoluteSizeSpan(idHintInputSize, true);
        idStr.setSpan(fontSize2, 0, idStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(idStr));

        SpannableString psStr = new SpannableString(ctx.getResources().getString(R.string.input_usr_ps_tips));
        psStr.setSpan(fontSize2, 0, psStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(psStr));

        imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);
        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        // Each click wipes what was typed before toggling the keyboard, so re-entering a field
        // always starts from blank.
        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editIDView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPSView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Submitting does nothing beyond dismissing. Dismissal reaches onStop, which is where the
        // listener gets the values, so cancel also delivers a result.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View view, boolean has) {
        switch (view.getId()) {
            case R.id.change_id_input:
                editIDFocus = has;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            case R.id.change_ps_input:
                editPSFocus = has;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            case R.id.change_ps_submit:
                if (has) {
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_cancel:
                if (has) {
                    cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        String id = editIDView.getText().toString().trim();
        String ps = editPSView.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            String userId = UsrInfo.Ins().getUsrID();
            MLog.d(TAG, "userId=" + userId);
            id = Utils.genDiffNum(TextUtils.isEmpty(userId) ? 5 : userId.length());
        }
        if (TextUtils.isEmpty(ps)) {
            String usrPs = UsrInfo.Ins().getUsrPS();
            MLog.d(TAG, "usrPs empty=" + TextUtils.isEmpty(usrPs));
            ps = Utils.genDiffNum(TextUtils.isEmpty(usrPs) ? 8 : usrPs.length());
        }
        if (onResultListener != null) {
            onResultListener.onResult(id, ps);
        }
        // Clearing here means a re-shown dialog never carries over the previous entry.
        editIDView.setText("");
        editPSView.setText("");
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }
}
