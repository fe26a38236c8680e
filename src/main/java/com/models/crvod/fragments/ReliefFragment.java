/*
 * Shows a disclaimer screen that counts down before the user may answer, then stores the answer as
 * a boolean flag in AppAdapter. UpdateCountTask is posted to the hosting BaseActivity's handler
 * every EXEC_DURATION ms: it updates the count text and, after its fourth run, hides the count and
 * reveals the agree and disagree buttons. onResume starts the countdown when the counter is 0, and
 * execExStop cancels pending runs and resets an unfinished count. Agree sends message 24 to the
 * activity handler; disagree exits the app.
 */
package com.models.crvod.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;
import com.models.crvod.base.BaseFragment;
import com.models.crvod.utils.FragmentObserver;
import com.renbevia.R;

public class ReliefFragment extends BaseFragment {
    public static final String TAG = ReliefFragment.class.getSimpleName();
    /**
     * Delay in ms before each countdown run; with four runs needed, the buttons appear about 12 s
     * after onResume.
     */
    public static final int EXEC_DURATION = 3000;
    public View rootV;
    public Button agreeV;
    public Button disAgreeV;
    public TextView countV;

    public Handler handler;
    public UpdateCountTask updateCountTask;
    public MOnClickListener mOnClickListener;

    public static ReliefFragment newInstance(Context context) {
        ReliefFragment fragment = new ReliefFragment();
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
        if (rootV == null)
            rootV = inflater.inflate(R.layout.cr_vod_relief_fragment, container, false);

        if (agreeV == null) agreeV =  rootV.findViewById(R.id.relief_agree_v);
        if (disAgreeV == null) disAgreeV = rootV.findViewById(R.id.relief_disagree_v);
        if (countV == null) {
            countV = rootV.findViewById(R.id.relief_count_v);
            // Text shown before the first run; runs then display 2, 1 and 0.
            countV.setText(String.valueOf(3));
        }

        // Listeners are attached only when first created; since the buttons are cached in fields,
        // they keep them across view re-creation.
        if (mOnClickListener == null) {
            mOnClickListener = new MOnClickListener(this);
            agreeV.setOnClickListener(mOnClickListener);
            disAgreeV.setOnClickListener(mOnClickListener);
        }

        if (updateCountTask == null)
            updateCountTask = new UpdateCountTask(this);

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
        // The counter is 0 both on first show and after execExStop reset it. Once the countdown
        // has finished (counter 4), it is not restarted, so the buttons stay visible.
        int curCount = updateCountTask.getCurCount();
        if (curCount <= 0) //倒计时未开始时才启动
            execTask(updateCountTask, EXEC_DURATION);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void execExStop() {
        super.execExStop();
        // A counter of 0 to 3 means the countdown has not finished, so it goes back to 0 and the
        // next resume starts over; a finished counter of 4 is kept. Pending runs are removed
        // either way.
        if (updateCountTask != null) {
            int curCount = updateCountTask.getCurCount();
            if (curCount <= 3) //倒计时未结束则重新计数
                updateCountTask.resetCurCount();
            cancelTask(updateCountTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        FragmentObserver.Ins().unRegFragment(this);

        if (updateCountTask != null) {
            updateCountTask.release();
            updateCountTask = null;
        }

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
     * Removes any pending posts of runnable from the activity's handler; does nothing if the
     * activity has no handler.
     */
    private void cancelTask(Runnable runnable) {
        BaseActivity appActivity = (BaseActivity) getActivity();
        Handler handler = appActivity.getHandler();
        if (handler == null)
            return;
        handler.removeCallbacks(runnable);
    }

    /**
     * Posts runnable on the activity's handler after interval ms; shared by onResume and the
     * task's own rescheduling.
     */
    private void execTask(Runnable runnable, long interval) {
        BaseActivity appActivity = (BaseActivity) getActivity();
        Handler handler = appActivity.getHandler();
        if (handler == null)
            return;
        handler.postDelayed(runnable, interval);
    }

    private void sendMsgToContainer(int what, long delay) {
        BaseActivity appActivity = (BaseActivity) getActivity();
        Handler handler = appActivity.getHandler();
        if (handler == null)
            return;
        Utils.sendMsg(handler, what, delay);
    }

    public static class MOnClickListener implements View.OnClickListener {
        public ReliefFragment hostCls;

        public MOnClickListener(ReliefFragment hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View clickV) {
            if (hostCls == null)
                return;

            // The flag is saved as true only for the agree button; any other click registered with
            // this listener saves false.
            String reliefFlagKey = clickV.getContext().getString(R.string.cr_vod_relief_flag);
            BaseActivity appActivity = (BaseActivity) hostCls.getActivity();
            if (appActivity == null)
                return;

            boolean agree = clickV.getId() == R.id.relief_agree_v;
            AppAdapter.getInstance().saveB(reliefFlagKey, agree);

            // Agreement is reported to the activity as message 24 with no delay.
            if (agree)
                hostCls.sendMsgToContainer(24, 0);
            else
                appActivity.exitApp();
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * Countdown step: curCount counts completed runs, and each run reposts itself until the count
     * passes 3. hostCls is set to null on release so later runs stop.
     */
    public static class UpdateCountTask implements Runnable {
        public ReliefFragment hostCls;
        public int curCount;

        public UpdateCountTask(ReliefFragment hostCls) {
            this.hostCls = hostCls;
        }

        public int getCurCount() {
            return curCount;
        }

        public void resetCurCount() {
            curCount = 0;
        }

        public void release() {
            hostCls = null;
        }

        @Override
        public void run() {
            if (hostCls == null)
                return;

            // Trace from 0: runs make the counter 1, 2, 3, showing "2", "1", "0" and reposting
            // each time; the fourth run makes it 4, reveals the buttons and does not repost.
            curCount++;
            if (curCount > 3) { //时间到
                hostCls.countV.setVisibility(View.GONE);
                hostCls.agreeV.setVisibility(View.VISIBLE);
                hostCls.disAgreeV.setVisibility(View.VISIBLE);
                hostCls.agreeV.requestFocus();
                return;
            }
            hostCls.countV.setVisibility(View.VISIBLE);
            hostCls.agreeV.setVisibility(View.GONE);
            hostCls.disAgreeV.setVisibility(View.GONE);
            String countStr = String.valueOf(3 - curCount);
            hostCls.countV.setText(countStr);

            // The task reschedules itself, so cancelling in execExStop removes the only pending
            // run and halts the chain.
            hostCls.execTask(this, EXEC_DURATION);
        }
    }
}
