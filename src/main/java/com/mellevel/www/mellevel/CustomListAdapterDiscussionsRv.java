/*
 * Shows discussion rows in a RecyclerView: each ListItem is inflated into row_tweet, styled by its
 * flag fields and given an avatar loaded by Glide. The context must be MainActivity, because the
 * constructor looks up its fab2 button and the click handlers call back into it. Tapping a row
 * builds a name/number/date key, stores it and rebinds every row, so display() shows the marker on
 * that row alone; otherwise each row's marker follows the item's own flag. Scroll events on the
 * recycler collapse fab2 while moving down and expand it, with its label, otherwise.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable;

import java.util.ArrayList;
import java.util.Random;

public class CustomListAdapterDiscussionsRv extends RecyclerView.Adapter<CustomListAdapterDiscussionsRv.MyViewHolder> {

    /**
     * Rows to show, read by adapter position; it holds ListItem objects, cast at each use.
     */
    private ArrayList listData;
    private static int sCorner = 15;
    private static int sMargin;
    private Context ctx;
    /**
     * Key of the last tapped row: reporter name, discussion number and getDateinscr() joined by
     * "/", e.g. "abc", "12", "7" give "abc/12/7".
     */
    private String discussionSelectionnee = "";
    private String discussionSelectionneeOld = "";
    /**
     * When true, display() shows the marker only on the row whose key equals
     * discussionSelectionnee; when false, each marker follows getVa21().
     */
    private Boolean lerapide = false;
    private FloatingActionButtonExpandable fab2;


    /**
     * ctx is cast to MainActivity here and in every click handler, so any other context throws
     * ClassCastException; recyclerView is used only to attach the scroll listener.
     */
    CustomListAdapterDiscussionsRv(RecyclerView recyclerView, final Context ctx, ArrayList listData) {
        this.listData = listData;
        this.ctx = ctx;

        fab2 = (FloatingActionButtonExpandable) ((MainActivity) ctx).findViewById(R.id.fab2);

        // Collapse the button while scrolling down, expand it otherwise
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical change of this scroll step; zero or upward movement (dy <= 0)
                // restores the label and expands the button.
                if (dy > 0) {
                    fab2.collapse(true);
                } else {
                    fab2.setContent(ctx.getResources().getString(R.string.nouvellediscussion));
                    fab2.expand(true);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tweet, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.display((ListItem) listData.get(position));

        ((MyViewHolder) holder).reportedLigneView.setOnClickListener(v -> {

            discussionSelectionnee = ((ListItem) listData.get(position)).getReporterName()+"/"+((ListItem) listData.get(position)).getNumdiscussion()+"/"+((ListItem) listData.get(position)).getDateinscr();
            if (discussionSelectionnee != discussionSelectionneeOld) {
                // Keeps the key for the next tap and switches display() to marking the selected
                // row.
                discussionSelectionneeOld = discussionSelectionnee;
                lerapide = true;
            } else {
                lerapide = false;
            }
            // Rebinds every row, not only the tapped one, so the marker moves off the previously
            // selected row.
            notifyDataSetChanged();
            ((MainActivity) ctx).onDiscussionSaisie(discussionSelectionnee);

        });
    }

    /**
     * Multiplies by the system display density and truncates: 3 dp at density 2.75 gives 8.25,
     * kept as 8 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Key parts of the bound row, refreshed by display() so the listeners set once in the
         * constructor report the row this recycled holder shows now.
         */
        private String currentpseudo;
        private String currentpseudo1;
        private String currentpseudo2;
        ImageView imageView;
        TextView reporterPseudoView;
        TextView reporterTitreView;
        TextView reporterDateView;
        TextView theme;
        RelativeLayout reportedLigneView;
        /**
         * Pseudo of the bound row, passed to onVignette on a long press.
         */
        String porg;
        ImageView puce;
        GradientDrawable solidColor;

        MyViewHolder(View itemView) {
            super(itemView);
            reporterPseudoView = itemView.findViewById(R.id.pseudoorganisateur);

            // Takes the layer with id court from the borderbottom layer-list; the casts throw if
            // the drawable is not a LayerDrawable or that layer is not a GradientDrawable.
            Drawable d = ContextCompat.getDrawable(ctx, R.drawable.borderbottom);
            LayerDrawable layer = (LayerDrawable) d;
            solidColor = (GradientDrawable) layer.findDrawableByLayerId(R.id.court);

            reporterTitreView = itemView.findViewById(R.id.titre);
            reporterDateView = itemView.findViewById(R.id.datecommentaire);
            imageView = itemView.findViewById(R.id.avatar);
            reportedLigneView = itemView.findViewById(R.id.lignesortie);
            puce = itemView.findViewById(R.id.puce);
            theme = itemView.findViewById(R.id.tvtheme);

            itemView.setOnClickListener(v -> ((MainActivity) ctx).onDiscussionSaisie(currentpseudo+"/"+currentpseudo1+"/"+currentpseudo2));

            reporterPseudoView.setOnClickListener(v -> ((MainActivity) ctx).onDiscussionSaisie(currentpseudo+"/"+currentpseudo1+"/"+currentpseudo2));

            // Returning true consumes the long press, so no click is delivered after it.
            reporterPseudoView.setOnLongClickListener(v -> {
                ((MainActivity) ctx).onVignette(reporterPseudoView, ctx, porg);
                return true;
            });

        }

        void display(ListItem data) {
            currentpseudo = data.getReporterName();
            currentpseudo1 = data.getNumdiscussion();
            currentpseudo2 = data.getDateinscr();
            reporterTitreView.setText(Html.fromHtml(data.getReporterName()));
            reporterDateView.setText(Html.fromHtml(data.getDate()));

            reporterPseudoView.setText(Html.fromHtml(data.getPseudo()));
            porg = data.getPseudo();

            // Selection mode compares the rebuilt key of this row with the stored key; otherwise
            // getVa21() "1" shows the marker.
            if (lerapide) {
                if (discussionSelectionnee != null && (data.getReporterName()+"/"+data.getNumdiscussion()+"/"+data.getDateinscr()).equals(discussionSelectionnee)) {
                    puce.setVisibility(View.VISIBLE);
                } else {
                    puce.setVisibility(View.GONE);
                }
            } else {
                if (data.getVa21().equals("1")) {
                    puce.setVisibility(View.VISIBLE);
                } else {
                    puce.setVisibility(View.GONE);
                }
            }

            // mutate() gives this view its own drawable state, so changing the stroke does not
            // alter other views sharing the same background resource.
            GradientDrawable background = (GradientDrawable) reporterPseudoView.getBackground().mutate();
            // getVal9() "1" draws a 3 dp ring in colour getVal8(), given as hex digits without
            // "#", e.g. "FF0000" for red; a malformed value makes Color.parseColor throw
            // IllegalArgumentException. The transparent ring clears any ring left by a recycled
            // row.
            if (data.getVal9().equals("1")) {
                background.setStroke(convertDpToPx(3), Color.parseColor("#" + data.getVal8()));
            } else {
                background.setStroke(convertDpToPx(3), Color.parseColor("#00FFFFFF"));
            }
            // Any value other than "Homme" takes the getcouleurfemme() colour.
            if (data.get1().equals("Homme")) {
                reporterPseudoView.setTextColor(Color.parseColor("#" + data.getcouleurhomme()));
            } else {
                reporterPseudoView.setTextColor(Color.parseColor("#" + data.getcouleurfemme()));
            }
            if (data.get2().equals("1")) {
                reportedLigneView.setBackgroundResource(R.drawable.borderbottomvert);
            } else {
                reportedLigneView.setBackgroundResource(R.drawable.borderbottom);
            }
            // Both branches set typeface and colours, so a recycled holder never keeps the bold
            // black styling of its previous row.
            if ((data.getNouvsortie().equals("1"))) {
                reporterDateView.setTypeface(null, Typeface.BOLD);
                reporterDateView.setTextColor(Color.parseColor("#FF000000"));
                reporterTitreView.setTextColor(Color.parseColor("#FF000000"));
                theme.setTextColor(Color.parseColor("#FF000000"));
            } else {
                reporterDateView.setTypeface(null, Typeface.NORMAL);
                reporterDateView.setTextColor(Color.parseColor("#FF666666"));
                reporterTitreView.setTextColor(Color.parseColor("#FF666666"));
                theme.setTextColor(Color.parseColor("#FF666666"));
            }

            if (imageView != null) {
                Random generator = new Random();

                int n = 80;

                // Random query parameter so the avatar is fetched again
                n = generator.nextInt(n);

                // With memory and disk caching off, every bind downloads the avatar again; below
                // API 19, ImageDownloaderTask fetches the plain URL without the random parameter
                // and without the circle transform.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    Glide.with(ctx)
                            .load(data.getUrl() + "?id=" + n)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(0.5f)
                            .transform(new CircleTransform(ctx))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                } else {
                    new ImageDownloaderTask(imageView).execute(data.getUrl());
                }
            }

            // For names of one character or fewer the theme text is not set, so the view keeps the
            // text it already had.
            if (data.getReporterName().length() > 1) {
                theme.setText(Html.fromHtml(data.getdateorigine()));
            }

        }
}
}
