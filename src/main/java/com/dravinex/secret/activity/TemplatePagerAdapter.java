/*
 * Splits 25 template indices into pages of 15 and shows each page as a five-column GridView. Each
 * page's TemplateGridAdapter receives that page's sublist, its start index and a column width
 * derived from the screen width. getPagerHeight reuses the same width math, so a caller can size
 * the pager to three rows without building a page. The GridView returned by instantiateItem also
 * serves as the page key that isViewFromObject and destroyItem receive.
 */
package com.dravinex.secret.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class TemplatePagerAdapter extends PagerAdapter {

    private final static int PAGE_ITEM_COUNT = 15;
    private final static int COLUMN_COUNT = 5;
    private final static int GRID_PADDING = 10;

    private Context context;
    private List<Integer> templateBgIds;
    private int screenWidth;

    public TemplatePagerAdapter(Context context, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
        templateBgIds = new ArrayList<Integer>();
        // Indices 0 to 24 are each used as a defaultBg index. They fill one full page of 15 and a
        // second page of 10.
        for (int i = 0; i < 25; i++) {
            templateBgIds.add(i);
        }
    }

    /**
     * Subtracts two outer paddings and four inner gaps, then divides by five with integer
     * division. Example: screenWidth 720 gives (720 - 20 - 40) / 5 = 132.
     */
    private static int getColumnWidth(int screenWidth) {
        return (screenWidth - GRID_PADDING * 2 - GRID_PADDING * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
    }

    private int getItemStartIndex(int position) {
        return position * PAGE_ITEM_COUNT;
    }

    /**
     * Three rows of square cells plus four paddings: top, bottom and two row gaps. Example:
     * screenWidth 720 gives 132 * 3 + 40 = 436.
     */
    public static int getPagerHeight(int screenWidth) {
        int columnWidth = getColumnWidth(screenWidth);
        return columnWidth * 3 + GRID_PADDING * 4;
    }

    /**
     * The end is clamped to the list size, so the last page can be short. Page 1 runs from 15 to
     * min(30, 25) = 25. subList returns a view backed by templateBgIds.
     */
    private List<Integer> getTemplates(int position) {
        final int start = getItemStartIndex(position);
        int end = start + PAGE_ITEM_COUNT;
        return templateBgIds.subList(start, Math.min(end, templateBgIds.size()));
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page still counts: ceil(25 / 15) = 2.
        return (int) Math.ceil((double) templateBgIds.size() / (double) PAGE_ITEM_COUNT);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(context);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setPadding(GRID_PADDING, GRID_PADDING, GRID_PADDING, GRID_PADDING);
        gridView.setColumnWidth(getColumnWidth(screenWidth));
        gridView.setHorizontalSpacing(GRID_PADDING);
        gridView.setVerticalSpacing(GRID_PADDING);
        TemplateGridAdapter adapter = new TemplateGridAdapter(context, getTemplates(position),
                getItemStartIndex(position), getColumnWidth(screenWidth));
        gridView.setAdapter(adapter);
        // The page must be added to the container before it is returned. destroyItem later removes
        // that same object.
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
