/*
 * Shows a list of VODKind names as SuperTextView rows, tracks one selected position, and forwards
 * click, key and focus events on rows to the registered OnRvItemListeners. loadDatas swaps in a
 * list and sets the row count. After layout it either focuses the initial row or, when the parent
 * blocks descendant focus, only recolors that row. Three listener objects are created once per
 * adapter and attached to every bound row, each holding a back-reference that release clears so
 * later events do nothing.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * kind列表
 */
public class CKindAdapter extends RecyclerView.Adapter<CKindAdapter.MVHolder> {
    public static final String TAG = CKindAdapter.class.getSimpleName();
    public RecyclerView rv;
    public ViewGroup rvRootV;
    /**
     * Kept by reference. Loading a different list later clears this one in place, so a caller must
     * not keep using a list it handed over.
     */
    public List<VODKind> vodKinds;
    public LayoutInflater layoutInflater;
    public List<OnRvItemListener> onRvItemListeners;

    /**
     * Kept equal to the size of onRvItemListeners by add and delete. The dispatch loops use it as
     * their bound.
     */
    public int onRvItemListenerNum;

    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    /**
     * Cached by loadDatas and returned by getItemCount, so changes made to vodKinds elsewhere are
     * not shown until the next load.
     */
    public int size;

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Row used by getCurItemObject, marketFocusV and resumeFocusV. setSelIndex changes it without
     * touching focus or color.
     */
    public int selIndex = 0;

    public boolean isCN;

    /**
     * A resolved color value from getColor, not a resource id, so it can go straight to
     * setTextColor.
     */
    public int marketColorRes;

    public CKindAdapter(RecyclerView rv) {
        this.rv = rv;
        // The parent's descendant focusability decides in loadDatas whether the initial row gets
        // focus or only the marked color.
        rvRootV = (ViewGroup) this.rv.getParent();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        marketColorRes = this.rv.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    private void clearDatas() {
        if (vodKinds != null) {
            vodKinds.clear();
            vodKinds = null;
        }
    }

    /**
     * With rv null, the runnables posted by loadDatas and setSelection return early. With the
     * listeners released, row events are ignored.
     */
    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    private void initListener() {
        // Drops the back-reference of any listener objects made before, before replacing them.
        releaseListener();
        mOnClickListener = new MOnClickListener(this);
        mOnKeyListener = new MOnKeyListener(this);
        mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void releaseListener() {
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }

        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        // The indexOf check skips a listener already present, so none is called twice per event.
        if (onRvItemListener != null && onRvItemListeners != null && onRvItemListeners.indexOf(onRvItemListener) < 0) {
            onRvItemListeners.add(onRvItemListener);
            onRvItemListenerNum ++;
        }
    }

    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        if (onRvItemListener != null && onRvItemListeners != null && onRvItemListeners.indexOf(onRvItemListener) >= 0) {
            onRvItemListeners.remove(onRvItemListener);
            onRvItemListenerNum --;
        }
    }

    public void loadDatas(List<VODKind> datas, final int initPos) {
        // clearDatas empties the previous list in place, so it is skipped when the caller passes
        // the same list instance again.
        if (vodKinds != datas) {
            clearDatas();
        }
        vodKinds = datas;
        size = vodKinds == null ? 0 : vodKinds.size();
        notifyDataSetChanged();
        // Posted so it runs after the layout caused by notifyDataSetChanged, when a holder for
        // initPos may exist.
        rv.post(new Runnable() {
            @Override
            public void run() {
                // 选择初始位置；列表不可获焦时只标记颜色
                if (rv == null) return;
                selIndex = initPos;
                if (size > 0) {
                    // Example: with 5 items, initPos 2 and a focus-blocking parent, selIndex
                    // becomes 2 and row 2's text turns marketColorRes with no focus change.
                    if (rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        marketFocusV();
                    } else {
                        setSelection(initPos);
                    }
                }
            }
        });
    }

    public VODKind getCurItemObject() {
        return getItemObject(selIndex);
    }

