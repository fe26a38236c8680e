/*
 * Lists the language names from the lang_arr string-array resource and forwards item clicks, key
 * presses and focus gains to registered OnRvItemListener objects. Three listener objects are
 * created once in the constructor and shared by every bound row, and each reaches back into the
 * adapter for rv and the callback list. selIndex starts at -1 for no choice and changes through
 * setSelIndex, resetSelIndex or setSelection, which focuses a row and scrolls to it first if it is
 * off screen. release detaches the listener objects and drops rv, the array and the callbacks.
 */
package com.models.vod.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class LangAdapter extends RecyclerView.Adapter<LangAdapter.MVHolder> {
    public RecyclerView rv;
    public String[] langArr;
    /**
     * Cached array length, which is also the item count.
     */
    public int langNum;
    public int selIndex;
    public MVHolder selMVHolder;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Add and delete keep this equal to the list size, and the dispatch loops iterate up to it.
     */
    public int onRvItemListenerNum;

    public LangAdapter(Context context) {
        langArr = context.getResources().getStringArray(R.array.lang_arr);
        langNum = langArr.length;
        initListener();
        onRvItemListeners = new ArrayList<OnRvItemListener>();

        // Starts with no row chosen.
        resetSelIndex();
    }

    private void initListener() {
        // Cuts the back reference of any previous listener objects before new ones replace them.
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

    public void addRvItemListener(OnRvItemListener listener) {
        if (listener == null || onRvItemListeners == null) {
            return;
        }
        // Duplicates are ignored so a listener is not notified twice for one event.
        if (onRvItemListeners.indexOf(listener) < 0) {
            onRvItemListeners.add(listener);
            ++onRvItemListenerNum;
        }
    }

    public void delVodKindListener(OnRvItemListener listener) {
        if (listener == null || onRvItemListeners == null) {
            return;
        }
        int index = onRvItemListeners.indexOf(listener);
        if (index >= 0) {
            onRvItemListeners.remove(listener);
            --onRvItemListenerNum;
        }
    }

    @Override
    public int getItemCount() {
        return langNum;
    }

    public String[] getLangArr() {
        return langArr;
    }

    /**
     * 选中索引
     */
    public int getSelIndex() {
        return selIndex;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        rv = recyclerView;
    }

    public void release() {
        // Once the shared listener objects are released, events still delivered to row views
        // return early.
        releaseListener();
        rv = null;
        selMVHolder = null;
        langArr = null;
        if (onRvItemListeners != null) {
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    public void resetSelIndex() {
        // -1 is outside 0..langNum-1, so it matches no row.
        this.selIndex = -1;
    }

    /**
     * 设置索引
     */
    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * 设置选中项
     */
    public void setSelection(final int selection) {
        // Out-of-range values, including -1, are ignored, so setSelection(getSelIndex()) does
        // nothing right after resetSelIndex.
        if (selection < 0 || selection >= langNum) {
            return;
        }
        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
        if (selMVHolder == null) {
            rv.scrollToPosition(selection);
            // If release ran first, rv is null and the retry is skipped; selIndex changes only if
            // a holder is found.
            rv.post(() -> {
                if (rv == null) return;
                selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(selection);
                if (selMVHolder != null) {
                    selIndex = selection;
                    selMVHolder.handleFocus(LangAdapter.this, true);
                }
            });
        } else {
            selIndex = selection;
            selMVHolder.handleFocus(LangAdapter.this, true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        // position indexes langArr directly, and getItemCount keeps it below langNum.
        holder.setText(langArr[position]);
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.
                language_menu_item, parent, false));
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(@NonNull View itemView) {
            super(itemView);
            // The text sits in a child view with this id, not in the root item view.
            superTextView = itemView.findViewById(R.id.language_menu_item_v);
        }

        public void handleFocus(LangAdapter hostCls, boolean focused) {
            EXUtils.focusV(itemView, focused, true);
        }

        public void initListener(LangAdapter hostCls) {
            if (hostCls == null || itemView == null) {
                return;
            }
            // Listeners go on the root item view, because getChildAdapterPosition in each handler
            // needs a direct child of the RecyclerView.
            itemView.setOnClickListener(hostCls.mOnClickListener);
            itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
            itemView.setOnKeyListener(hostCls.mOnKeyListener);
        }

        public void setText(String text) {
            superTextView.setText(text);
        }
    }

    public MOnClickListener mOnClickListener;

    public static class MOnClickListener implements View.OnClickListener {
        public LangAdapter hostCls;

        public MOnClickListener(LangAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null) {
                return;
            }
            try {
                // The position is an index into langArr, so getLangArr()[position] is the clicked
                // name.
                int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, childAdapterPosition);
                }
            } catch (Exception e) {
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public MOnKeyListener mOnKeyListener;

    public static class MOnKeyListener implements View.OnKeyListener {
        public LangAdapter hostCls;

        public MOnKeyListener(LangAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up events are not dispatched; only down and repeat actions reach the callbacks.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (hostCls == null) {
                return false;
            }
            try {
                int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                    hostCls.onRvItemListeners.get(i).onItemKey(v, childAdapterPosition, event, keyCode);
                }
            } catch (Exception e) {
            }

            // Returning false leaves the event unconsumed, so default focus navigation still runs.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public MOnFocusChangeListener mOnFocusChangeListener;

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public LangAdapter hostCls;

        public MOnFocusChangeListener(LangAdapter hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hostCls == null) {
                return;
            }

            try {
                int childAdapterPosition = hostCls.rv.getChildAdapterPosition(v);

                // Set on focus loss as well as gain, so it follows the row of the latest focus
                // event; selIndex is not changed here.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(childAdapterPosition);

                // Only focus gains notify the callbacks.
                if (hasFocus) {
                    for (int i = 0, len = hostCls.onRvItemListenerNum; i < len; ++i) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, childAdapterPosition);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Once the back reference is null, onFocusChange returns at once.
         */
        public void release() {
            hostCls = null;
        }
    }

}
