/*
 * Supplies channel rows to a list: ArrayAdapter inflates item_channel and fills R.id.title with
 * each Channel's toString, then getView paints the one row whose position equals selected.
 * setSelected only stores the position, so the mark shows when rows are next drawn.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welneza.xemtv.Channel;
import com.welneza.xemtv.R;

import java.util.List;

/** The settings screen's channel list: a row a channel with its drag handle, the selected row marked. */
public class ChannelAdapter extends ArrayAdapter<Channel> {

    /**
     * -1 matches no position, so no row is marked until setSelected is called.
     */
    private int selected = -1;

    public ChannelAdapter(Context context, List<Channel> list) {
        super(context, R.layout.item_channel, R.id.title, list);
    }

    /**
     * Channel keeps Object's equals, so remove drops this very object rather than an equal-looking
     * one.
     */
    public void removeAt(int position) {
        remove(getItem(position));
    }

    public void setSelected(int position) {
        selected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Recycled views are painted both ways, so resetting to 0 (transparent) keeps a
        // once-selected view from carrying its colour into another row.
        view.setBackgroundColor(position == selected ? 0xFF1565C0 : 0);
        return view;
    }
}
