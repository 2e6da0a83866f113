/*
 * Feeds the outing list, a paged RecyclerView whose rows show title, theme, date, organiser and
 * avatar, with null items drawn as progress rows. Scrolling down to the bottom calls the
 * OnLoadMoreListener once and sets loading until the caller calls setLoaded, so each page is asked
 * for once. A three-character constraint narrows the full list into listData through the static
 * filtre helper, which the circle and photo adapters also use. The package-private hooks garde,
 * organisateur, organisateurAmi, mien, theme and detail choose fields and the detail screen;
 * CustomListAdapterIdeeRv overrides them to read ideas.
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * Adapter for the outing list. listData2 is the whole list the fragment keeps adding pages to;
 * listData is what the filter lets through. A null item is the progress row of a page being loaded.
 */
public class CustomListAdapterRv extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 0;
    private static final int VIEW_ITEM = 1;
    /**
     * Same object as listData2 until a filter publishes; after that, items appended to listData2
     * show only when the filter runs again.
     */
    private ArrayList<ListItem> listData;
    private final ArrayList<ListItem> listData2;
    Context ctx;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set on the scroll that triggers onLoadMore and cleared only by setLoaded; if setLoaded is
     * never called, no further page is requested.
     */
    private boolean loading = false;
    /**
     * Numero of the last tapped row, shared by all holders; empty means the server's Va21 flag
     * picks the bullet.
     */
    private String selection = "";

    CustomListAdapterRv(RecyclerView recyclerView, Context ctx, ArrayList listData) {
        this.listData = listData;
        this.listData2 = listData;
        this.ctx = ctx;

        // Scrolled down to the last row: ask once for the next page, until setLoaded()
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the list can go no further down.
                if (dy > 0 && !loading && !recyclerView.canScrollVertically(1) && onLoadMoreListener != null) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    void setLoaded() {
        loading = false;
    }

    // The filter's three characters: mine, past, within 50 km
    boolean garde(ListItem item, String mien, String passe, String proche) {
        // Example: constraint "101" keeps items with get3 "1", get4 "0" and Val5 "1"; "000" keeps
        // every item whose get4 is "0".
        return (mien.equals("0") || item.get3().equals("1")) && item.get4().equals(passe) && (proche.equals("0") || item.getVal5().equals("1"));
    }

    String organisateur(ListItem item) {
        return item.getVal7();
    }

    boolean organisateurAmi(ListItem item) {
        return item.getVal9().equals("1");
    }

    boolean mien(ListItem item) {
        return item.get3().equals("1");
    }

    String theme(ListItem item) {
        return item.getVa20();
    }

    Class<?> detail() {
        return DetailActivity.class;
    }

    public Filter getFilter() {
        // The constraint needs at least three characters, or substring throws on the filter's
        // worker thread.
        return filtre(listData2, (item, c) -> garde(item, c.substring(0, 1), c.substring(1, 2), c.substring(2, 3)), garde -> {
            listData = garde;
            notifyDataSetChanged();
        });
    }

    // A filter over the whole list (progress rows aside) that shows what garde keeps for the constraint
    static Filter filtre(ArrayList<ListItem> tout, BiPredicate<ListItem, String> garde, Consumer<ArrayList<ListItem>> montre) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<ListItem> gardes = new ArrayList<>();
                // performFiltering runs on a worker thread, so it walks a copy of the list rather
                // than iterating the live one while pages may be appended.
                for (ListItem item : new ArrayList<>(tout)) {
                    // Progress rows are null and never pass, so a filtered list holds no progress
                    // row; the constraint must not be null.
                    if (item != null && garde.test(item, constraint.toString())) gardes.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = gardes;
                results.count = gardes.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, where the callback swaps the displayed
                // list and refreshes.
                montre.accept((ArrayList<ListItem>) results.values);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return listData.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A progress row is a bare ProgressBar in an anonymous holder, which onBindViewHolder
        // leaves unbound.
        if (viewType == VIEW_PROG) return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {};
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tweet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) ((MyViewHolder) holder).display(listData.get(position));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titre, theme, organisateur, date;
        private final RelativeLayout ligne;
        private final ImageView puce;
        /**
         * Number of the outing bound to this holder, read by the click listener and by the bullet
         * test.
         */
        private String numero;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.avatar);
            titre = itemView.findViewById(R.id.titre);
            theme = itemView.findViewById(R.id.tvtheme);
            organisateur = itemView.findViewById(R.id.pseudoorganisateur);
            date = itemView.findViewById(R.id.datecommentaire);
            ligne = itemView.findViewById(R.id.lignesortie);
            puce = itemView.findViewById(R.id.puce);

            // The tapped row keeps the bullet, then the detail screen opens on its number
            itemView.setOnClickListener(v -> {
                selection = numero;
                // Rebinding every row moves the bullet to this one before the detail screen opens.
                notifyDataSetChanged();
                // detail() picks the screen: DetailActivity here, DetailActivityIdee in the idea
                // adapter.
                Intent intent = new Intent(ctx, detail());
                intent.putExtra("1", numero);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
        }

        void display(ListItem data) {
            numero = data.getNumsortie();
            titre.setText(Html.fromHtml(data.getReporterName()));
            theme.setText(Html.fromHtml(theme(data)));
            date.setText(Html.fromHtml(data.getDate()));
            organisateur.setText(Html.fromHtml(organisateur(data)));
            organisateur.setTextColor(Color.parseColor("#" + (data.get1().equals("Homme") ? data.getcouleurhomme() : data.getcouleurfemme())));
            // mutate keeps one row's border colour off the other rows that share the background
            // drawable.
            GradientDrawable fond = (GradientDrawable) organisateur.getBackground().mutate();
            // 3 dp stroke, so 6 pixels at density 2.0; transparent when the organiser is not a
            // friend.
            fond.setStroke((int) (3 * Resources.getSystem().getDisplayMetrics().density),
                    Color.parseColor(organisateurAmi(data) ? "#" + data.getcouleuramis() : "#00FFFFFF"));
            ligne.setBackgroundResource(mien(data) ? R.drawable.borderbottomvert : R.drawable.borderbottom);
            // Example: after tapping outing "12", only the row whose numero is "12" shows the
            // bullet; before any tap, rows with Va21 "1" do.
            boolean marque = selection.length() > 0 ? numero.equals(selection) : data.getVa21().equals("1");
            puce.setVisibility(marque ? View.VISIBLE : View.GONE);
            // New outings get a bold black title, the others a normal grey one.
            boolean nouveau = data.getNouvsortie().equals("1");
            titre.setTypeface(null, nouveau ? Typeface.BOLD : Typeface.NORMAL);
            titre.setTextColor(Color.parseColor(nouveau ? "#FF000000" : "#FF666666"));
            Glide.with(ctx).load(data.getUrl()).transform(new CircleTransform(ctx)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
    }
}
