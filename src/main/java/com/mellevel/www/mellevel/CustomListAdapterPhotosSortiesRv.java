/*
 * Shows outing photos in a grid, each cell with the image, the photographer's pseudo coloured by
 * sex and ringed when he is a friend, the outing title and its date. listData2 keeps every photo
 * while listData is what the shared filter lets through. A tap opens DetailAlbum on the album key
 * of the bound cell.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of the outings' photos: Url the photo, ReporterName the photographer, Date the outing's
 * title, Pseudo the date, get1 the photographer's sex, get2 "1" a friend, Dateinscr the outing number.
 */
public class CustomListAdapterPhotosSortiesRv extends RecyclerView.Adapter<CustomListAdapterPhotosSortiesRv.MyViewHolder> {

    /**
     * Same list object as listData2 until the first filter result replaces it.
     */
    private ArrayList<ListItem> listData;
    private final ArrayList<ListItem> listData2;
    private final Context ctx;

    CustomListAdapterPhotosSortiesRv(Context ctx, ArrayList listData) {
        this.listData = listData;
        this.listData2 = listData;
        this.ctx = ctx;
    }

    // "1" keeps my friends' photos only, "0" all of them
    public Filter getFilter() {
        // "0" keeps every photo; any other constraint keeps only those with get2 "1".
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
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.display(listData.get(position));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView photographe, sortie, date;
        /**
         * Rebuilt on each bind, so a recycled cell opens the album it now shows.
         */
        private String album;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            photographe = itemView.findViewById(R.id.text);
            sortie = itemView.findViewById(R.id.textViewprenom);
            date = itemView.findViewById(R.id.textViewage);

            // the album is "photographer/outing number"
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(ctx, DetailAlbum.class);
                intent.putExtra("1", album);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
        }

        void display(ListItem data) {
            // Example: photographer "abc" and outing number "42" give the album "abc/42".
            album = data.getReporterName() + "/" + data.getDateinscr();
            photographe.setText(Html.fromHtml(data.getReporterName()));
            // Any get1 other than "Homme" takes the female colour.
            photographe.setTextColor(Color.parseColor("#" + (data.get1().equals("Homme") ? data.getcouleurhomme() : data.getcouleurfemme())));
            // mutate keeps this cell's label border from changing the background drawable shared
            // by other cells.
            GradientDrawable fond = (GradientDrawable) photographe.getBackground().mutate();
            // 3 dp border, so 6 pixels at density 2.0; non-friends get a transparent stroke.
            fond.setStroke((int) (3 * Resources.getSystem().getDisplayMetrics().density),
                    Color.parseColor(data.get2().equals("1") ? "#" + data.getcouleuramis() : "#00FFFFFF"));
            sortie.setText(Html.fromHtml(data.getDate()));
            date.setText(Html.fromHtml(data.getPseudo()));
            // Photos load uncropped with Glide's default caching, unlike the round avatars of the
            // other lists.
            Glide.with(ctx).load(data.getUrl()).into(imageView);
        }
    }
}
