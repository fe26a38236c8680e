/*
 * Base fragment that logs each lifecycle callback. onStop and onDestroy route through execStop and
 * execDestroy, which are guarded by flags so their bodies run once, and then call hooks that
 * subclasses override. onStart clears the stop flag, so the stop hook runs again after each
 * restart. The destroy flag is never cleared, so execDestroy does its work at most once per
 * instance.
 */
package com.models.crvod.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rendara.utils.MLog;
import com.models.crvod.utils.FragmentObserver;

public class BaseFragment extends Fragment{
    public static final String TAG = BaseFragment.class.getSimpleName();

    public boolean execDestroyed;
    public boolean execStoped;
    public BaseFragment(){

    }
    public void execDestroy(){
        MLog.d(TAG, String.format("execDestroy %b", execDestroyed));
        if(execDestroyed)
            return;

        // Removes the fragment from the FragmentObserver registration made in
        // BaseActivity.changeFragment, and does so before the subclass hook runs.
        FragmentObserver.Ins().unRegFragment(this);
        execDestroyed = true;
        execExDestroy();
    }

    public void execExDestroy(){
        MLog.d(TAG, "execExStop");
    }

    public void execExStop(){
        MLog.d(TAG, "execExStop");
    }
    public void execStop(){
        MLog.d(TAG, String.format("execStop %b", execStoped));
        if(execStoped){
            return;
        }
        execStoped = true;
        execExStop();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");

    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        MLog.d(TAG, "onAttach");
    }
    @Override
    public void onAttachFragment(Fragment childFragment){
        super.onAttachFragment(childFragment);
        MLog.d(TAG, "onAttachFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MLog.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        execDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        MLog.d(TAG, "onDetach");
    }
    @Override
    public void onPause(){
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume(){
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onStart(){
        super.onStart();
        MLog.d(TAG, "onStart");
        execStoped = false;
    }
    public void onStop(){
        super.onStop();
        MLog.d(TAG, "onStop");
        execStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

}
