/*
 * Shows a password screen that either asks for the stored password or lets the user set a new one,
 * depending on whether a non-empty value is stored under the password key in AppAdapter.
 * onCreateView reads the stored value into passwordStr, picks the mode by toggling which input
 * rows are visible, and wires both buttons to one static listener. The listener checks the typed
 * text, saves a new password when the two entries match, and on success posts message 25 to the
 * hosting BaseActivity's handler; cancel exits the app. execExDestroy unregisters the fragment and
 * cuts the listener's link back to it.
 */
package com.models.crvod.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.utils.FragmentObserver;
import com.renbevia.R;

public class PasswordFragment extends BaseFragment {
    public static final String TAG = PasswordFragment.class.getSimpleName();

    public LinearLayout newPsRootV, confirmPsRootV, inputPsRootV; //添加控件
    public EditText newPsEditV, confirmPsEditV;
    public EditText inputPsV; //输入控件

    public Button okV; //确认控件
    public Button cancelV; //取消控件

    public TextView tipsV; //提示控件
    public TextView mainTitleV; //主提示
    public View rootV;

    public Handler handler;
    public MOnClickListener mOnClickListener;
    /**
     * Stored password read on every onCreateView; empty or null means none is set yet, which
     * selects set-password mode, and the entry check compares against this value.
     */
    public String passwordStr;

    public static PasswordFragment newInstance(Context context) {
        PasswordFragment fragment = new PasswordFragment();
        return fragment;
    }

    /* ------------ life circle ---------- */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String psKey = this.getString(R.string.cr_vod_password_key);
        passwordStr = AppAdapter.getInstance().getStr(psKey);
        boolean isSetPwd = !TextUtils.isEmpty(passwordStr);

        // Every view is cached in a field and looked up only while its field is null, so a second
        // onCreateView returns the same root and views instead of inflating again.
        if (rootV == null)
            rootV = inflater.inflate(R.layout.cr_vod_password_fragment, container, false);

        if (mainTitleV == null) mainTitleV = rootV.findViewById(R.id.password_title_v);
        if (tipsV == null) tipsV = rootV.findViewById(R.id.password_tips_v);

        if (newPsEditV == null) newPsEditV = rootV.findViewById(R.id.new_password_edit_v);
        if (confirmPsEditV == null) confirmPsEditV = rootV.findViewById(R.id.confirm_password_edit_v);
        if (inputPsV == null) inputPsV = rootV.findViewById(R.id.input_password_edit_v);

        if (okV == null) okV = rootV.findViewById(R.id.password_ok_v);
        if (cancelV == null) cancelV = rootV.findViewById(R.id.password_cancel_v);

        if (newPsRootV == null) newPsRootV =  rootV.findViewById(R.id.new_password_root_v);
        if (confirmPsRootV == null) confirmPsRootV = rootV.findViewById(R.id.confirm_password_root_v);
        if (inputPsRootV == null) inputPsRootV = rootV.findViewById(R.id.input_password_root_v);

        // Mode choice: with a stored password, only the single input row is shown; otherwise the
        // new and confirm rows are shown. The click handler later relies on this visibility to
        // tell the modes apart.
        if (isSetPwd) {
            mainTitleV.setText(this.getString(R.string.cr_vod_please_input_password));
            newPsRootV.setVisibility(View.GONE);
            confirmPsRootV.setVisibility(View.GONE);
            inputPsRootV.setVisibility(View.VISIBLE);
            inputPsV.requestFocus();
        }
        else {
            mainTitleV.setText(this.getString(R.string.set_ps));
            newPsRootV.setVisibility(View.VISIBLE);
            confirmPsRootV.setVisibility(View.VISIBLE);
            inputPsRootV.setVisibility(View.GONE);
            newPsEditV.requestFocus();
         }

        // The listener is created once, but it is set on both buttons on every onCreateView.
        if (mOnClickListener == null)
            mOnClickListener = new MOnClickListener(this);
        okV.setOnClickListener(mOnClickListener);
        cancelV.setOnClickListener(mOnClickListener);

        return rootV;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void execExStop() {
        super.execExStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        // Releasing the listener clears its host reference, so a click arriving after destruction
        // returns early instead of touching this fragment.
        FragmentObserver.Ins().unRegFragment(this);

        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Posts message what through Utils.sendMsg on the activity's shared handler after delay ms; if
     * the activity has no handler, nothing is sent.
     */
    private void sendMsgToContainer(int what, long delay) {
        BaseActivity appActivity = (BaseActivity) getActivity();
        Handler handler = appActivity.getHandler();
        if (handler == null)
            return;
        Utils.sendMsg(handler, what, delay);
    }

    /**
     * Static nested class that reaches the fragment only through hostCls, which release() sets to
     * null.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public PasswordFragment hostCls;

        public MOnClickListener(PasswordFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View clickV) {
            if (hostCls == null)
                return;

            switch (clickV.getId()) {
                case R.id.password_ok_v:
                    // isShown is true only while the input row and all its ancestors are visible,
                    // so this branch runs exactly in enter-password mode as set up in
                    // onCreateView.
                    if (hostCls.inputPsRootV.isShown()) { //输入密码
                        String inputPsStr = hostCls.inputPsV.getText().toString();
                        boolean isInputPsEmpty = TextUtils.isEmpty(inputPsStr);

                        if (isInputPsEmpty) {
                            hostCls.tipsV.setText(hostCls.getString(R.string.cr_vod_password_not_is_empty));
                            return;
                        }

                        // Compared with the value read when the view was created, so a password
                        // saved elsewhere afterwards is not seen until the view is created again.
                        // A match sends 25 with no delay.
                        if (inputPsStr.equals(hostCls.passwordStr))
                            hostCls.sendMsgToContainer(25, 0);
                        else
                            hostCls.tipsV.setText(hostCls.getString(R.string.cr_vod_input_error_please_again));
                    } else { //设置密码
                        String newPsStr = hostCls.newPsEditV.getText().toString();
                        String confirmPsStr = hostCls.confirmPsEditV.getText().toString();
                        boolean isNewPsEmpty = TextUtils.isEmpty(newPsStr);
                        boolean isConfirmPsEmpty = TextUtils.isEmpty(confirmPsStr);

                        // Checks run in order: empty new entry, then empty confirmation, then
                        // mismatch. For example, new "1234" with confirm "" shows the confirm
                        // prompt, and "1234" with "1235" shows the twice-error tip.
                        if (isNewPsEmpty) {
                            hostCls.tipsV.setText(hostCls.getString(R.string.cr_vod_password_not_is_empty));
                            return;
                        }

                        if (isConfirmPsEmpty) {
                            hostCls.tipsV.setText(hostCls.getString(R.string.cr_vod_please_input_confirm_password));
                            return;
                        }

                        // The new password is saved before message 25 is sent, so the next
                        // onCreateView finds it and opens in enter-password mode.
                        if (newPsStr.equals(confirmPsStr)) {
                            String psKey = hostCls.getString(R.string.cr_vod_password_key);
                            AppAdapter.getInstance().saveStr(psKey, newPsStr); //保存密码到sp

                            hostCls.sendMsgToContainer(25, 0);
                        }
                        else
                            hostCls.tipsV.setText(hostCls.getString(R.string.cr_vod_password_error_twice));
                    }
                    break;

                // Cancel takes no input into account and exits through the host activity in either
                // mode.
                case R.id.password_cancel_v:
                    BaseActivity appActivity = (BaseActivity) hostCls.getActivity();
                    appActivity.exitApp();
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
