/*
 * Collects a card ID and password in a themed dialog and reports them, with an isPay flag, to an
 * OnResultListener when the dialog stops. Submit sets isPay true and cancel sets it false before
 * dismissing; onStop then trims both fields, calls the listener and clears the fields. The isTouch
 * flag links each view's touch listener with its click listener so that one touch is not handled
 * twice, while key-driven clicks still work. Focus changes hide the soft keyboard on the fields
 * and recolor the buttons.
 */
package com.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renbevia.R;

public class CardDialog extends Dialog implements View.OnFocusChangeListener {

    public static final String TAG = "CardDialog";

    public interface OnResultListener {
        void onResult(String cardID, String cardPS, boolean isPay);
    }

    /**
     * Track whether each field holds focus; only onFocusChange writes them.
     */
    public boolean editIDFocus = false;
    public boolean editPSFocus = false;
    public EditText editIDView, editPSView;
    public Button submitBtn, cancelBtn;
    public InputMethodManager imm;
    public Context ctx;
    /**
     * Set by a touch handler and cleared by the fields' click handlers; while it is true, the
     * click handlers skip the work the touch already did.
     */
    public boolean isTouch = false;
    public OnResultListener onResultListener;

    /**
     * Passed to the listener in onStop; submit sets it true, while cancel and back set it false.
     */
    public boolean isPay = false;

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public CardDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Keeps the keyboard hidden when the window opens; it appears only through the toggles in
        // the field handlers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.register_card_layout);
        ctx = context;

        editIDView = findViewById(R.id.card_id_input);
        editPSView = findViewById(R.id.card_ps_input);
        submitBtn = findViewById(R.id.card_input_submit);
        cancelBtn = findViewById(R.id.card_input_cancel);

        //set hint字体大小
        SpannableString spannableString = new SpannableString(ctx.getResources().getString(R.string.input_card_num_tips));
        // getDimension returns pixels, but the span is built with dip=true, so this number is read
        // as dp; the same span instance is reused for both hints.
        int textSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(spannableString));

        spannableString = new SpannableString(ctx.getResources().getString(R.string.input_card_ps_tips));
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(spannableString));


        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);


        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);
        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        editIDView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch clears the field and toggles the keyboard only once per gesture; isTouch
                // then makes the click that follows skip the same work.
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editIDView.setText("");

                imm.toggleSoftInput(0, 2);
                // Returning false leaves the event unconsumed, so the field still gets focus, the
                // cursor and its click.
                return false;
            }
        });

        editPSView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editPSView.setText("");

                imm.toggleSoftInput(0, 2);
                return false;
            }
        });


        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click not preceded by a touch, for example one from a key press, clears the
                // field and toggles the keyboard itself; either way the flag is reset for the next
                // gesture.
                if (!isTouch) {
                    editIDView.setText("");
                    imm.toggleSoftInput(0, 2);
                }
                isTouch = false;
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTouch) {
                    editPSView.setText("");
                    imm.toggleSoftInput(0, 2);
                }
                isTouch = false;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only for key-driven clicks, because a touch has already dismissed the
                // dialog in the touch listener below.
                if (!isTouch) {
                    isPay = true;
                    dismiss();
                }
            }
        });

        submitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event on the button, including the first down event, submits at once,
                // before a click could fire.
                isTouch = true;
                isPay = true;
                dismiss();

                return false;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTouch) {
                    isPay = false;
                    dismiss();
                }
            }
        });

        cancelBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouch = true;
                isPay = false;
                dismiss();

                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isPay = false;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.card_id_input: {
                editIDFocus = hasFocus;
                // Focus moving onto or off a field hides the soft keyboard through the dialog
                // window's token.
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);

                break;
            }

            case R.id.card_ps_input: {
                editPSFocus = hasFocus;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            }


            case R.id.card_input_submit: {
                if (hasFocus) {
                    // A focused button gets the highlight color, so focus is visible without
                    // touch; an unfocused one goes back to white.
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            }

            case R.id.card_input_cancel: {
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
        // Results are read in onStop, so they are delivered however the dialog closed; both fields
        // are trimmed, e.g. " 123 " becomes "123".
        String cardID = editIDView.getText().toString().trim();
        String cardPS = editPSView.getText().toString().trim();
        if (onResultListener != null) {
            onResultListener.onResult(cardID, cardPS, isPay);
        }

        // The fields are cleared after reporting, so a later showing starts empty.
        editIDView.setText("");
        editPSView.setText("");
    }
}
