/*
 * BaseAdapter over a fixed list of outings using the platform two-line row: the title goes in
 * text1 and the date in text2, both read as HTML. Rows are recycled through convertView and get a
 * fresh click listener that opens DetailActivity on the outing's number.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// A member's outings in a NonScrollListView: title and date; a tap opens the outing
public class CustomListAdapterSortiesPrevuesMembre extends BaseAdapter {

    private final Context ctx;
    private final ArrayList<ListItem> listData;

    CustomListAdapterSortiesPrevuesMembre(Context ctx, ArrayList<ListItem> listData) {
        this.ctx = ctx;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ligne = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
        ListItem sortie = listData.get(position);
        ((TextView) ligne.findViewById(android.R.id.text1)).setText(Html.fromHtml(sortie.getReporterName()));
        ((TextView) ligne.findViewById(android.R.id.text2)).setText(Html.fromHtml(sortie.getDate()));
        // Set on every call, so a recycled row opens the outing it now shows rather than the one
        // it was built for.
        ligne.setOnClickListener(v -> {
            Intent intent = new Intent(ctx, DetailActivity.class);
            intent.putExtra("1", sortie.getNumsortie());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        });
        return ligne;
    }
}
