/*
 * Process-wide registry of fragments in registration order, with fragmentNum kept equal to the
 * list size. regFragment and unRegFragment skip null and ignore duplicates or unknown entries, and
 * getLastFragment returns the newest entry, or null when empty. release pops one back-stack entry
 * per tracked fragment, drops the list and clears the singleton, so the next Ins() starts empty.
 */
package com.models.crvod.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.models.crvod.base.BaseActivity;

import java.util.ArrayList;

public class FragmentObserver {

    public static FragmentObserver ins = null;

    public int fragmentNum;
    public ArrayList<Fragment> fragments;

    public FragmentObserver() {
        fragments = new ArrayList<>();
    }

    public static FragmentObserver Ins() {
        if (ins == null) {
            synchronized (FragmentObserver.class) {
                if (ins == null) {
                    ins = new FragmentObserver();
                }
            }
        }
        return ins;
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    /**
     * Indexes with fragmentNum - 1, so it relies on the count matching the list size.
     */
    public Fragment getLastFragment() {
        return fragmentNum == 0 ? null : fragments.get(fragmentNum - 1);
    }

    public void regFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
            fragmentNum++;
        }
    }

    public void release(BaseActivity hostCLS) {
        if (fragments != null) {
            FragmentManager manager = hostCLS.getSupportFragmentManager();
            // Example: 3 tracked fragments give 3 popBackStack calls.
            while (fragmentNum-- > 0) {
                manager.popBackStack();
            }
            fragments.clear();
            fragments = null;
        }
        ins = null;
    }

    public void unRegFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragments.contains(fragment)) {
            fragments.remove(fragment);
            fragmentNum--;
        }
    }

}
