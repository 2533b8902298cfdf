/*
 * Adapts a string array to a list view, with one inflated row per string, each shown in the given
 * typeface. The row count is the array length, and a recycled row view is reused instead of being
 * inflated again.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevik.turuncu.tahsilat.R;

public class StringListAdapter extends BaseAdapter {

    Typeface typeface;
    String[] items;
    private LayoutInflater inflater;

    public StringListAdapter(Context context, String[] data,Typeface ty) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        typeface = ty;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.ekleitem, null);

        TextView imageTextView = (TextView) vi.findViewById(R.id.textView4);

        imageTextView.setText(items[position]);
        // The typeface is set on every call, so a recycled row gets the same style as a new one.
        imageTextView.setTypeface(typeface);

        return vi;
    }
}
