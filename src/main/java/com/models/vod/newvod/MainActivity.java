/*
 * Hosts the VOD screen. It clears the backgrounds of the content view and its ancestors, shows
 * MainFragment, and swaps in the fragment each menu click hands over. Between onStart and
 * execExStop it listens to ExActer for login state. A failed login pops back to the first
 * back-stack entry, returns the info string as the result and closes the activity; a good login
 * refreshes the main fragment. Network recovery replays the current login state through the same
 * listener. Teardown releases the listener and handler and, unless the activity is restarting,
 * releases VodHelper and finishes.
 */
package com.models.vod.newvod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.selvarel.ExActer;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.base.BaseFragment;
import com.models.vod.exact.VodHelper;
import com.models.vod.fragments.MainFragment;
import com.models.crvod.utils.FragmentObserver;
import com.renbevia.R;

public class MainActivity extends BaseActivity {
    public static final String TAG = "WinTV31/Vod/Main";

    public MHandler mHandler;

    public MOnActListener mOnActListener;
    public ExActer exActer;
    //用户信息
    public UsrInfo usrInfo;
    public View contentV;
    public MainFragment mainKindFragment;

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity_main);
        setContainerViewId(R.id.main_fragment_container);
        MLog.d(TAG, "onCreate " + this);
        contentV = findViewById(android.R.id.content);
        // Walks from the content view up through every parent; resource 0 removes each background.
        View tmpV = contentV;
        while (tmpV != null) {
            tmpV.setBackgroundResource(0);
            tmpV = (View) tmpV.getParent();
        }
        mainKindFragment = new MainFragment();
        changeFragment(mainKindFragment);
        mHandler = new MHandler(this);
        exActer = ExActer.Ins();
        usrInfo = UsrInfo.Ins();
        // The listener is created here and registered in onStart; the field keeps only the newest
        // instance, and execExStop removes that one.
        mOnActListener = new MOnActListener(this);
        // A menu click replaces the shown fragment with the one passed to the callback.
        mainKindFragment.setOnMenuClick(new MainFragment.OnMenuClick() {
            @Override
            public void onClick(View view, BaseFragment fragment) {

                changeFragment(fragment);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        // Registered here and removed in execExStop, so login callbacks arrive only while the
        // activity is started.
        exActer.addActListener(mOnActListener = new MOnActListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onNetState(boolean isOK) {
        super.onNetState(isOK);
        if (isOK) {
            // On network recovery the current login state is fed through the listener, so the
            // screen either refreshes or closes as on a login event.
            mOnActListener.onAct(exActer.isLoginOK(), "");
        }
    }

    @Override
    public void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        exActer.delActListener(mOnActListener);
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        FragmentObserver.Ins().release(this);
        // release clears the host, so runnables already posted by onAct return early.
        if (mOnActListener != null) {
            mOnActListener.release();
            mOnActListener = null;
        }

        if (mHandler != null) {
            mHandler.release();
            // Passing null removes every pending callback and message for this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // On a restart the shared helper stays alive for the new instance.
        if (!isActRestarted()) {
            VodHelper.Ins().release();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the observer tracks only one fragment, the back key stops and destroys the
            // activity; the key is still passed on to super.
            if(FragmentObserver.Ins().getFragmentNum()==1){
                execStop();
                execDestroy();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static nested classes hold the activity through a field that release clears, rather than
     * through an implicit outer reference.
     */
    public static class MOnActListener extends OnSimpleActListener {
        public MainActivity hostCls;

        public MOnActListener(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onAct(final boolean loginOk, final String info) {
            if (hostCls == null) return;
            hostCls.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostCls == null) return;
                    if (!loginOk) {
                        final int num = hostCls.getSupportFragmentManager().getBackStackEntryCount();
                        // Pops num - 1 entries and keeps the first, so 3 entries give 2 pops; the
                        // pops are queued, not done at once.
                        for(int i=num;i>1;i--){
                            hostCls.getSupportFragmentManager().popBackStack();
                        }
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("INFO_KEY", info);
                        // A failed login still returns RESULT_OK; the info string travels under
                        // "INFO_KEY".
                        hostCls.setResult(RESULT_OK, dataIntent);
                        hostCls.execStop();
                        hostCls.execDestroy();
                    } else {
                        hostCls.mainKindFragment.refreshAllDatas(false);
                    }
                }
            });
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MHandler extends Handler {
        public MainActivity hostCls;

        public MHandler(MainActivity hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void handleMessage(Message msg) {
            // After release, messages return here without effect; only msg.what is read.
            if (hostCls == null) return;
            int msgWhat = msg.what;
        }

        public void release() {
            hostCls = null;
        }
    }
}
