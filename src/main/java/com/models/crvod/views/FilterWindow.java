/*
 * A bottom popup lets the user filter the catalogue by four rows: category, area, language and
 * year. The rows are stacked horizontal RecyclerViews, and D-pad up and down move focus between
 * them. Choosing an item records its name in selCategoryArr and derives kid from the category row.
 * It then rebuilds vodKind's name from all four choices, posts MSG.LOAD_SER_MOVIES to the handler,
 * and dismisses the popup. The row contents arrive later through initDatas, after the constructor
 * has started CRVODHelper's filter-category scan with the same handler.
 */
package com.models.crvod.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendara.utils.Utils;
import com.models.crvod.adapters.FilterCategoryAdapter;
import com.models.crvod.adapters.FilterYearAdapter;
import com.models.crvod.exact.CRVODHelper;
import com.models.crvod.interfaces.MWindow;
import com.models.crvod.interfaces.OnRvItemListener;
import com.models.crvod.utils.EXUtils;
import com.models.crvod.utils.MSG;
import com.models.vod.datas.VODKind;
import com.renbevia.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterWindow implements MWindow {
    public static final String TAG = "FilterWindow";
    public PopupWindow window;
    public RecyclerView kindRv;
    public LinearLayout kindRootV;
    public RecyclerView areaRv;
    public RecyclerView langRv;
    public RecyclerView yearRv;
    public FilterCategoryAdapter categoryAdapter;
    public FilterCategoryAdapter areaAdapter, langAdapter;
    public FilterYearAdapter yearAdapter;

    /**
     * This pseudo-kind stands for the filter. Its name is rewritten on each selection, and its pid
     * and kid stay -4.
     */
    public VODKind vodKind;
    public String kid;
    /**
     * Indexes 0 to 3 match the category, area, language and year rows. Each slot starts as the
     * localised "all" string until that row gets a selection.
     */
    public String[] selCategoryArr = new String[4];//category,area,lang,year
    public String allStr;
    public OnRvItemListener kindListener, areaListener, langListener, yearListener;
    public Handler handler;
    public LinearLayout areaRootV;
    public LinearLayout langRootV;
    public LinearLayout yearRootV;
    public VodFilterCategoryItemDecoration itemDecoration;

    /**
     * The constructor inflates the layout, gives all four rows the same item decoration and item
     * width, and wires a listener to each adapter. Its last step starts the filter-category scan,
     * so the handler must be ready to receive its messages.
     */
    public FilterWindow(Fragment fragment, Handler h) {
        allStr = fragment.getString(R.string.all);
        Arrays.fill(selCategoryArr, allStr);
        vodKind = new VODKind();
        vodKind.setPid(-4);
        vodKind.setKid(-4);
        vodKind.setName(fragment.getString(R.string.filter));

        itemDecoration = new VodFilterCategoryItemDecoration(fragment.getContext());

        this.handler = h;

        Context ctx = fragment.getContext();
        View vodFilterWindow = LayoutInflater.from(ctx).inflate(
                R.layout.vod_filter_window, null);

        TextView categoryHeadV = (TextView) vodFilterWindow.findViewById(R.id.vod_filter_category_head_v);
        TextView areaHeadV = (TextView) vodFilterWindow.findViewById(R.id.vod_filter_area_head_v);
        TextView langHeadV = (TextView) vodFilterWindow.findViewById(R.id.vod_filter_lang_head_v);
        TextView yearHeadV = (TextView) vodFilterWindow.findViewById(R.id.vod_filter_year_head_v);
        categoryHeadV.setText(fragment.getString(R.string.kind_head));
        areaHeadV.setText(fragment.getString(R.string.area_head));
        langHeadV.setText(fragment.getString(R.string.lang_head));
        yearHeadV.setText(fragment.getString(R.string.year_head));

        int width = (int) fragment.getResources().getDimension(R.dimen.cr_vod_filter_category_item_width);

        kindRootV = (LinearLayout) vodFilterWindow.findViewById(R.id.vod_filter_category_root_v);
        kindRv = (RecyclerView) vodFilterWindow.findViewById(R.id.vod_filter_category_rv);
        kindRv.addItemDecoration(itemDecoration);
        kindRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new FilterCategoryAdapter(width);
        kindRv.setAdapter(categoryAdapter);

        areaRootV = (LinearLayout) vodFilterWindow.findViewById(R.id.vod_filter_area_root_v);
        areaRv = (RecyclerView) vodFilterWindow.findViewById(R.id.vod_filter_area_rv);
        areaRv.addItemDecoration(itemDecoration);
        areaRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        areaAdapter = new FilterCategoryAdapter(width);
        areaRv.setAdapter(areaAdapter);

        langRootV = (LinearLayout) vodFilterWindow.findViewById(R.id.vod_filter_lang_root_v);
        langRv = (RecyclerView) vodFilterWindow.findViewById(R.id.vod_filter_lang_rv);
        langRv.addItemDecoration(itemDecoration);
        langRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        langAdapter = new FilterCategoryAdapter(width);
        langRv.setAdapter(langAdapter);

        yearRootV = (LinearLayout) vodFilterWindow.findViewById(R.id.vod_filter_year_root_v);
        yearRv = (RecyclerView) vodFilterWindow.findViewById(R.id.vod_filter_year_rv);
        yearRv.addItemDecoration(itemDecoration);
        yearRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        yearAdapter = new FilterYearAdapter(width);
        yearRv.setAdapter(yearAdapter);


        window = new PopupWindow(vodFilterWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) fragment.getResources().getDimension(R.dimen.cr_vod_filter_category_window_height)
        );
        //不设置格式对象背景则无法响应按键事件
        window.setBackgroundDrawable(new BitmapDrawable());
        // A focusable popup takes key events away from the screen beneath it while it is showing.
        window.setFocusable(true);
        window.setTouchable(true);

        categoryAdapter.addRvItemListener(
                kindListener = new KindRvItemListener(this)
        );
        areaAdapter.addRvItemListener(
                areaListener = new AreaRvItemListener(this)
        );
        langAdapter.addRvItemListener(
                langListener = new LangRvItemListener(this)
        );
        yearAdapter.addRvItemListener(
                yearListener = new YearRvItemListener(this)
        );

        CRVODHelper.Ins().scanFilterCategory(fragment.getContext(),handler);
    }

    /**
     * Moves the adapter's end selection to pos and stores that item's name in slot type. kid is
     * then read from the category row: index 0 or a missing item gives -5, otherwise the kind's
     * kid, so picking an area keeps the chosen category's kid.
     */
    private void handleOthCategorySel(
            FilterCategoryAdapter adapter, int type, int pos) {
        adapter.resumeEndSel();
        adapter.setEndSelIndex(pos);
        adapter.marketEndSel();

        VODKind entity = adapter.getItemObject(pos);
        selCategoryArr[type] = entity.getName();
        VODKind kind = categoryAdapter.getItemObject(categoryAdapter.getEndSelIndex());
        kid = String.valueOf(
                (kind == null || categoryAdapter.getEndSelIndex() == 0) ? -5 : kind.getKid());
        handleSel();
        hide();
    }

    /**
     * The year row takes its text from the selected view holder instead of a data object. If no
     * holder is bound, nothing is recorded or sent, but the popup still closes. Unlike the other
     * rows, a category at index 0 yields kid 0 here, not -5.
     */
    private void handleYearCategorySel(int pos) {
        yearAdapter.resumeEndSel();
        yearAdapter.setEndSelIndex(pos);
        yearAdapter.marketEndSel();
        FilterYearAdapter.MVHolder holder = yearAdapter.getSelMVHolder();
        if (holder != null) {
            selCategoryArr[3] = holder.getText();

            VODKind vk = categoryAdapter.getItemObject(categoryAdapter.getEndSelIndex());
            this.kid = String.valueOf(
                    (vk != null && categoryAdapter.getEndSelIndex() != 0) ? vk.getKid() : 0
            );
            handleSel();
        }
        hide();
    }

    /**
     * Builds a name like "all|area|all|year" in the fixed order category|area|language|year, then
     * signals the handler to load filtered movies.
     */
    private void handleSel() {
        String name = String.format("%s|%s|%s|%s",
                selCategoryArr[0],
                selCategoryArr[1],
                selCategoryArr[2],
                selCategoryArr[3]);
        vodKind.setName(name);
        Utils.sendMsg(handler, MSG.LOAD_SER_MOVIES);
    }

    public VODKind getVodKind() {
        return vodKind;
    }

    /**
     * Returns the kid set by the most recent selection. It is null until the first one.
     */
    public String getExContent() {
        return kid;
    }

    @Override
    public void hide() {
        window.dismiss();
    }

    /**
     * The three lists fill the category, area and language rows, and the year row is generated
     * from the "all" label. Each row starts with index 0 selected. If the popup is already open,
     * focus goes straight to the category row.
     */
    public void initDatas(ArrayList<VODKind> list, ArrayList<VODKind> ys, ArrayList<VODKind> lngs) {
        categoryAdapter.setDatas(list, 0);
        areaAdapter.setDatas(ys, 0);
        langAdapter.setDatas(lngs, 0);
        yearAdapter.loadDatas(allStr, 0);
        if (window.isShowing()) {
            handleRvFocusChange(null, null,
                    kindRootV, kindRv, categoryAdapter, null);
        }
    }

    @Override
    public void release() {
        hide();
        handler = null;
        window = null;
        kindRv = null;
        kindRootV = null;
    }

    @Override
    public void show(View view) {
        window.showAtLocation(
                view, Gravity.BOTTOM, 0, 0
        );
        handleRvFocusChange(null, null,
                kindRootV, kindRv, categoryAdapter, null);
    }

    /**
     * The four listener classes keep a reference to the window in hostCls. The null guard in each
     * method makes calls after release do nothing.
     */
    public static class KindRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public KindRvItemListener(FilterWindow cls) {
            this.hostCls = cls;
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemClick(View view, int position) {
            if (hostCls == null) {
                return;
            }
            hostCls.handleOthCategorySel(hostCls.categoryAdapter, 0, position);
            // Passing only the previous row blocks focus in the row just used, and no row receives
            // it because the popup has been dismissed.
            hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv,
                    null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The category row is the top one, so only DOWN is handled, and it moves to
                    // the area row.
                    hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv,
                            hostCls.areaRootV, hostCls.areaRv, hostCls.areaAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    public static class AreaRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public AreaRvItemListener(FilterWindow cls) {
            this.hostCls = cls;
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemClick(View view, int position) {
            if (hostCls == null) {
                return;
            }
            hostCls.handleOthCategorySel(hostCls.areaAdapter, 1, position);
            hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                    null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.langRootV, hostCls.langRv, hostCls.langAdapter, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.kindRootV, hostCls.kindRv, hostCls.categoryAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    public static class LangRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public LangRvItemListener(FilterWindow cls) {
            this.hostCls = cls;
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemClick(View view, int position) {
            if (hostCls == null) {
                return;
            }
            hostCls.handleOthCategorySel(hostCls.langAdapter, 2, position);
            hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                    null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The year row uses FilterYearAdapter, so it is passed in the last parameter
                    // while cAdapter stays null.
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.yearRootV, hostCls.yearRv, null, hostCls.yearAdapter);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.areaRootV, hostCls.areaRv, hostCls.areaAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    public static class YearRvItemListener implements OnRvItemListener {
        public FilterWindow hostCls;

        public YearRvItemListener(FilterWindow cls) {
            this.hostCls = cls;
        }

        @Override
        public void onItemSelected(View view, int position) {

        }

        @Override
        public void onItemClick(View view, int position) {
            if (hostCls == null) {
                return;
            }
            hostCls.handleYearCategorySel(position);
            hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv,
                    null, null, null, null);
        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) {
                return;
            }
            switch (keyCode) {
                // The year row is the bottom one, so only UP is handled, and it returns to the
                // language row.
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv,
                            hostCls.langRootV, hostCls.langRv, hostCls.langAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Either pair may be null, which lets a caller only release the old row or only focus a new
     * one. The old row has its focus cleared and its children blocked. The new row gets focus at
     * once, but its children are unblocked and re-selected in a posted Runnable. That Runnable
     * runs on a later pass of the UI thread and restores the row's last selected index from
     * whichever adapter is non-null.
     */
    public void handleRvFocusChange(LinearLayout preRootV, RecyclerView preRv,
                                    LinearLayout curRootV, RecyclerView curRv,
                                    FilterCategoryAdapter cAdapter, FilterYearAdapter yAdapter) {
        if (preRootV != null && preRv != null) {
            //取消上一行的焦点
            EXUtils.focusV(preRootV, false, false);
            EXUtils.focusV(preRv, false, false);
            preRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        if (curRootV != null && curRv != null) {
            //焦点移到当前行
            EXUtils.focusV(curRootV, true, false);
            curRootV.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            curRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            if (cAdapter != null) {
                                cAdapter.setSelection(cAdapter.getEndSelIndex());
                            } else if (yAdapter != null) {
                                yAdapter.setSelection(yAdapter.getEndSelIndex());
                            }
                        }
                    }
            );
        }
    }
}
