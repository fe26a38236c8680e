/*
 * Shows a list of text labels from a list of strings in a RecyclerView and keeps track of one
 * selected position. It passes item clicks, key-down events and focus gains on to the registered
 * OnRvItemListener objects. loadDatas replaces the backing list and sets size from it. Once a
 * posted layout pass has run, it either recolors the selected row or moves focus to it through
 * setSelection, depending on whether the parent blocks descendant focus. A single set of three
 * listener objects is attached to every bound holder. release drops the RecyclerView and the
 * listeners, after which posted work and listener callbacks return early.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class FavHistoryCKindAdapter extends RecyclerView.Adapter<FavHistoryCKindAdapter.MVHolder>{
    public final static String TAG = "FavHistoryCKindAdapter";

    public boolean isCN;
    /**
     * Cached item count, set only in loadDatas; getItemCount returns it, so changing the list
     * without calling loadDatas leaves the count stale.
     */
    public int size;
    /**
     * Selected row position; it is not range-checked when set through setSelIndex or through
     * loadDatas' initPos.
     */
    public int selIndex;
    /**
     * Kept equal to the size of onRvItemListeners by the add and delete methods; the dispatch
     * loops in the listener classes count up to this value.
     */
    public int onRvItemListenerNum;
    /**
     * Holds a resolved color value, not a resource id, and marketFocusV applies it as the text
     * color.
     */
    public int marketColorRes;
    public RecyclerView rv;
    /**
     * Parent of the RecyclerView, read once here; its descendant focusability decides what
     * loadDatas does with the selection.
     */
    public ViewGroup rvRootV;
    public List<String> vodKinds;
    public LayoutInflater layoutInflater;
    public List<OnRvItemListener> onRvItemListeners;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnKeyListener mOnKeyListener;
    /**
     * Holder last looked up by setSelection or its retry; null when that position was not laid
     * out.
     */
    public MVHolder selMVHolder;

    /**
     * rv must already be attached to a ViewGroup parent, because the parent is captured here and
     * used later by loadDatas.
     */
    public FavHistoryCKindAdapter(RecyclerView rv) {
        this.rv = rv;
        rvRootV = (ViewGroup) rv.getParent();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        marketColorRes = this.rv.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    /**
     * Empties the previous list object itself, so a caller still holding that list will see it
     * empty.
     */
    private void clearDatas() {
        if (null != vodKinds) {
            vodKinds.clear();
            vodKinds = null;
        }
    }

    /**
     * Releases any earlier trio first, so holders still pointing at the old objects get a null
     * host and ignore events.
     */
    private void initListener() {
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void releaseListener() {
        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (null != mOnFocusChangeListener) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    /**
     * Ignores null and any listener already present by equals; the counter grows only when
     * something is actually added.
     */
    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        if (null == onRvItemListener) { return; }
        if (null == onRvItemListeners) { return; }
        int index = onRvItemListeners.indexOf(onRvItemListener);
        if (index < 0) {
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum++;
        }
    }

    /**
     * A listener that is not registered is ignored, which keeps onRvItemListenerNum in step with
     * the list.
     */
    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        if (null == onRvItemListener) { return; }
        if (null == onRvItemListeners) { return; }
        int index = onRvItemListeners.indexOf(onRvItemListener);
        if (index >= 0) {
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum--;
        }
    }

    public String getCurItemObject() {
        return getItemObject(selIndex);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Returns null for a null list or a bad index such as -1 or size, because the exception is
     * swallowed.
     */
    public String getItemObject(int index) {
        try {
            return vodKinds.get(index);
        } catch(Exception ignored) {
        }
        return null;
    }

    public int getSelIndex() {
        return selIndex;
    }

    /**
     * Example: kinds of 5 and initPos 2 set size to 5, and after layout selIndex becomes 2 and row
     * 2 is focused or recolored. An initPos of 7 still sets selIndex to 7, but setSelection then
     * ignores it and marketFocusV finds no holder.
     */
    public void loadDatas(List<String> kinds, final int initPos) {
        // Passing the same list again must not clear it, since that would empty the data about to
        // be shown.
        if (vodKinds != kinds) {
            clearDatas();
        }
        vodKinds = kinds;
        size = vodKinds == null ? 0 : vodKinds.size();
        notifyDataSetChanged();
        // Posted so the layout triggered by notifyDataSetChanged has run before holders are looked
        // up by position.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                selIndex = initPos;
                if(size > 0) {
                    // While the list cannot take focus, only mark the selected item by color
                    if(rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        marketFocusV();
                    } else {
                        setSelection(initPos);
                    }
                }
            }
        });
    }

    /**
     * Recolors only when the selected row is currently laid out; otherwise it does nothing.
     */
    public void marketFocusV() {
        MLog.d(TAG, "marketFocusV selIndex " + selIndex);
        MVHolder mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(null != mvHolder) {
            mvHolder.superTextView.setTextColor(marketColorRes);
        }
    }

    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    /**
     * Undoes marketFocusV by setting white text, then gives focus on the next frame so the color
     * change is applied first.
     */
    public void resumeFocusV() {
        MLog.d(TAG, "resumeFocusV selIndex " + selIndex);
        final MVHolder mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if(null != mvHolder) {
            mvHolder.superTextView.setTextColor(Color.WHITE);
            mvHolder.superTextView.post(new Runnable() {
                @Override
                public void run() {
                    mvHolder.handleFocus(true);
                }
            });
        }
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * If the row is on screen it is focused at once. Otherwise the list scrolls to it and retries
     * after the next layout; if the row is still missing, selIndex keeps its old value.
     */
    public void setSelection(final int pos) {
        if(pos < 0 || pos >= size) { return ; }

        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
        if (null == selMVHolder) {
            rv.scrollToPosition(pos);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                    if (null != selMVHolder) {
                        selIndex = pos;
                        selMVHolder.handleFocus(true);
                    }
                }
            });
        } else {
            selIndex = pos;
            selMVHolder.handleFocus(true);
        }
    }

    /**
     * setText resets the color to white, so a recycled holder loses any color set by marketFocusV;
     * the listeners are attached again on every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull MVHolder mvHolder, int i) {
        mvHolder.setText(vodKinds.get(i));
        mvHolder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new MVHolder(layoutInflater.inflate(R.layout.vod_main_ckind_item, parent, false));
    }

    /**
     * Forwards the clicked child's adapter position, which can be NO_POSITION for a view being
     * removed. Listeners run in registration order, and an exception from one skips the rest.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public FavHistoryCKindAdapter hostCls;

        public MOnClickListener(FavHistoryCKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (null == hostCls) { return; }
            try {
                int pos = hostCls.rv.getChildAdapterPosition(v);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception ignored) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public FavHistoryCKindAdapter hostCls;

        public MOnKeyListener(FavHistoryCKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only non-UP actions are forwarded. Returning false on every path leaves the event to
            // the framework, for example for focus movement.
            if (event.getAction() == KeyEvent.ACTION_UP) { return false; }
            if (null == hostCls) { return false; }

            try {
                int pos = hostCls.rv.getChildAdapterPosition(v);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemKey(v, pos, event, keyCode);
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public FavHistoryCKindAdapter hostCls;

        public MOnFocusChangeListener(FavHistoryCKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == hostCls) { return; }
            // Losing focus is not reported to listeners.
            if (hasFocus) {
                try {
                    int pos = hostCls.rv.getChildAdapterPosition(v);
                    int num = hostCls.onRvItemListenerNum;
                    for (int i = 0; i < num; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, pos);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * The item layout root must itself be a SuperTextView, because of the cast below.
     */
    public static class MVHolder extends RecyclerView.ViewHolder{
        public SuperTextView superTextView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            superTextView = (SuperTextView) itemView;
        }

        public void handleFocus(boolean focus) {
            EXUtils.focusV(superTextView, focus, true);
        }

        public void initListener(FavHistoryCKindAdapter hostCls) {
            if (null == hostCls) { return; }
            if (null == superTextView) { return; }

            superTextView.setOnClickListener(hostCls.mOnClickListener);
            superTextView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            superTextView.setOnKeyListener(hostCls.mOnKeyListener);
        }

        /**
         * Also resets the text color to white, which clears any color left by marketFocusV.
         */
        public void setText(String txt) {
            superTextView.setText(txt);
            superTextView.setTextColor(Color.WHITE);
        }
    }
}
