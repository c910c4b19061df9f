/*
 * Supplies the square color cells for one page of the template grid. Each item is an index into
 * the defaultBg string array. getView sizes each cell width by width, tags it with its template
 * index across all pages, and paints it with the color parsed from that array entry.
 */
package com.dravinex.secret.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravinex.secret.R;

import java.util.List;

public class TemplateGridAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> templateBgIds;
    /**
     * Position of this page's first item in the full template list. It is added to each position
     * so that tags stay unique across pages.
     */
    private int startIndex;
    private int width;

    /**
     * @param context
     * @param startIndex
     *            page起始位置
     * @param width
     *            view显示宽度
     */
    public TemplateGridAdapter(Context context, List<Integer> templateBgIds, int startIndex, int width) {
        this.context = context;
        this.templateBgIds = templateBgIds;
        this.startIndex = startIndex;
        this.width = width;
    }

    @Override
    public int getCount() {
        return templateBgIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return templateBgIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Layout params are set only when a cell is first inflated. A recycled convertView
            // already carries the square size, so this adapter does not reset it.
            convertView = LayoutInflater.from(context).inflate(R.layout.publish_template_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        }
        // index is the stored value, not the position, and it selects the defaultBg entry. An
        // index past the array's end throws ArrayIndexOutOfBoundsException. An entry
        // Color.parseColor cannot read throws IllegalArgumentException.
        final int index = getItem(position);
        // Example: with startIndex 15 and position 2, the tag is 17.
        convertView.setTag(startIndex + position);
        ((ImageView) convertView).setBackgroundColor(Color.parseColor(context.getResources().getStringArray(
                R.array.defaultBg)[index]));
        return convertView;
    }

}