    /**
     * An out-of-range position or a null list throws inside get, and that is caught and turned
     * into null. For example, getItemObject(-1) returns null.
     */
    public VODKind getItemObject(int pos) {
        try {
            return vodKinds.get(pos);
        } catch (Exception e) {
        }
        return null;
    }

    public int getSelIndex() {
        return selIndex;
    }

    /**
     * Only affects a row whose holder is currently attached. An off-screen selIndex changes
     * nothing.
     */
    public void marketFocusV() {
        MLog.d(TAG, "marketFocusV selIndex " + selIndex);
        MVHolder selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (selMVHolder != null) {
            selMVHolder.superTextView.setTextColor(marketColorRes);
        }
    }

    /**
     * Resets the marked color to white, then requests focus on the next frame through the row's
     * own queue.
     */
    public void resumeFocusV() {
        MLog.d(TAG, "resumeFocusV selIndex " + selIndex);
        final MVHolder selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (selMVHolder != null) {
            selMVHolder.superTextView.setTextColor(Color.WHITE);
            selMVHolder.superTextView.post(new Runnable() {
                @Override
                public void run() {
                    selMVHolder.handleFocus(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public MVHolder selMVHolder;
    /**
     * Out-of-range selections return at once and leave selIndex as it was. An off-screen row is
     * scrolled into view and looked up once more after layout. If it is still missing, selIndex
     * stays unchanged. Example: with 10 items and row 8 not laid out, it scrolls to 8, then
     * focuses it and sets selIndex to 8.
     */
    public void setSelection(final int selection) {
        if (selection < 0 || selection >= size) {
            return;
        }
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        if (selMVHolder == null) {
            rv.scrollToPosition(selection);
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (rv == null) return;
                    selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                    if (selMVHolder != null) {
                        selIndex = selection;
                        selMVHolder.handleFocus(true);
                    }
                }
            });
        } else {
            selIndex = selection;
            selMVHolder.handleFocus(true);
        }

    }

    @Override
    public void onBindViewHolder(final MVHolder holder, int position) {
        // setText also resets the color to white, so a recycled row loses any marked color.
        holder.setText(vodKinds.get(position).getName());
        // Every row gets the same three listener objects. They look up the row's position when an
        // event fires.
        holder.initListener(this);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new MVHolder(layoutInflater.inflate(R.layout.vod_main_ckind_item, parent, false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be a SuperTextView.
            superTextView = (SuperTextView) itemView;
        }

        public void initListener(CKindAdapter adapter) {
            if (adapter != null && superTextView != null) {
                superTextView.setOnClickListener(adapter.mOnClickListener);
                superTextView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                superTextView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        public void setText(String str) {
            superTextView.setText(str);
            superTextView.setTextColor(Color.WHITE);
        }

        public void handleFocus(boolean focus) {
            EXUtils.focusV(superTextView, focus, true);
        }
    }

    public static class MOnClickListener implements View.OnClickListener {
        public CKindAdapter hostCls;

        public MOnClickListener(CKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) return;
            try {
                // Any exception, such as rv being null after release, is swallowed, so a click
                // then reaches no listener.
                int pos = hostCls.rv.getChildAdapterPosition(v);
                for (int i = 0, n = hostCls.onRvItemListenerNum; i < n; i ++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public CKindAdapter hostCls;

        public MOnKeyListener(CKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Down and repeat events are forwarded, but key-up events are not.
            if (event.getAction() != KeyEvent.ACTION_UP && hostCls != null) {
                try {
                    int pos = hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0, n = hostCls.onRvItemListenerNum; i < n; i ++) {
                        hostCls.onRvItemListeners.get(i).onItemKey(view, pos, event, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Returning false leaves the key unconsumed, so normal focus movement still runs after
            // the listeners.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public CKindAdapter hostCls;

        public MOnFocusChangeListener(CKindAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hostCls == null) return;

            // Only gaining focus is reported to listeners. Losing focus is ignored.
            if (hasFocus) {
                try {
                    int pos = hostCls.rv.getChildAdapterPosition(view);
                    for (int i = 0, n = hostCls.onRvItemListenerNum; i < n; i ++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(view, pos);
                    }
                } catch (Exception e) {
                }
            }
        }

        public void release() {
            hostCls = null;
        }
    }
}
