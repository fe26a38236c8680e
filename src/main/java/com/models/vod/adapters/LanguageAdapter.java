/*
 * Shows the language names from two string-array resources as RecyclerView rows and turns row
 * clicks, key presses and focus gains into calls on registered OnRvItemListener objects. One
 * click, one key and one focus listener are created per adapter and set on every bound row. Each
 * of them works out the row's position from the RecyclerView and loops over the listener list. The
 * selected row is tracked in selIndex and selMVHolder, which both setSelection and the focus
 * listener write. The RecyclerView reference arrives only through onAttachedToRecyclerView, so
 * selection and dispatch need the adapter to be attached first, and release detaches everything.
 */
package com.models.vod.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MVHolder> {
    /**
     * languageNum is fixed from the name array at construction and bounds every position check.
     * selIndex is -1 while nothing is selected. onRvItemListenerNum is kept equal to the list
     * size, and the dispatch loops iterate up to it.
     */
    public int languageNum, selIndex, onRvItemListenerNum;
    public String[] languageArr, languageTagArr;
    public List<OnRvItemListener> onRvItemListeners;
    public RecyclerView rv;
    public MVHolder selMVHolder;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    public LanguageAdapter(@NonNull Fragment fg) {
        // Both arrays are read once here. getLanguageTag reads the tag array at the same position
        // used for names, so entry i of each is treated as one language.
        languageArr = fg.getResources().getStringArray(R.array.app_support_language);
        languageTagArr = fg.getResources().getStringArray(R.array.app_support_language_tag);
        languageNum = languageArr.length;
        initListener();
        onRvItemListeners = new ArrayList<>();
        resetSelIndex();
    }

    private void initListener() {
        // Releasing first means a repeated call never leaves an older listener still pointing at
        // this adapter.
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

    public void addRvItemListener(@Nullable OnRvItemListener l) {
        // Duplicates are skipped via indexOf, so registering the same listener twice still gives
        // one callback per event. The counter moves only when the list actually changes.
        if (l != null && onRvItemListeners != null && onRvItemListeners.indexOf(l) < 0) {
            onRvItemListeners.add(l);
            ++onRvItemListenerNum;
        }
    }

    public void delVodKindListener(@Nullable OnRvItemListener l) {
        // Removal and the counter decrement happen only for a registered listener, which keeps the
        // counter equal to the list size.
        if (l != null && onRvItemListeners != null && onRvItemListeners.indexOf(l) >= 0) {
            onRvItemListeners.remove(l);
            --onRvItemListenerNum;
        }
    }

    @Override
    public int getItemCount() {
        return languageNum;
    }

    @Nullable
    public String getLanguage(int pos) {
        // Returns null for a position outside 0..languageNum-1, or after release has cleared the
        // array.
        if (pos >= 0 && pos < languageNum && languageArr != null) return languageArr[pos];
        else return null;
    }

    @Nullable
    public String getLanguageTag(int pos) {
        // The bound is languageNum, the number of names, rather than the tag array's own length.
        if (pos >= 0 && pos < languageNum && languageTagArr != null) return languageTagArr[pos];
        else return null;
    }

    public int getSelIndex() {
        return selIndex;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // rv is assigned only here. setSelection and all three listeners read it, so they need the
        // adapter attached first.
        rv = recyclerView;
    }

    public void release() {
        // Releasing the listeners nulls their host reference, so rows that still hold them ignore
        // later events. The runnable posted by setSelection checks rv for the same reason.
        releaseListener();
        rv = null;
        selMVHolder = null;
        languageArr = null;
        languageTagArr = null;
        if (onRvItemListeners != null) {
            onRvItemListeners.clear();
            onRvItemListeners = null;
        }
    }

    public void resetSelIndex() {
        selIndex = -1;
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(int pos) {
        // Positions outside 0..languageNum-1 are ignored and leave selIndex unchanged.
        if (pos >= 0 && pos < languageNum) {
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null) {
                // Item not laid out yet: scroll to it, then focus it after layout
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rv == null) return;
                        // selIndex is set only once a holder is found. If the row still isn't laid
                        // out after the scroll, the selection stays where it was.
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
                            selIndex = pos;
                            selMVHolder.handleFocus(LanguageAdapter.this, true);
                        }
                    }
                });
            } else {
                selIndex = pos;
                selMVHolder.handleFocus(this, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        holder.setText(languageArr[position]);
        // The same three listener objects are shared by all rows and work out the position from
        // the view at event time, so binding only has to attach them.
        holder.initListener(this);
    }

    @NonNull
    @Override
    public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        return new MVHolder(LayoutInflater.from(ctx).inflate(
                R.layout.vod_language_menu_item, parent, false
        ));
    }

    public static class MOnClickListener implements View.OnClickListener {
        public LanguageAdapter hostCls;

        public MOnClickListener(@NonNull LanguageAdapter cls) {
            hostCls = cls;
        }

        @Override
        public void onClick(@NonNull View v) {
            if (hostCls == null) return;

            try {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view no longer
                // tied to an adapter position, and listeners receive that value unchanged. Any
                // exception ends the loop, so listeners after a failing one are not called.
                int position = hostCls.rv.getChildAdapterPosition(v);
                int listenerNum = hostCls.onRvItemListenerNum;

                for (int i=0; i<listenerNum; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public LanguageAdapter hostCls;

        public MOnFocusChangeListener(@NonNull LanguageAdapter cls) {
            hostCls = cls;
        }

        @Override
        public void onFocusChange(@NonNull View v, boolean hasFocus) {
            if (hostCls == null) return;

            try {
                int position = hostCls.rv.getChildAdapterPosition(v);
                // selMVHolder follows the row on both focus gain and loss, but listeners hear only
                // about gains.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);

                if (hasFocus) {
                    int listenerNum = hostCls.onRvItemListenerNum;

                    for (int i = 0; i < listenerNum; i++) {
                        hostCls.onRvItemListeners.get(i).onItemSelected(v, position);
                    }
                }
            } catch (Exception ignored) {}
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public LanguageAdapter hostCls;

        public MOnKeyListener(@NonNull LanguageAdapter cls) {
            hostCls = cls;
        }

        @Override
        public boolean onKey(@NonNull View v, int keyCode, @NonNull KeyEvent event) {
            // Only non-UP actions, such as ACTION_DOWN, are forwarded to the listeners.
            if (event.getAction() != KeyEvent.ACTION_UP && hostCls != null) {
                try {
                    int position = hostCls.rv.getChildAdapterPosition(v);
                    int listenerNum = hostCls.onRvItemListenerNum;

                    for (int i=0; i<listenerNum; i++) {
                        hostCls.onRvItemListeners.get(i).onItemKey(v, position,event, keyCode);
                    }
                } catch (Exception ignored) {}
            }
            // Returning false leaves the event unconsumed, so default handling such as focus
            // movement still runs after the listeners.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public SuperTextView superTextView;

        public MVHolder(@NonNull View v) {
            super(v);
            superTextView = v.findViewById(R.id.language_menu_item_v);
        }

        public void handleFocus(@NonNull LanguageAdapter adp, boolean hasFocus) {
            // The adapter argument is not used here; focus is applied to the whole row view
            // through EXUtils.focusV.
            EXUtils.focusV(itemView, hasFocus, true);
        }

        public void initListener(LanguageAdapter adp) {
            if (adp != null && itemView != null) {
                itemView.setOnClickListener(adp.mOnClickListener);
                itemView.setOnFocusChangeListener(adp.mOnFocusChangeListener);
                itemView.setOnKeyListener(adp.mOnKeyListener);
            }
        }

        public void setText(@NonNull String text) {
            superTextView.setText(text);
        }
    }
}
