/*
 * Turns raw RecyclerView touch events into item click, item long-click and vertical fling
 * callbacks that a subclass implements. Every event goes to a GestureDetectorCompat whose
 * listener, a static nested class, holds a reference back to this host and to the RecyclerView so
 * it can find the child under the finger. The caller registers the instance on the RecyclerView;
 * release detaches it and clears the references held by both objects.
 */
package com.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.MLog;

import androidx.core.view.GestureDetectorCompat;

public abstract class OnRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public static final String TAG = "OnRecyclerItemTouchListener";

    public RecyclerView recyclerView;
    public GestureDetectorCompat gestureDetector;
    public ItemTouchHelperGestureListener itemTouchHelperGestureListener;

    public OnRecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The gesture listener must exist before the detector, because the detector takes it as
        // its callback.
        this.itemTouchHelperGestureListener = new ItemTouchHelperGestureListener(this, recyclerView);
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), itemTouchHelperGestureListener);
    }

    //region @impl [RecyclerView.OnItemTouchListener]

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        MLog.d(TAG, "onInterceptTouchEvent");
        if(gestureDetector != null) gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the RecyclerView, so scrolling still works while
        // the detector sees every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        MLog.d(TAG, "onInterceptTouchEvent");
        if(this.gestureDetector != null) this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        MLog.d(TAG, "onRequestDisallowInterceptTouchEvent");
    }

    //endregion impl [RecyclerView.OnItemTouchListener]

    public void release() {
        // Clearing the nested listener first means any later gesture callback finds hostCls null
        // and does nothing; calling release a second time passes every null check.
        if(itemTouchHelperGestureListener != null) {
            itemTouchHelperGestureListener.release();
            itemTouchHelperGestureListener = null;
        }
        gestureDetector = null;
        if(recyclerView != null) {
            recyclerView.removeOnItemTouchListener(this);
        }
        recyclerView = null;
    }

    public abstract void onItemClick(View view);

    public abstract void onItemLongClick(View view);

    public abstract void onFlingUp();

    public abstract void onFlingDown();

    public static class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        public OnRecyclerItemTouchListener hostCls;
        public RecyclerView recyclerView;

        public ItemTouchHelperGestureListener(OnRecyclerItemTouchListener hostCls, RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.hostCls = hostCls;
        }

        public void release() {
            hostCls = null;
            recyclerView = null;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns true even for a tap on empty space; onItemClick runs only when a child lies
            // under the tap point.
            if(hostCls == null) return true;

            View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
            if(child != null)
                hostCls.onItemClick(child);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if(hostCls == null) return;

            View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
            if(child != null)
                hostCls.onItemLongClick(child);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(hostCls == null) return true;

            // direction codes from GestureEvent.getEventDirection
            int trend = GestureEvent.getEventDirection(e1, e2);
            // Each branch needs a matching direction code plus vertical travel above 50 px and
            // vertical speed above 10. For example, e1.y 100, e2.y 180 and velocityY 400 give a
            // travel of 80, which fires onFlingDown when the code is 4, 5 or 6.
            switch (trend){
                case 4:
                case 5:
                case 6:
                    if (e2.getY() - e1.getY() > EXVAL.verticalMinistance && Math.abs(velocityY) > EXVAL.minVelocity) {
                        hostCls.onFlingDown();
                    }
                    break;
                case 1:
                case 2:
                case 8:
                    if (e1.getY() - e2.getY() > EXVAL.verticalMinistance && Math.abs(velocityY) > EXVAL.minVelocity) {
                        hostCls.onFlingUp();
                    }
                    break;
            }

            return true;
        }
    }

}
