/*
 * Shows the circle list in a RecyclerView and lets a Filter narrow it to the circles the member
 * belongs to. The full list stays in listData2 while listData holds what is displayed; the filter
 * built by CustomListAdapterRv.filtre swaps in a new list and refreshes. Each row opens
 * DetailCercle for the circle bound to it.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the circles: Url the id, ReporterName the name, Date the creation date, get1 the
 * number of members, get2 "1" when I belong to it, Va21 "1" the circle selected last.
 */
public class CustomListAdapterCerclesRv extends RecyclerView.Adapter<CustomListAdapterCerclesRv.MyViewHolder> {

    /**
     * Starts as the same list object as listData2; after the first filter result it is a separate
     * list holding only the kept items.
     */
    private ArrayList<ListItem> listData;
    private final ArrayList<ListItem> listData2;
    private final Context ctx;

    CustomListAdapterCerclesRv(RecyclerView recyclerView, Context ctx, ArrayList listData) {
        this.listData = listData;
        this.listData2 = listData;
        this.ctx = ctx;
    }

    // "1" keeps my circles only, "0" all of them
    public Filter getFilter() {
        // Any constraint other than "0" keeps only items whose get2 is "1", so "1" and any
        // unexpected value both give my circles.
        return CustomListAdapterRv.filtre(listData2, (item, c) -> c.equals("0") || item.get2().equals("1"), garde -> {
            listData = garde;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tweet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.display(listData.get(position));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView nom, taille, date;
        private final View puce, ligne;
        /**
         * Id of the circle last bound to this holder; the click listener reads it, so a recycled
         * row opens the circle it now shows.
         */
        private String cercle;

        MyViewHolder(View itemView) {
            super(itemView);
            nom = itemView.findViewById(R.id.titre);
            taille = itemView.findViewById(R.id.tvtheme);
            date = itemView.findViewById(R.id.datecommentaire);
            puce = itemView.findViewById(R.id.puce);
            ligne = itemView.findViewById(R.id.lignesortie);
            itemView.findViewById(R.id.avatar).setVisibility(View.GONE);
            itemView.findViewById(R.id.pseudoorganisateur).setVisibility(View.GONE);

            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(ctx, DetailCercle.class);
                intent.putExtra("1", cercle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
        }

        void display(ListItem data) {
            cercle = data.getUrl();
            nom.setText(Html.fromHtml(data.getReporterName()));
            date.setText(Html.fromHtml(data.getDate()));
            // With get1 "12" and a membres string of "Members", the row reads "12 members".
            taille.setText(data.get1() + " " + ctx.getResources().getString(R.string.membres).toLowerCase());
            ligne.setBackgroundResource(data.get2().equals("1") ? R.drawable.borderbottomvert : R.drawable.borderbottom);
            puce.setVisibility(data.getVa21().equals("1") ? View.VISIBLE : View.GONE);
        }
    }
}
