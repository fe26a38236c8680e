/*
 * Keeps a process-wide list of registered fragments, with a counter that regFragment and
 * unRegFragment keep equal to the list size. getLastFragment returns the most recently registered
 * fragment that is still listed. release pops that many back-stack entries, drops the list and
 * clears the singleton, so the next Ins() call builds a new instance.
 */
package com.models.vod.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.models.crvod.base.BaseActivity;

import java.util.ArrayList;

public class FragmentObserver {
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public static FragmentObserver ins;
    public int fragmentNum;

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static FragmentObserver Ins() {
        if (ins == null)
            synchronized (FragmentObserver.class) {
                if (ins == null)
                    ins = new FragmentObserver();
            }
        return ins;
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    public Fragment getLastFragment() {
        return fragmentNum == 0 ? null : fragments.get(fragmentNum - 1);
    }

    /**
     * Duplicates and null are ignored, which keeps fragmentNum equal to fragments.size().
     */
    public void regFragment(Fragment fragment) {
        if (fragment != null)
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
                fragmentNum++;
            }
    }

    /**
     * activity must be non-null while fragments is non-null. After release, this instance's list
     * is null and Ins() returns a new observer.
     */
    public void release(BaseActivity activity) {
        if (fragments != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            while (fragmentNum-- > 0)
                fragmentManager.popBackStack();
            fragments.clear();
            fragments = null;
        }
        ins = null;
    }

    public void unRegFragment(Fragment fragment) {
        if (fragment != null)
            if (fragments.contains(fragment)) {
                fragments.remove(fragment);
                fragmentNum--;
            }
    }
}
