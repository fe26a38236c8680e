/*
 * Base activity for the screens. In onStart it registers MReceiver for connectivity and locale
 * broadcasts, and execStop, called from onStop, unregisters it. A connectivity change calls
 * onNetState with the current availability. execStop and execDestroy each run once, guarded by
 * flags, and then call empty hooks that subclasses override. The activity also updates the
 * language of its base context, scales its resources to a 720-unit design height, and swaps
 * fragments into containerViewId.
 */
package com.models.crvod.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.FragmentObserver;

import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends FragmentActivity{
    public static class MReceiver extends BroadcastReceiver{
        public BaseActivity hostCls;

        public MReceiver(BaseActivity _host){
            hostCls = _host;
        }

        @Override
        public void onReceive(Context context, Intent intent){
            if(hostCls == null){
                return;
            }
            String action = intent.getAction();
            MLog.d(TAG, "action = " + action);
            // Locale changes are also delivered here but are not acted on. Only connectivity
            // changes reach onNetState.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                hostCls.onNetState(Utils.isNetAvailable(context));
            }
        }
        public void release(){
            hostCls = null;
        }
    }


    public static final String TAG = BaseActivity.class.getSimpleName();
    public boolean actRestarted;
    /**
     * Must be set through setContainerViewId before changeFragment is called. It defaults to 0.
     */
    public int containerViewId;
    public boolean execDestroyed;
    public boolean execStoped;
    public Handler handler;
    public MReceiver mReceiver;

    @Override
    public void attachBaseContext(Context newBase){
        MLog.d(TAG, "attachBaseContext");
        // The language is applied before the base context is attached, so resources are resolved
        // under the updated locale.
        super.attachBaseContext(EXUtils.updateLanguage(newBase));

    }

    public void attachHandlerToBase(Handler h){
        this.handler = h;
    }
    public void changeFragment(Fragment fragment){
        FragmentObserver.Ins().regFragment(fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack((String)null);
        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.commit();
    }

    public void execDestroy(){
        if(execDestroyed)
            return;
        execDestroyed = true;
        // Dropping the handler and releasing the receiver's back reference means a broadcast that
        // arrives late returns early without calling onNetState.
        handler = null;
        if(mReceiver != null){
            mReceiver.release();
            mReceiver = null;
        }
        execExDestroy();
    }
    public void execExDestroy(){

    }
    public void execStop(){
        if(execStoped){
            return;
        }
        execStoped = true;
        // The receiver is registered in onStart. The execStoped guard keeps a second stop from
        // unregistering it again, which Android would reject with an IllegalArgumentException.
        unregisterReceiver(mReceiver);
        execExStop();
    }
    public void execExStop(){

    }
    /**
     * Runs stop before destroy. The flags then turn the later onStop and onDestroy into no-ops for
     * this teardown.
     */
    public void exitApp(){
        execStop();
        execDestroy();
    }

    public Handler getHandler(){
        return handler;
    }

    @Override
    public Resources getResources(){
        // Scales the display metrics so the screen height maps to a 720-unit design height, for
        // every resource lookup.
        return AdaptScreenUtils.adaptHeight(super.getResources(), 720, false);
    }

    public boolean isActRestarted() {
        return actRestarted;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mReceiver = new MReceiver(this);
        actRestarted = false;
    }
    public void onDestroy(){
        super.onDestroy();
        execDestroy();
    }
    public void onNetState(boolean isConn){

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag so that the next onStop unregisters the receiver again. Each start is
        // paired with one unregister.
        execStoped = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop(){
        super.onStop();
        execStop();
    }

    public void setActRestarted(boolean actRestarted) {
        this.actRestarted = actRestarted;
    }

    public void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    /**
     * Without the back stack entry, pressing back does not bring back the replaced fragment.
     */
    public void changeFragment(Fragment fragment, boolean addBackStack){
        FragmentObserver.Ins().regFragment(fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(addBackStack)
            fragmentTransaction.addToBackStack((String)null);
        fragmentTransaction.replace(containerViewId, fragment);
        fragmentTransaction.commit();
    }
}
