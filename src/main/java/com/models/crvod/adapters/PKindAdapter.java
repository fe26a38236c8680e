/*
 * Shows a list of VODKind names as SuperTextView rows in a RecyclerView and passes their click,
 * key and focus events on to registered OnRvItemListener callbacks. loadDatas swaps in a list,
 * then after the next layout pass either focuses the start row through setSelection or, while the
 * parent blocks descendant focus, only tints that row with the marker color. The adapter builds
 * one click, key and focus listener, and onBindViewHolder attaches that same trio to every bound
 * row. Each listener turns the view into an adapter position through the host's rv and then loops
 * over the host's listener list. release detaches the host from those listeners, so later events
 * do nothing.
 */
package com.models.crvod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.vod.datas.VODKind;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class PKindAdapter extends RecyclerView.Adapter<PKindAdapter.MVHolder> {
    public static final String TAG = PKindAdapter.class.getSimpleName();
    public RecyclerView rv;
    public ViewGroup rvRootV;
    /**
     * Row count reported to RecyclerView; loadDatas keeps it in step with datas, and it is 0 when
     * the list is null.
     */
    public int size;
    /**
     * Position of the chosen kind; it starts at 0 and is read by getCurItemObject, marketFocusV
     * and resumeFocusV.
     */
    public int selIndex;
    /**
     * Holds a resolved color value read from cr_vod_main_kind_text_color, which marketFocusV
     * applies to the selected row.
     */
    public int marketColorRes;
    public MVHolder selMVHolder;
    public LayoutInflater layoutInflater;
    public List<VODKind> datas;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Number of entries in onRvItemListeners; the dispatch loops run to this count rather than the
     * list size, so add and delete must keep it in step.
     */
    public int onRvItemListenerNum;
    public MOnClickListener mOnClickListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public MOnKeyListener mOnKeyListener;

    public PKindAdapter(RecyclerView rv) {
        this.rv = rv;
        // The parent is checked later for FOCUS_BLOCK_DESCENDANTS, so rv must already sit inside a
        // ViewGroup when the adapter is built.
        this.rvRootV = (ViewGroup) this.rv.getParent();
        layoutInflater = LayoutInflater.from(this.rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<OnRvItemListener>();
        marketColorRes = this.rv.getContext().getResources().getColor(R.color.cr_vod_main_kind_text_color);
    }

    /**
     * Empties the previous list instance itself, so a caller still holding that list sees it
     * cleared.
     */
    private void clearDatas() {
        if (datas != null) {
            datas.clear();
            datas = null;
        }
    }

    private void initListener() {
        // Any earlier trio is detached first so old listeners stop forwarding before new ones are
        // made.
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

    /**
     * A null or already registered listener (compared with equals) is ignored, so each callback
     * fires once per event.
     */
    public void addRvItemListener(OnRvItemListener onRvItemListener) {
        int index;
        if (onRvItemListener != null && onRvItemListeners != null) {
            index = onRvItemListeners.indexOf(onRvItemListener);
            if (index < 0) {
                onRvItemListeners.add(onRvItemListener);
                onRvItemListenerNum++;
            }
        }
    }

    /**
     * Unknown or null listeners are ignored, which keeps the count from going below the list size.
     */
    public void delVodKindListener(OnRvItemListener onRvItemListener) {
        int index;
        if (onRvItemListener != null && onRvItemListeners != null) {
            index = onRvItemListeners.indexOf(onRvItemListener);
            if (index >= 0) {
                onRvItemListeners.remove(onRvItemListener);
                onRvItemListenerNum--;
            }
        }
    }

    public VODKind getCurItemObject() {
        return getItemObject(selIndex);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Returns null instead of throwing when datas is null or the position is out of range, for
     * example -1 or size.
     */
    public VODKind getItemObject(int passtion) {
        try {
            return datas.get(passtion);
        } catch (Exception e) {
            return null;
        }
    }

    public int getSelIndex() {
        return selIndex;
    }

    public void loadDatas(final List<VODKind> datas, final int initPos) {
        // Only a different list is cleared; passing the same instance again keeps its contents
        // while size and views are still refreshed.
        if (this.datas != datas) {
            clearDatas();
        }
        this.datas = datas;
        size = this.datas == null ? 0 : this.datas.size();
        notifyDataSetChanged();
        // Posted so that the rows created by notifyDataSetChanged exist before a holder for
        // initPos is looked up.
        this.rv.post(new Runnable() {
            @Override
            public void run() {
                if (rv == null) return;
                if (size > 0) {
                    // While the list can't take focus, only mark the selected item
                    if (rvRootV.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        selIndex = initPos;
                        marketFocusV();
                    } else {
                        setSelection(initPos);
                    }
                }
                // selIndex ends at initPos even when the list is empty or setSelection could not
                // yet find the row.
                selIndex = initPos;
            }
        });
    }

    /**
     * Tints the selected row without giving it focus; nothing happens if that row isn't laid out.
     */
    public void marketFocusV() {
        MVHolder tempMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (tempMVHolder != null) {
            tempMVHolder.superTextView.setTextColor(marketColorRes);
        }
    }

    public void release() {
        rv = null;
        layoutInflater = null;
        releaseListener();
    }

    /**
     * Reverses marketFocusV by restoring white text, then focuses the selected row.
     */
    public void resumeFocusV() {
        MVHolder tempMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selIndex);
        if (tempMVHolder != null) {
            tempMVHolder.superTextView.setTextColor(Color.WHITE);
            tempMVHolder.handleFocus(true);
        }
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(final int pos) {
        // Positions outside 0 to size-1 are ignored. If the row isn't laid out, it scrolls there
        // and tries again one frame later; for example, pos 20 in a list showing rows 0-9 gets
        // focus on the posted retry, and selIndex changes only once a holder is found.
        if (pos >= 0 && pos < size) {
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null) {
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // release may have nulled rv before this runnable runs.
                        if (rv == null) return;
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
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
    }

    @Override
    public void onBindViewHolder(MVHolder mvHolder, int i) {
        mvHolder.setText(datas.get(i).getName());
        // Rebinding reattaches the shared trio, so a recycled row always forwards to this
        // adapter's current listeners.
        mvHolder.initListener(this);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MVHolder(layoutInflater.inflate(R.layout.cr_vod_main_kind_item, viewGroup, false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(View itemV) {
            super(itemV);
            // The root of the inflated item layout must itself be a SuperTextView.
            superTextView = (SuperTextView) itemV;
        }

        public void handleFocus(boolean isFocus) {
            EXUtils.focusV(superTextView, isFocus, true);
        }

        public void initListener(PKindAdapter cls) {
            if (cls != null && superTextView != null) {
                superTextView.setOnClickListener(cls.mOnClickListener);
                superTextView.setOnFocusChangeListener(cls.mOnFocusChangeListener);
                superTextView.setOnKeyListener(cls.mOnKeyListener);
            }
        }

        public void setText(String text) {
            superTextView.setText(text);
        }
    }

    public static class MOnClickListener implements View.OnClickListener {
        public PKindAdapter hostCls;

        public MOnClickListener(PKindAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public void onClick(View view) {
            // After release, hostCls is null and clicks are dropped.
            if (hostCls == null) {
                return;
            }
            try {
                // The position comes from the clicked view, not from selIndex. An exception in any
                // callback is swallowed and skips the listeners after it.
                int pos = hostCls.rv.getChildAdapterPosition(view);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(view, pos);
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public PKindAdapter hostCls;

        public MOnKeyListener(PKindAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Up events are not forwarded, so listeners see a key on press and repeats but not on
            // release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (hostCls == null) {
                return false;
            }
            try {
                int pos = hostCls.rv.getChildAdapterPosition(view);
                int num = hostCls.onRvItemListenerNum;
                for (int i = 0; i < num; i++) {
                    hostCls.onRvItemListeners.get(i).onItemKey(view, pos, event, keyCode);
                }
            } catch (Exception e) {
            }
            // Returning false on every path leaves the event to default handling, such as focus
            // movement.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public PKindAdapter hostCls;

        public MOnFocusChangeListener(PKindAdapter cls) {
            this.hostCls = cls;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            if (hostCls == null) {
                return;
            }
            // Only focus gain is reported; loss is ignored.
            if (b) {
                try {
                    int pos = hostCls.rv.getChildAdapterPosition(view);
                    int num = hostCls.onRvItemListenerNum;
                    for (int i = 0; i < num; i++) {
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
