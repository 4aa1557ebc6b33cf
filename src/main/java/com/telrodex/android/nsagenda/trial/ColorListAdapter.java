/*
 * Feeds a list with one color swatch row per entry of colors, and checks the row at selectedIndex.
 * getView recycles row views through a ColorRowHolder kept in each view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> colors;
    private int selectedIndex;
    private LayoutInflater inflater;

    public ColorListAdapter(Context context, ArrayList<String> colors, int selectedIndex){
        this.colors= colors;
        this.context= context;
        this.selectedIndex=selectedIndex;
        this.inflater=LayoutInflater.from(context);

    }




    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ColorRowHolder holder;

        if(convertView==null) {
            convertView = this.inflater.inflate(R.layout.color_row, null);
            holder = new ColorRowHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.rowColorValue);
            holder.selectedCheck = (CheckedTextView) convertView.findViewById(R.id.rowColorSelected);
            convertView.setTag(holder);
        }
        else
            holder = (ColorRowHolder) convertView.getTag();

        // The swatch color comes from MyApp.getColorByIndex for the position, not from the string
        // in colors. Text and background share it, so the row shows a solid block.
        int colorId= MyApp.getColorByIndex(this.context, position);
        holder.valueView.setTextColor(colorId);
        holder.valueView.setBackgroundColor(colorId);

        // Cleared first because a recycled row may still be checked. A selectedIndex of -1 or past
        // the end checks no row.
        holder.selectedCheck.setChecked(false);
        if(position== this.selectedIndex)
            holder.selectedCheck.setChecked(true);

        return convertView;
    }
    static class ColorRowHolder{

        TextView valueView;
        CheckedTextView selectedCheck;
    }
}
