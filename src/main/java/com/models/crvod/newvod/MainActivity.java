/*
 * Hosts the VOD screens: onCreate installs an MHandler, picks the first fragment from saved state
 * or a stored flag, and subscribes an MOnActListener to the ExActer singleton. Login results reach
 * MOnActListener.onAct, which moves to the UI thread and either trims the back stack and ends the
 * activity with RESULT_OK, or passes code 26 to MHandler through Utils.sendMsg. MHandler maps
 * numeric message codes to fragment switches, start-image changes or ChangePsDialog. execExDestroy
 * nulls hostCls in both helpers before dropping them, so later callbacks return early.
 */
package com.models.crvod.newvod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selvarel.ExActer;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.fragments.MainFragment;
import com.models.crvod.fragments.PasswordFragment;
import com.models.crvod.fragments.ReliefFragment;
import com.models.crvod.utils.FragmentObserver;
import com.models.crvod.views.ChangePsDialog;
import com.renbevia.R;

public class MainActivity extends BaseActivity {
    /**
     * Log tag shared with the nested listener and handler.
     */
    public final static String TAG = "GloalVideo/CR/Main";

    /**
     * Start image; looked up from start_v and shown only by message 27 while login has not
     * succeeded, and set back to null whenever it is hidden.
     */
    public ImageView startV;

    /**
     * Obtained in onCreate; onStart and execExStop use it without a null check, so it must be set
     * before either runs.
     */
    public ExActer exActer;
    public UsrInfo usrInfo;

    public AppAdapter appAdapter;
    /**
     * Created in onCreate and attached to BaseActivity; set to null in execExDestroy after its
     * pending messages are removed.
     */
    public MHandler mHandler;
    public MOnActListener mOnActListener;
    public MainFragment mainKindFragment;

    public View contentV;


