/*
 * Shows a list of VOD kind names in a RecyclerView, one SuperTextView per item, and tracks which
 * item is selected for key navigation. loadDatas swaps in a new list and then waits for layout.
 * After that it either focuses the initial item or, when the parent is blocking focus, only
 * recolors it. One shared click, key and focus listener object serves every item. Each maps the
 * item view back to its adapter position and forwards the event to the registered
 * OnRvItemListeners in the order they were added. Once release has run, posted work and listener
 * events return without acting.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.vod.datas.VODKind;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class PKindAdapter extends RecyclerView.Adapter<PKindAdapter.MVHolder> {
    public static final String TAG = "PKindAdapter";
    public LayoutInflater layoutInflater;
    /**
     * Once passed to loadDatas, this list is emptied by clearDatas when a different list is loaded
     * later. onBindViewHolder reads it by position.
     */
    public List<VODKind> datas;
    /**
     * Set only in loadDatas, and 0 when datas is null. Items added to datas afterwards are not
     * shown until loadDatas runs again.
     */
    public int size;//记录数据长度

    /**
     * 当前选中的下表
     */
    public int selIndex;
    public RecyclerView rv;

    /**
     * rv的父节点
     */
    public ViewGroup rvRootV;

    /**
     * Holds the color value resolved from vod_main_kind_text_color. marketFocusV paints the
     * selected item's text with it.
     */
    public int marketColorRes;

    /**
     * rv must already have a parent ViewGroup. rvRootV is read only here, and loadDatas later
     * calls getDescendantFocusability on it. The listener objects are built before
     * onRvItemListeners exists, which is fine because they only read the list when an event
     * arrives.
     */
    public PKindAdapter(RecyclerView rv) {
        this.rv = rv;
        this.rvRootV = (ViewGroup) rv.getParent();
        this.layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();

        marketColorRes = this.rv.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    /**
     * Clears the list object itself, so any other holder of that same list sees it emptied.
     */
    private void clearDatas() {
        if (datas != null) {
            datas.clear();
            datas = null;
        }
    }


    private void initListener() {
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

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        holder.setText(datas.get(position).getName());
        // Runs on every bind so that a recycled view picks up the adapter's current shared
        // listener objects.
        holder.initListener(this);
    }


    @Override
    public int getItemCount() {
        return size;
    }


    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MVHolder mvHolder = new MVHolder(layoutInflater.inflate(R.layout.vod_main_kind_item, parent, false));
        return mvHolder;
    }

    /**
     * Runnables posted earlier check rv for null and return. The released listener objects ignore
     * later events because their hostCls is null. datas and onRvItemListeners are left as they
     * are.
     */
    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    public void loadDatas(ArrayList<VODKind> vodMovies, int initPos) {
        // clearDatas empties the previous list itself, not just this adapter's reference to it, so
        // it is skipped when the caller passes the same list back in.
        if (datas != vodMovies) {
            clearDatas();
        }
        this.datas = vodMovies;
        size = this.datas == null ? 0 : this.datas.size();
        notifyDataSetChanged();

        // Runs after the data change has been laid out, so the item views for initPos can be
        // found. If the parent of rv is blocking descendant focus, the new position is only
        // marked with the kind color and not focused. selIndex is set to initPos even when size
        // is 0 or initPos is out of range.
        rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                if (size > 0) {
                    if (rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        selIndex = initPos;
                        marketFocusV();
                    } else {
                        setSelection(initPos);
                    }
                }
                selIndex = initPos;
            }
        });
    }

    /**
     * Acts only when the item at selIndex is laid out; if it is scrolled off screen, nothing
     * happens. It gives the text white color and focus, which undoes the marked look of
     * marketFocusV.
     */
    public void resumeFocusV() {
        MVHolder holder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);

        if (holder != null) {
            holder.superTextView.setTextColor(Color.WHITE);

            holder.handleFocus(true);
        }
    }

    /**
     * Recolors the selected item without requesting focus. loadDatas uses this when the parent
     * blocks descendant focus.
     */
    public void marketFocusV() {
        MVHolder holder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);

        if (holder != null) {
            holder.superTextView.setTextColor(marketColorRes);
        }
    }

    /**
     * Null and duplicate listeners are ignored. onRvItemListenerNum changes only with a real add
     * or remove, so it stays equal to the list size and serves as the loop bound in the three
     * listeners.
     */
    public void addRvItemListener(OnRvItemListener vodKindListener) {
        if (vodKindListener != null && onRvItemListeners != null
                && onRvItemListeners.indexOf(vodKindListener) < 0) {

            onRvItemListeners.add(vodKindListener);
            onRvItemListenerNum++;
        }
    }

    public void delVodKindListener(OnRvItemListener vodKindListener) {
        if (vodKindListener != null && onRvItemListeners != null
        && onRvItemListeners.indexOf(vodKindListener) >=0) {
            onRvItemListeners.remove(vodKindListener);
            onRvItemListenerNum--;
        }
    }

    /**
     * The item layout's root view must be a SuperTextView, because it is cast directly in the
     * constructor.
     */
    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            superTextView = (SuperTextView) itemView;
        }

        public void initListener(PKindAdapter adapter) {

            if (adapter != null && superTextView != null) {
                superTextView.setOnClickListener(adapter.mOnClickListener);
                superTextView.setOnFocusChangeListener(adapter.mOnFocusChangeListener);
                superTextView.setOnKeyListener(adapter.mOnKeyListener);
            }
        }

        public void setText(String text) {
            superTextView.setText(text);
        }

        public void handleFocus(boolean focus) {
            EXUtils.focusV(superTextView, focus, true);
        }
    }

    public MOnClickListener mOnClickListener;

    /**
     * All item views share one instance. Before forwarding, it finds the clicked position from the
     * view.
     */
    public static class MOnClickListener implements View.OnClickListener {
        public PKindAdapter hostCls;

        public MOnClickListener(PKindAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) {
                return;
            }

            try {
                // Returns RecyclerView.NO_POSITION (-1) if the view is no longer attached to rv.
                // That value is still passed on to the listeners.
                int position = hostCls.rv.getChildAdapterPosition(v);

                // If any listener throws, the catch ends the loop silently and the listeners after
                // it are skipped.
                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public MOnKeyListener mOnKeyListener;

    public static class MOnKeyListener implements View.OnKeyListener {
        public PKindAdapter hostCls;

        public MOnKeyListener(PKindAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Forwards ACTION_DOWN and every other non-UP action, so a held key is forwarded once
            // per repeat.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (hostCls == null) {
                    return false;
                }

                try {
                    int position = hostCls.rv.getChildAdapterPosition(v);

                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                        hostCls.onRvItemListeners.get(i).onItemKey(v, position, event, keyCode);
                    }
                } catch (Exception ignored) {
                }
            }
            // Always returns false, so the key is never consumed and the system's default focus
            // movement still runs.
            return false;
        }

        public void release() {
            this.hostCls = null;
        }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public PKindAdapter hostCls;

        public MOnFocusChangeListener(PKindAdapter ca) {
            this.hostCls = ca;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null) {
                return;
            }

            // Only gaining focus is forwarded. Losing focus calls no listener.
            if (hasFocus) {
                try {
                    int position = hostCls.rv.getChildAdapterPosition(v);

                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, position);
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
     * Out-of-range values are ignored; with size 5, selection 5 or -1 returns with selIndex
     * unchanged.
     */
    public void setSelection(final int selection) {
        if (selection < 0 || selection >= size) {
            return;
        }
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        if (selMVHolder == null) {
            // The item has no view yet, so rv scrolls to it and retries after the next layout
            // pass. If the holder is still missing then, selIndex stays unchanged.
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

    public MVHolder selMVHolder;
    public int onRvItemListenerNum;
    public List<OnRvItemListener> onRvItemListeners;

    public VODKind getCurItemObject() {
        return getItemObject(selIndex);
    }

    /**
     * Returns null when datas is null or index is out of range, because the exception is
     * swallowed.
     */
    public VODKind getItemObject(int index) {
        VODKind vodMovie = null;
        try {
            vodMovie = datas.get(index);
        } catch (Exception ignored) {
        }
        return vodMovie;
    }

    public int getSelIndex() {
        return selIndex;
    }

    /**
     * Only records the index. It does not check the range, scroll or move focus.
     */
    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }
}
