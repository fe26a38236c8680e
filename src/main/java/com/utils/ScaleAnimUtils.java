/*
 * Animates a view's scaleX and scaleY toward target values with one reusable ObjectAnimator and
 * two PropertyValuesHolders, which each scaleV call retargets and restarts. scaleVFocus picks the
 * focused pair (scaleX, scaleY) or the unfocused pair (scaleXNoF, scaleYNoF), so callers set
 * those, and optionally pivots and duration, before reacting to focus changes. After release the
 * shared animator and holders are null, so no other method may be called on the instance.
 */
package com.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ScaleAnimUtils {


    public ObjectAnimator scaleXYObjAnim;
    // A negative pivot leaves the view's own pivot untouched
    public float pivotX , pivotY , scaleX , scaleY, scaleXNoF, scaleYNoF;
    public PropertyValuesHolder scaleXVH , scaleYVH;


    /**
     * Pivots start at -1 so they are left alone, and all four scale targets start at 1, so focus
     * changes show nothing until the setters are used; the default duration is 100 ms.
     */
    public ScaleAnimUtils(){
        pivotX = -1;
        pivotY = -1;
        scaleXVH = PropertyValuesHolder.ofFloat("scaleX", 1);
        scaleYVH = PropertyValuesHolder.ofFloat("scaleY", 1);
        scaleXYObjAnim = new ObjectAnimator();
        scaleXYObjAnim.setDuration(100);
        scaleX =1;
        scaleY =1;
        scaleXNoF =1;
        scaleYNoF =1;
    }



    private void stopAnim(){
        if(scaleXYObjAnim.isRunning()){
            scaleXYObjAnim.end();
        }
    }

    public void release(){
        stopAnim();
        scaleXYObjAnim = null;
        scaleXVH=null;
        scaleYVH=null;
    }


    /**
     * Each holder gets a single end value, so the animation runs from the view's current scale;
     * e.g. a view at 1.0 asked for 1.1 grows over the set duration. Ending a running animation
     * first snaps it to its own target, so a fast focus-in then focus-out never leaves two runs on
     * the shared animator.
     */
    public void scaleV(View v , float scalex, float scaley){
        stopAnim();
        if(pivotX>=0){
            v.setPivotX(pivotX);
        }
        if(pivotY>=0){
            v.setPivotY(pivotY);
        }
        scaleXVH.setFloatValues( scalex );
        scaleYVH.setFloatValues(  scaley );
        scaleXYObjAnim.setTarget(v);
        scaleXYObjAnim.setValues(scaleXVH , scaleYVH);
        scaleXYObjAnim.start();
    }




    public void scaleVFocus(View v , boolean hasFocus){
        AnimatorSet set = new AnimatorSet();
        scaleV(v , hasFocus?scaleX:scaleXNoF, hasFocus?scaleY:scaleYNoF);
    }



    /**
     * The animator is shared, so this duration stays in force for every later scaleV call.
     */
    public void setDuration(long d){
        scaleXYObjAnim.setDuration(d);
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleXNoF(float scaleXNoF) {
        this.scaleXNoF = scaleXNoF;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleYNoF(float scaleYNoF) {
        this.scaleYNoF = scaleYNoF;
    }
}
