/*
 * Shows VODKind names in a RecyclerView as focusable items of fixed width, and keeps one committed
 * choice (endSelIndex) drawn in a highlight color. Each item's click, focus gain and key-down
 * event is passed, with its adapter position, to the registered OnRvItemListeners. The constructor
 * builds three listener objects that hold a reference back to the adapter, and they are bound to
 * every item view. The RecyclerView is only known after onAttachedToRecyclerView, so setSelection,
 * and setEndSelIndex with a non-negative position, need the adapter attached first. selIndex
 * follows the focused item and setDatas resets it to the committed one.
 */
package com.models.vod.adapters;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.VODKind;
import com.models.vod.interfaces.OnRvItemListener;
import com.models.vod.utils.EXUtils;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.List;

public class
FilterCategoryAdapter
extends RecyclerView.Adapter<FilterCategoryAdapter.MVHolder>
{
    public ArrayList<VODKind> datas;
    public int size;
    public RecyclerView rv;
    /**
     * Width in pixels forced onto the layout params of every inflated item.
     */
    public int itemWidth;
    // 选中的VH
    public MVHolder selMVHolder;
    public MOnClickListener mOnClickListener;
    public MOnKeyListener mOnKeyListener;
    public MOnFocusChangeListener mOnFocusChangeListener;
    public int onRvItemListenerNum;
    public List<OnRvItemListener> onRvItemListeners;
    /**
     * Position last focused through setSelection, or the committed position after setDatas; -1
     * when there is none.
     */
    public int selIndex;
    /**
     * Position of the committed item, -1 when there is none; onBindViewHolder highlights only this
     * position.
     */
    public int endSelIndex;
    /**
     * A color value parsed from a hex string, not a resource id.
     */
    public int marketColorResId;


    public
    FilterCategoryAdapter(int itemWidth)
    {
        this.itemWidth = itemWidth;
        // Both start at -1, so nothing is highlighted until setDatas or a setter supplies a
        // position; with a negative pos, setEndSelIndex returns before touching rv, which is still
        // null here.
        resetSelIndex();
        resetEndSelIndex();
        initListener();
        this.onRvItemListeners = new ArrayList<>();
        this.marketColorResId = Color.parseColor("#2cfcf9");
    }

    private void
    clearDatas()
    {
        // Empties the held list in place and drops it; setDatas skips this when the same list is
        // passed back, so that list keeps its contents.
        if(null != this.datas){
            this.datas.clear();
            this.datas=null;
        }
    }

    private void
    initListener()
    {
        releaseListener();
        this.mOnClickListener = new MOnClickListener(this);
        this.mOnKeyListener = new MOnKeyListener(this);
        this.mOnFocusChangeListener = new MOnFocusChangeListener(this);
    }

    private void
    releaseListener()
    {
        if(null != this.mOnClickListener){
            this.mOnClickListener.release();
            this.mOnClickListener=null;
        }
        if(null != this.mOnKeyListener){
            this.mOnKeyListener.release();
            this.mOnKeyListener=null;
        }
        if(null != this.mOnFocusChangeListener){
            this.mOnFocusChangeListener.release();
            this.mOnFocusChangeListener=null;
        }
    }

    public void
    addRvItemListener(OnRvItemListener l)
    {
        if(null != l
        && null != this.onRvItemListeners
        && this.onRvItemListeners.indexOf(l)<0){
            this.onRvItemListeners.add(l);
            this.onRvItemListenerNum++;
        }
    }

    public void
    delVodKindListener(OnRvItemListener l)
    {
        if(null != l
        && null != this.onRvItemListeners
        && this.onRvItemListeners.indexOf(l)>=0){
            this.onRvItemListeners.remove(l);
            this.onRvItemListenerNum--;
        }
    }

    public int
    getEndSelIndex()
    {
        return endSelIndex;
    }

    @Override
    public int
    getItemCount()
    {
        return this.size;
    }

    public VODKind
    getItemObject(int position)
    {
        // Bounds are checked against size; e.g. with size 4, positions 0..3 return items, while 4
        // or -1 return null.
        return this.size > position && position >= 0?this.datas.get(position):null;
    }

    public int
    getSelIndex()
    {
        return this.selIndex;
    }

    public MVHolder
    getSelMVHolder()
    {
        return selMVHolder;
    }

    public void
    marketEndSel()
    {
        // selMVHolder may be the committed item's holder or one that setSelection later focused,
        // and it is the one that gets highlighted.
        if(null != this.selMVHolder){
            this.selMVHolder.market(this, true);
        }
    }

    @Override
    public void
    onAttachedToRecyclerView(RecyclerView rv)
    {
        super.onAttachedToRecyclerView(rv);
        // Stored here because the constructor receives no RecyclerView.
        this.rv=rv;
    }

    @Override
    public void
    onBindViewHolder(MVHolder vh, int position)
    {
        vh.setText(this.datas.get(position));
        boolean marketC;
        // The color is set on every bind, so a recycled holder that showed the committed item
        // elsewhere turns white again.
        if(position == endSelIndex){
            marketC=true;
        }else{
            marketC=false;
        }
        vh.market(this, marketC);
        vh.initListener(this);
        // Keeps selMVHolder pointing at the holder that currently shows the committed item after
        // scrolling rebinds it.
        if(marketC) this.selMVHolder=vh;
    }

    @Override
    public MVHolder
    onCreateViewHolder(ViewGroup parent, int vt)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_filter_category_item, parent, false);
        // Inflating with the parent gives the view non-null layout params, so the width override
        // takes effect.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width=this.itemWidth;
        v.setLayoutParams(lp);
        return new MVHolder(v);
    }

    public void
    release()
    {
        this.rv=null;
        this.selMVHolder=null;
        // clearDatas empties the list that was passed to setDatas in place, so the caller's list
        // is emptied too.
        clearDatas();
        releaseListener();
    }

    public void
    resetEndSelIndex()
    {
        setEndSelIndex(-1);
    }

    public void
    resetSelIndex()
    {
        setSelIndex(-1);
    }

    public void
    resumeEndSel()
    {
        // Turns the held item's text white without changing endSelIndex, so a later bind of that
        // position highlights it again.
        if(null != this.selMVHolder){
            this.selMVHolder.market(this, false);
        }
    }

    public void
    setDatas(ArrayList<VODKind> datas, int endSelIndex)
    {
        if(this.datas != datas) clearDatas();
        this.datas = datas;
        this.size = null == datas?0:datas.size();
        // The committed index is also the initial focus index; e.g. setDatas(list, 2) gives
        // selIndex 2 and endSelIndex 2, and selMVHolder is filled when position 2 is bound.
        this.selIndex = this.endSelIndex = endSelIndex;
        notifyDataSetChanged();
    }

    public void
    setEndSelIndex(int pos)
    {
        this.endSelIndex = pos;
        if(pos < 0) return;
        // Null when that item is not laid out; onBindViewHolder sets selMVHolder once it is bound.
        this.selMVHolder = (MVHolder)this.rv.findViewHolderForAdapterPosition(pos);
    }

    public void
    setSelIndex(int selIndex)
    {
        this.selIndex = selIndex;
    }

    // 设置选中VH
    public void
    setSelection(final int selection)
    {
        // Positions out of range are ignored; when the list is empty, every position is.
        if(selection < 0||selection >= this.size) return;
        this.selMVHolder = (MVHolder)this.rv.findViewHolderForAdapterPosition(selection);
        if(null == this.selMVHolder){
            // Scrolls so the item gets laid out and retries the lookup in a posted runnable; if
            // there is still no holder, selIndex keeps its old value.
            this.rv.scrollToPosition(selection);
            this.rv.post(new Runnable()
            {
                @Override
                public void
                run()
                {
                    if(null == FilterCategoryAdapter.this.rv) return;
                    // 再次尝试
                    FilterCategoryAdapter.this.selMVHolder = (MVHolder)
                            FilterCategoryAdapter.this.rv.findViewHolderForAdapterPosition(selection);
                    if(null != FilterCategoryAdapter.this.selMVHolder){
                        FilterCategoryAdapter.this.selIndex=selection;
                        FilterCategoryAdapter.this.selMVHolder.handleFocus(true);
                    }
                }
            });
        }else{
            this.selIndex=selection;
            this.selMVHolder.handleFocus(true);
        }
    }

    public static class
    MOnClickListener
    implements View.OnClickListener
    {
        public FilterCategoryAdapter hostCls;

        public
        MOnClickListener(FilterCategoryAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public void
        onClick(View v)
        {
            if(null == this.hostCls) return;
            // Exceptions from the lookup or from any listener are swallowed, so a throwing
            // listener stops the ones after it for this event.
            try{
                int pos = this.hostCls.rv.getChildAdapterPosition(v);
                for(int i=0;i<this.hostCls.onRvItemListenerNum;i++){
                    this.hostCls.onRvItemListeners.get(i).onItemClick(v, pos);
                }
            }catch(Exception e){
            }
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MOnFocusChangeListener
    implements View.OnFocusChangeListener
    {
        public FilterCategoryAdapter hostCls;

        public
        MOnFocusChangeListener(FilterCategoryAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public void
        onFocusChange(View v, boolean hasF)
        {
            if(null == this.hostCls) return;
            try{
                // Runs for both focus gain and loss, so the text's selected state follows focus,
                // which a TextView with marquee ellipsizing needs in order to scroll.
                int pos = this.hostCls.rv.getChildAdapterPosition(v);
                MVHolder vH = (MVHolder)this.hostCls.rv.findViewHolderForAdapterPosition(pos);
                if(null != vH){
                    vH.scrollText(hasF);
                }
                // Only focus gain is passed on to the listeners.
                if(hasF){
                    for(int i=0;i < this.hostCls.onRvItemListenerNum;i++){
                        this.hostCls.onRvItemListeners.get(i).onItemSelected(v, pos);
                    }
                }
            }catch(Exception e){
            }
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MOnKeyListener
    implements View.OnKeyListener
    {
        public FilterCategoryAdapter hostCls;

        public MOnKeyListener(FilterCategoryAdapter hostCls)
        {
            this.hostCls=hostCls;
        }

        @Override
        public boolean
        onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            // Events other than ACTION_UP are forwarded; returning false leaves the key unconsumed
            // for default focus handling.
            if(keyEvent.getAction() == KeyEvent.ACTION_UP) return false;
            if(null == this.hostCls) return false;
            try{
                int pos = this.hostCls.rv.getChildAdapterPosition(view);
                for(int i=0;i<this.hostCls.onRvItemListenerNum;i++){
                    this.hostCls.onRvItemListeners.get(i).onItemKey(view, pos, keyEvent, keyCode);
                }
            }catch(Exception e){
            }
            return false;
        }

        public void
        release()
        {
            this.hostCls=null;
        }
    }

    public static class
    MVHolder
    extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public
        MVHolder(View v)
        {
            super(v);
            // The text is a child found by id, so listeners and focus styling apply to the whole
            // item view while only the text changes color.
            this.textView =
            (TextView)v.findViewById(R.id.vod_filter_category_item_text_v);
        }

        public void
        handleFocus(boolean hasF)
        {
            EXUtils.focusV(itemView, hasF, true);
        }

        public void
        initListener(FilterCategoryAdapter ahc)
        {
            if(null == ahc||null == this.itemView) return;
            this.itemView.setOnClickListener(ahc.mOnClickListener);
            this.itemView.setOnFocusChangeListener(ahc.mOnFocusChangeListener);
            this.itemView.setOnKeyListener(ahc.mOnKeyListener);
        }

        public void
        market(FilterCategoryAdapter ahc, boolean marketC)
        {
            // White for every item except the committed one.
            this.textView.setTextColor(marketC?ahc.marketColorResId:Color.WHITE);
        }

        public void
        scrollText(boolean scrollC)
        {
            this.textView.setSelected(scrollC);
        }

        public void
        setText(VODKind kind)
        {
            this.textView.setText(kind.getName());
        }
    }
}
