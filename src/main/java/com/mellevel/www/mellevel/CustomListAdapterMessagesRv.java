/*
 * Lists received messages, each row showing subject, date and sender with a round avatar, in bold
 * while unread. A tap remembers the conversation code in selection, marks the item read in memory,
 * rebinds every row and opens DetailMessageRecu on that code. selection is shared by all holders,
 * so once set it replaces the server's Va21 flag in choosing which row carries the bullet.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Adapter for the received messages. Fields: Url the sender's avatar, ReporterName the subject,
 * Pseudo the sender ("" for a site alert), get1 his sex, get2 "1" read, dateorigine "1" a friend,
 * Dateinscr the conversation code, Va21 "1" the conversation selected last.
 */
public class CustomListAdapterMessagesRv extends RecyclerView.Adapter<CustomListAdapterMessagesRv.MyViewHolder> {

    private final ArrayList<ListItem> listData;
    private final Context ctx;
    /**
     * Empty until a row is tapped; while empty, display falls back to each item's Va21 flag.
     */
    private String selection = "";

    CustomListAdapterMessagesRv(Context ctx, ArrayList listData) {
        this.listData = listData;
        this.ctx = ctx;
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
        private final ImageView imageView, puce;
        private final TextView titre, expediteur, date;
        /**
         * The item last bound, so the listener acts on the row's current data after recycling.
         */
        private ListItem item;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.avatar);
            puce = itemView.findViewById(R.id.puce);
            titre = itemView.findViewById(R.id.titre);
            expediteur = itemView.findViewById(R.id.pseudoorganisateur);
            date = itemView.findViewById(R.id.datecommentaire);

            // Opening the conversation reads it, so the row shows read from now on
            itemView.setOnClickListener(v -> {
                selection = item.getDateinscr();
                // Only this ListItem in memory changes, so the rebind below drops the bold at
                // once.
                item.set2("1");
                notifyDataSetChanged();
                Intent intent = new Intent(ctx, DetailMessageRecu.class);
                intent.putExtra("1", item.getDateinscr());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
        }

        void display(ListItem data) {
            item = data;
            titre.setText(Html.fromHtml(data.getReporterName()));
            date.setText(Html.fromHtml(data.getDate()));
            expediteur.setText(Html.fromHtml(data.getPseudo()));
            // An empty Pseudo hides the sender label; its colour and border are still set below.
            expediteur.setVisibility(data.getPseudo().length() > 0 ? View.VISIBLE : View.GONE);
            // Any get1 other than "Homme", including an empty one, takes the female colour.
            expediteur.setTextColor(Color.parseColor("#" + (data.get1().equals("Homme") ? data.getcouleurhomme() : data.getcouleurfemme())));
            // mutate gives this view its own drawable state, so the border colour set for one row
            // does not leak to other rows sharing the same background resource.
            GradientDrawable fond = (GradientDrawable) expediteur.getBackground().mutate();
            // The border is 3 dp, so 6 pixels at density 2.0; non-friends get a fully transparent
            // stroke of the same width.
            fond.setStroke((int) (3 * Resources.getSystem().getDisplayMetrics().density),
                    Color.parseColor(data.getdateorigine().equals("1") ? "#" + data.getcouleuramis() : "#00FFFFFF"));
            boolean nonLu = !data.get2().equals("1");
            titre.setTypeface(null, nonLu ? Typeface.BOLD : Typeface.NORMAL);
            date.setTypeface(null, nonLu ? Typeface.BOLD : Typeface.NORMAL);
            // Example: after tapping conversation "c7", only rows whose Dateinscr equals "c7" show
            // the bullet, whatever their Va21.
            boolean marque = selection.length() > 0 ? data.getDateinscr().equals(selection) : data.getVa21().equals("1");
            puce.setVisibility(marque ? View.VISIBLE : View.GONE);
            // Avatars are cropped round and skip Glide's disk cache, so each bind fetches the
            // image again unless Glide still holds it in memory.
            Glide.with(ctx).load(data.getUrl()).transform(new CircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
    }
}
