/*
 * Shows a list of VODMovie items as poster-and-title rows in a grid RecyclerView, loading each
 * poster with Glide and reporting clicks, key presses and focus gains to registered
 * OnRvItemListener objects. One set of click, key and focus listeners is shared by every bound
 * row. Each of them resolves the row's position from the RecyclerView and loops over the listener
 * list. A single DrawableFocusBorder, built on the RecyclerView's parent, is handed the focused
 * row's poster, and the title's selected state follows focus. loadDatas swaps the list, refreshes
 * the rows and then, in a post to the RecyclerView, restores the selection to a given position.
 */
package com.models.vod.adapters;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MVHolder> {
    public static final String TAG = "MovieAdapter";
    /**
     * size is a cached copy of the list length, set only in loadDatas, so getItemCount ignores
     * later changes to the list until loadDatas runs again. spanCount is read once from the grid
     * layout manager. selIndex is -1 while nothing is selected.
     */
    public int onRvItemListenerNum, spanCount, selIndex, size;
    public DrawableFocusBorder focusBorder;
    public List<OnRvItemListener> onRvItemListeners;
    public LayoutInflater layoutInflater;
    public List<VODMovie> vodMovies;
    public RecyclerView rv;
    public ViewGroup rvRootV;
    public GridLayoutManager layoutManager;
    public MVHolder selMVHolder;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;

    /**
     * The RecyclerView must already have a GridLayoutManager and a ViewGroup parent, because both
     * are cast here and the span count is read immediately.
     */
    public MovieAdapter(@NonNull RecyclerView recyclerView) {
        rv = recyclerView;
        rvRootV = (ViewGroup) recyclerView.getParent();
        layoutManager = (GridLayoutManager) rv.getLayoutManager();
        spanCount = layoutManager.getSpanCount();
        layoutInflater = LayoutInflater.from(rv.getContext());
        initListener();
        onRvItemListeners = new ArrayList<>();
        // The border is built against rvRootV, the RecyclerView's parent, and is shared by all
        // rows; focusText hands it the focused poster.
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder()
                .asDrawable()
                .borderResId(R.drawable.focus_2)
                .build(rvRootV);
        resetSelIndex();
    }

    private void clearDatas() {
        // clear() empties the list object itself, not just this reference, so any other holder of
        // the same list sees it become empty.
        if(vodMovies != null) {
            vodMovies.clear();
            vodMovies = null;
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

    public void addRvItemListener(@Nullable OnRvItemListener l) {
        // Duplicates are skipped via indexOf. The counter changes only when the list does, and the
        // dispatch loops iterate up to it.
        if (l != null && onRvItemListeners != null && onRvItemListeners.indexOf(l) < 0) {
            onRvItemListeners.add(l);
            ++onRvItemListenerNum;
        }
    }

    public void clearSelVFocus() {
        // Passing false only drops the title's selected state; the focus border is not touched.
        if (selMVHolder != null) {
            selMVHolder.focusText(this, false);
        }
    }

    public void delVodKindListener(@Nullable OnRvItemListener l) {
        if (l != null && onRvItemListeners != null && onRvItemListeners.indexOf(l) >= 0) {
            onRvItemListeners.remove(l);
            --onRvItemListenerNum;
        }
    }

    @Override public int getItemCount() {
        return size;
    }

    @Nullable
    public VODMovie getItemObject(int pos) {
        try {
            // An out-of-range position or a null list throws inside the try, so both give null.
            return vodMovies.get(pos);
        } catch (Exception ignored) {
            return null;
        }
    }

    public int getSelIndex() {
        return selIndex;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public boolean isLastLine(int pos) {
        // True for any position past the first row. With spanCount 5, positions 0 to 4 give false
        // and 5 or more give true.
        return pos >= spanCount;
    }

    public void loadDatas(@Nullable ArrayList<VODMovie> datas, int initPos) {
        // The old list is cleared only when a different list object arrives. Passing the current
        // list again keeps its contents.
        if (datas != vodMovies) {
            clearDatas();
        }
        vodMovies = datas;
        // A null list gives size 0, so getItemCount reports no rows.
        size = vodMovies == null ? 0 : vodMovies.size();
        notifyDataSetChanged();
        // Posting waits until the rows refreshed by notifyDataSetChanged can be laid out. selIndex
        // takes initPos even when the list is empty or focus is blocked. Focus moves only when the
        // parent does not block descendant focus, and setSelection then ignores positions outside
        // 0..size-1.
        rv.post(new Runnable() {
            @Override public void run() {
                if (rv == null) return;
                selIndex = initPos;
                if (size > 0 && rv != null) {
                    if (rvRootV.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        setSelection(initPos);
                    }
                }
            }
        });
    }

    public void release() {
        // Only rv, the inflater and the listeners are dropped. The posted runnables return on a
        // null rv, and released listeners ignore events.
        rv = null;
        layoutInflater = null;
        releaseListener();
    }


    public void resetSelIndex() {
        selIndex = -1;
    }

    public void setFocusBorderVisibility(boolean visibility) {
        MLog.d(TAG, "setFocusBorderVisibility " + visibility);
        focusBorder.setVisible(visibility);
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    public void setSelection(int pos) {
        // Positions outside 0..size-1 do nothing and leave selIndex unchanged.
        if (pos >= 0 && pos < size) {
            selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
            if (selMVHolder == null) {
                // Item not laid out yet: scroll to it, then focus it after layout
                rv.scrollToPosition(pos);
                rv.post(new Runnable() {
                    @Override public void run() {
                        if (rv == null) return;
                        // If the row is still not laid out after the scroll, no holder is found
                        // and selIndex keeps its old value.
                        selMVHolder = (MVHolder) rv.findViewHolderForAdapterPosition(pos);
                        if (selMVHolder != null) {
                            selIndex = pos;
                            selMVHolder.handleFocus(MovieAdapter.this, true);
                        }
                    }
                });
            } else {
                selIndex = pos;
                // handleFocus both focuses the row view and hands its poster to the shared border.
                selMVHolder.handleFocus(this, true);
            }
        }
    }

    @Override public void onBindViewHolder(@NonNull MVHolder holder, int position) {
        holder.loadData(vodMovies.get(position));
        // All rows share the same three listener objects, which find the row's position from the
        // view at event time, so binding only needs to attach them.
        holder.initListener(this);
    }


    @NonNull @Override public MVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MVHolder(
                layoutInflater.inflate(R.layout.vod_main_movie_item, parent, false)
        );
    }

    public static class MOnClickListener implements View.OnClickListener {
        public MovieAdapter hostCls;

        public MOnClickListener(@NonNull MovieAdapter cls) {
            hostCls = cls;
        }

        @Override
        public void onClick(@NonNull View v) {
            if (hostCls == null) return;

            try {
                // A detached view gives RecyclerView.NO_POSITION (-1), which listeners receive
                // unchanged. Any exception stops the loop, so listeners after a failing one are
                // skipped.
                int position = hostCls.rv.getChildAdapterPosition(v);
                int listenerNum = hostCls.onRvItemListenerNum;

                for (int i = 0; i < listenerNum; i++) {
                    hostCls.onRvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception ignored) {}
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public MovieAdapter hostCls;

        public MOnFocusChangeListener(@NonNull MovieAdapter cls) {
            hostCls = cls;
        }

        @Override
        public void onFocusChange(@NonNull View v, boolean hasFocus) {
            if (hostCls == null) return;

            try {
                int position = hostCls.rv.getChildAdapterPosition(v);
                // On gain the border takes this poster and the title is selected; on loss only the
                // title is deselected. Listeners are told only about gains.
                hostCls.selMVHolder = (MVHolder) hostCls.rv.findViewHolderForAdapterPosition(position);
                if (hostCls.selMVHolder != null) {
                    hostCls.selMVHolder.focusText(hostCls, hasFocus);
                }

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
        public MovieAdapter hostCls;

        public MOnKeyListener(@NonNull MovieAdapter cls) {
            hostCls = cls;
        }

        @Override
        public boolean onKey(@NonNull View v, int keyCode, @NonNull KeyEvent event) {
            // Key-down and other non-UP actions reach the listeners. Returning false below leaves
            // the event unconsumed, so default focus movement still happens.
            if (event.getAction() != KeyEvent.ACTION_UP && hostCls != null) {
                try {
                    int position = hostCls.rv.getChildAdapterPosition(v);
                    int listenerNum = hostCls.onRvItemListenerNum;

                    for (int i = 0; i < listenerNum; i++) {
                        hostCls.onRvItemListeners.get(i).onItemKey(v, position,event, keyCode);
                    }
                } catch (Exception ignored) {}
            }
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MVHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public MVHolder(@NonNull View v) {
            super(v);
            imageView = v.findViewById(R.id.main_movie_img_v);
            textView = v.findViewById(R.id.main_movie_text_v);
        }

        // hostCls is only used when hasFocus is true
        public void focusText(@Nullable MovieAdapter hostCls, boolean hasFocus) {
            if (hasFocus) {
                hostCls.focusBorder.onFocus(imageView, FocusBorder.OptionsFactory.get(1.0f, 1.0f));
            }
            // The title's selected state tracks focus on both gain and loss.
            textView.setSelected(hasFocus);
        }

        public void handleFocus(@NonNull MovieAdapter hostCls, boolean hasFocus) {
            // Row focus is applied first through EXUtils.focusV, then the border and title follow
            // through focusText.
            EXUtils.focusV(itemView, hasFocus, true);
            focusText(hostCls, hasFocus);
        }

        public void initListener(MovieAdapter hostCls) {
            if (hostCls != null && itemView != null) {
                itemView.setOnClickListener(hostCls.mOnClickListener);
                itemView.setOnFocusChangeListener(hostCls.mOnFocusChangeListener);
                itemView.setOnKeyListener(hostCls.mOnKeyListener);
            }
        }

        @SuppressLint("CheckResult")
        public void loadData(@NonNull VODMovie data) {
            // Glide shows linkvod while the poster loads and also when the load fails.
            Glide.with(itemView.getContext())
                    .load(data.getImg())
                    .placeholder(R.drawable.linkvod)
                    .error(R.drawable.linkvod)
                    .into(imageView);
            textView.setText(data.getTitle());
            // Clears any selected title left on a recycled holder from the item it showed before.
            focusText(null, false);
        }
    }
}