    /**
     * Teardown order: FragmentObserver releases first, then the handler is detached from its host
     * and emptied, then the listener is unsubscribed and detached. CRVODHelper release and
     * finish() happen only when isActRestarted() is false.
     */
    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        // Pops one back-stack entry per tracked fragment and resets the singleton, so the next
        // FragmentObserver.Ins() starts empty.
        FragmentObserver.Ins().release(this);
        if (mHandler != null) {
            mHandler.release();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (exActer != null) {
            exActer.delActListener(mOnActListener);
        }
        if (mOnActListener != null) {
            mOnActListener.release();
            mOnActListener = null;
        }
        if (!isActRestarted()) {
            CRVODHelper.Ins().release(this);
            finish();
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        exActer.delActListener(mOnActListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_vod_activity_main);
        MLog.d(TAG, "onCreate " + this);
        mHandler = new MHandler(this);
        attachHandlerToBase(mHandler);
        setContainerViewId(R.id.main_fragment_container);
        usrInfo = UsrInfo.Ins();
        appAdapter = AppAdapter.getInstance();
        contentV = findViewById(android.R.id.content);
        View view = contentV;
        // Clear the background of the content view and all its ancestors
        while (view != null) {
            view.setBackgroundResource(0);
            view = (View) view.getParent();
        }

        // A restore shows a fresh MainFragment straight away. A first launch shows
        // PasswordFragment when the boolean stored under cr_vod_relief_flag is true, otherwise
        // ReliefFragment.
        if (savedInstanceState != null) {
            mainKindFragment = new MainFragment();
            changeFragment(mainKindFragment);
        } else {
            String key = getString(R.string.cr_vod_relief_flag);
            changeFragment(appAdapter.getB(key) ?
                    PasswordFragment.newInstance(this) : ReliefFragment.newInstance(this)
            );
        }

        // Subscribed here and again in onStart, which follows onCreate in the lifecycle.
        exActer = ExActer.Ins();
        mOnActListener = new MOnActListener(this);
        exActer.addActListener(mOnActListener);
    }

    /**
     * Back with exactly one tracked fragment stops and destroys the activity before the default
     * back handling; with any other count only the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FragmentObserver.Ins().getFragmentNum() == 1) {
                execStop();
                execDestroy();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On network up, replays onAct with the current login state and empty info when no fragment is
     * tracked or the newest tracked one is a MainFragment; other fragment types and network loss
     * get only the base handling.
     */
    @Override
    public void onNetState(boolean state) {
        super.onNetState(state);
        MLog.d(TAG, "onNetState " + state);
        if (state) {
            Fragment fragment = FragmentObserver.Ins().getLastFragment();
            MLog.d(TAG, "onNetState fragment " + fragment);
            if (fragment == null) {
                mOnActListener.onAct(exActer.isLoginOK(), "");
            } else if (fragment instanceof MainFragment) {
                mOnActListener.onAct(exActer.isLoginOK(), "");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    /**
     * Saves isActRestarted() under the act_restart string key alongside the base state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.d(TAG, "onSaveInstanceState");
        outState.putBoolean(getString(R.string.act_restart), isActRestarted());
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        exActer.addActListener(mOnActListener);
    }

    /**
     * Static nested, so it reaches the activity only through hostCls; release() breaks that link.
     */
    public static class MOnActListener extends OnSimpleActListener {
        public MainActivity hostCls;

        public MOnActListener(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        /**
         * hostCls is checked before posting and again inside the Runnable, because release() can
         * run between the two.
         */
        @Override
        public void onAct(final boolean loginOK, final String info) {
            MLog.d(TAG, "onAct " + loginOK);
            if (hostCls == null) {
                return;
            }
            hostCls.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostCls == null) {
                        return;
                    }
                    // Login failed: pop until one back-stack entry remains (a count of 3 pops at c
                    // = 3 and c = 2), return info under INFO_KEY with RESULT_OK, then stop and
                    // destroy.
                    if (!loginOK) {
                        for (int c = hostCls.getSupportFragmentManager().getBackStackEntryCount(); c > 1; c--) {
                            hostCls.getSupportFragmentManager().popBackStack();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("INFO_KEY", info);
                        hostCls.setResult(RESULT_OK, intent);
                        hostCls.execStop();
                        hostCls.execDestroy();
                    } else {
                        // Login succeeded: message 26 hides the start image.
                        Utils.sendMsg(hostCls.mHandler, 26);
                    }
                }
            });
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs there; codes without a case
     * are ignored.
     */
    public static class MHandler extends Handler {
        public MainActivity hostCls;

        public MHandler(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void handleMessage(Message msg) {
            if (hostCls == null) {
                return;
            }
            switch (msg.what) {
                // Show the start image until the login has succeeded
                case 27:
                    if (hostCls.exActer.isLoginOK()) {
                        if (hostCls.startV != null) {
                            hostCls.startV.setVisibility(View.GONE);
                            hostCls.startV = null;
                        }
                    } else {
                        hostCls.startV = (ImageView) hostCls.findViewById(R.id.start_v);
                        hostCls.startV.setBackgroundResource(R.drawable.start_bg);
                        hostCls.startV.setVisibility(View.VISIBLE);
                    }
                    break;

                // Switch to the main fragment
                case 25:
                    // Sends 27 so the start image follows the login state, keeps the new
                    // MainFragment in mainKindFragment, then feeds the current network state to
                    // onNetState so onAct can be replayed.
                    Utils.sendMsg(this, 27);
                    hostCls.changeFragment(hostCls.mainKindFragment = new MainFragment(), false);
                    hostCls.onNetState(Utils.isNetAvailable(hostCls));
                    break;

                // Hide the start image
                case 26:
                    // The handler runs on the UI thread, so runOnUiThread executes this Runnable
                    // at once while hostCls is still set.
                    if (hostCls.startV != null) {
                        hostCls.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hostCls.startV.setVisibility(View.GONE);
                                hostCls.startV = null;
                            }
                        });
                    }
                    break;

                // Show the password fragment
                case 24:
                    hostCls.changeFragment(PasswordFragment.newInstance(hostCls), false);
                    break;

                // Show the dialog for changing id and password
                case 16:
                    // The dialog sits top-centre, pushed down by CardDialog_yOffset, and
                    // setCancelable(false) stops back presses and outside touches from dismissing
                    // it. Its result stores the new id and password in UsrInfo and starts the
                    // ExActer init task with them.
                    ChangePsDialog alertDialog = new ChangePsDialog(hostCls, R.style.DialogMenu);
                    Window window = alertDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.y = (int)hostCls.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(params);
                    alertDialog.setCancelable(false);
                    alertDialog.setOnResultListener(new ChangePsDialog.OnResultListener() {
                        public void onResult(String id, String password) {
                            MLog.d(TAG, "id = " + id);
                            UsrInfo usrInfo = UsrInfo.Ins();
                            usrInfo.setUsrID(id);
                            usrInfo.setUsrPS(password);
                            hostCls.exActer.startInitTask(hostCls, id, password, true);
                        }
                    });
                    alertDialog.show();
                    break;
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
