/*
 * Shows a four-field PIN prompt over a CRLiveAct and checks the typed code against the cr_live_pin
 * string. One shared MTextWatcher handles every field: each non-empty edit appends that field's
 * text to strBuilder, raises inputLen and moves focus to the next field. On the fourth entry the
 * code is compared; a match calls handlePs(true) on the activity and dismisses, while a miss
 * clears everything after 500 ms and shows the error view. The back key leaves the activity rather
 * than only closing the dialog.
 */
package com.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.R;
import com.renbevia.crlive.CRLiveAct;

import java.lang.ref.WeakReference;

public class CRPSDialog extends Dialog {

    public static final String TAG = CRPSDialog.class.getSimpleName();
    /**
     * The four PIN fields in entry order; inputLen doubles as the index of the field that gets
     * focus next.
     */
    public EditText[] editTexts;
    public TextView errV;
    public CRLiveAct activity;
    /**
     * Accumulates the entered text; it is compared with psStr once inputLen reaches 4 and emptied
     * after a miss.
     */
    public StringBuilder strBuilder;
    public MTextWatcher mTextWatcher;
    public String psStr;
    /**
     * Count of accepted entries, from 0 to 4.
     */
    public int inputLen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crlive_ps_layout);

        mTextWatcher = new MTextWatcher(this);
        editTexts = new EditText[4];
        editTexts[0] = findViewById(R.id.ps_one);
        editTexts[1] = findViewById(R.id.ps_two);
        editTexts[2] = findViewById(R.id.ps_three);
        editTexts[3] = findViewById(R.id.ps_four);
        editTexts[0].addTextChangedListener(mTextWatcher);
        editTexts[1].addTextChangedListener(mTextWatcher);
        editTexts[2].addTextChangedListener(mTextWatcher);
        editTexts[3].addTextChangedListener(mTextWatcher);

        errV = findViewById(R.id.ps_tips_err);

        strBuilder = new StringBuilder();
        inputLen = 0;
        // Posted so the first field takes focus after onCreate returns and the content view is in
        // place.
        errV.post(() -> {
            focusV(editTexts[0]);
        });
    }

    public CRPSDialog(Context ctx) {
        // Theme 0 lets Dialog fall back to the default dialog theme.
        this(ctx, 0);
    }

    /**
     * Makes the view focusable in both key and touch mode before asking for focus, so requestFocus
     * can succeed on a field that was not focusable.
     */
    private void focusV(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    public CRPSDialog(Context context, int theme) {
        super(context, theme);
        // The context must be a CRLiveAct; any other Context fails this cast with
        // ClassCastException.
        activity = (CRLiveAct) context;
        psStr = context.getString(R.string.cr_live_pin);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back asks the activity to handle back and then finishes it, so leaving the PIN
            // prompt closes the whole screen; the key is still passed on to the base Dialog.
            case KeyEvent.KEYCODE_BACK: {
                if (activity != null) {
                    activity.onBackPressed();
                    activity.finish();
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public static class MTextWatcher implements TextWatcher {

        /**
         * Weak, so the watcher attached to the fields does not itself keep the dialog alive;
         * callbacks are dropped once the dialog is collected.
         */
        public WeakReference<CRPSDialog> reference;

        public MTextWatcher(CRPSDialog psDialog) {
            reference = new WeakReference<>(psDialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field with setText("") comes back here with empty text; returning early
            // keeps resets from counting as input.
            if (TextUtils.isEmpty(s)) {
                return;
            }

            CRPSDialog psDialog = reference.get();
            if (psDialog == null) {
                return;
            }

            // Any new entry hides the error shown by the previous failed attempt.
            if (psDialog.errV.isShown()) {
                psDialog.errV.setVisibility(View.INVISIBLE);
            }

            // Once four entries are in, further edits are ignored, including any made while a
            // failed attempt waits for its reset.
            if (psDialog.inputLen >= 4) {
                return;
            }
            psDialog.inputLen++;
            // Appends the field's whole current text, so with one character per field four entries
            // build a four-character code, e.g. 1, 2, 3, 4 gives "1234".
            psDialog.strBuilder.append(s);

            if (psDialog.inputLen == 4) {
                if (psDialog.strBuilder.toString().equals(psDialog.psStr)) {
                    //密码正确
                    if (psDialog.activity != null && psDialog.activity instanceof CRLiveAct) {
                        psDialog.activity.handlePs(true);
                    }
                    psDialog.dismiss();
                } else {
                    //密码错误
                    psDialog.errV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            psDialog.strBuilder.setLength(0);
                            psDialog.inputLen = 0;
                            psDialog.errV.setVisibility(View.VISIBLE);
                            // Each setText("") re-enters afterTextChanged with empty text and
                            // returns early, so inputLen stays at 0.
                            psDialog.editTexts[0].setText("");
                            psDialog.editTexts[1].setText("");
                            psDialog.editTexts[2].setText("");
                            psDialog.editTexts[3].setText("");
                            psDialog.focusV(psDialog.editTexts[0]);
                        }
                    }, 500);

                }
            } else {
                // inputLen now names the next empty field: after the first entry it is 1, so focus
                // moves to editTexts[1].
                psDialog.focusV(psDialog.editTexts[psDialog.inputLen]);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Empties the typed code, then drops the builder, the views and the watcher that onCreate
        // created.
        strBuilder.setLength(0);
        strBuilder = null;

        editTexts[0] = null;
        editTexts[1] = null;
        editTexts[2] = null;
        editTexts[3] = null;

        editTexts = null;

        mTextWatcher = null;
        errV = null;
    }
}
