/*
 * Shows members as grid cells with a round photo, name, first name and age, and filters them by a
 * friends flag, an online flag and a name prefix. listData2 keeps the full list passed to the
 * constructor, while listData is what the grid shows. The Filter reads listData2 and rebuilds the
 * matching items through getListData; publishResults then swaps listData and refreshes the grid.
 * The filter state decoded from the last constraint is kept in etat, etatenligne and searchText
 * and passed, with the tapped name, to MainActivity.onMembreChoisi; those three fields are null
 * until the first filtering.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CustomGridAdpaterPhotosRv extends RecyclerView.Adapter<CustomGridAdpaterPhotosRv.MyViewHolder> {

    /**
     * Both start as the same list; only listData is replaced by filter results, so listData2 stays
     * the full source for every later filter.
     */
    private ArrayList listData, listData2;

    private Context ctx;
    /**
     * Last filter state, written in performFiltering and read by the click listeners.
     */
    private String etat,etatenligne, searchText;


    CustomGridAdpaterPhotosRv(Context ctx, ArrayList listData) {
        this.listData = listData;
        this.listData2 = listData;
        this.ctx=ctx;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private String currentpseudo;
        /**
         * porg and currentpseudo both hold the item's getReporterName value; the long-press
         * listener reads porg and the tap listeners read currentpseudo, each at click time.
         */
        String porg;
        ImageView imageView;
        LinearLayout backll;
        TextView reporterTextView, reporterTextViewPrenom,reporterTextViewage;

        MyViewHolder(View itemView) {
            super(itemView);
            backll = itemView.findViewById(R.id.backll);

            reporterTextView = itemView.findViewById(R.id.text);
            reporterTextViewPrenom = itemView.findViewById(R.id.textViewprenom);
            reporterTextViewage = itemView.findViewById(R.id.textViewage);

            imageView = itemView.findViewById(R.id.image);

            // The whole cell and the name text report the same selection, so the context must be a
            // MainActivity.
            itemView.setOnClickListener(v -> ((MainActivity) ctx).onMembreChoisi(currentpseudo,etat,etatenligne,searchText));

            reporterTextView.setOnClickListener(v -> ((MainActivity) ctx).onMembreChoisi(currentpseudo,etat,etatenligne,searchText));

            reporterTextView.setOnLongClickListener(v -> {

                ((MainActivity) ctx).onVignette(reporterTextView, ctx,porg);

                return true;
            });


        }

        private int convertDpToPx(int dp){
            return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        }

        void display(ListItem dataItem) {

            porg=dataItem.getReporterName();
            currentpseudo = dataItem.getReporterName();

            reporterTextView.setText(Html.fromHtml(dataItem.getReporterName()));
            reporterTextViewPrenom.setText(Html.fromHtml(dataItem.getPseudo()));
            reporterTextViewage.setText(Html.fromHtml(dataItem.get1()));

            // Gender decides the name colour: exactly "Homme" uses getcouleurhomme, and any other
            // value uses getcouleurfemme.
            if (dataItem.getDate().equals("Homme")) {
                reporterTextView.setTextColor(Color.parseColor("#" + dataItem.getcouleurhomme()));
            } else reporterTextView.setTextColor(Color.parseColor("#" + dataItem.getcouleurfemme()));

            GradientDrawable drawable = (GradientDrawable) reporterTextView.getBackground().mutate();

            // Friends get a 3 dp border in getcouleuramis; others get #00FFFFFF, whose alpha of 00
            // makes the border invisible.
            if (dataItem.get2().equals("1")) {
                drawable.setStroke(convertDpToPx(3), Color.parseColor("#" + dataItem.getcouleuramis()));
            } else drawable.setStroke(convertDpToPx(3), Color.parseColor("#00FFFFFF"));


            if (imageView != null) {
                int min = 0;
                int max = 80;
                // nextInt(80) plus 0 gives a value from 0 to 79, appended as ?id=r; with both
                // Glide caches turned off, the image is fetched again on each bind.
                int r = new Random().nextInt(max - min) + min;

                // KitKat and later load through Glide with a crossfade and CircleTransform; older
                // versions load the plain URL through ImageDownloaderTask.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

                    Glide.with(ctx).load(dataItem.getUrl()+ "?id=" +r)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(0.5f)
                            .transform(new CircleTransform(ctx))
                            .skipMemoryCache( true )
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                }
                else new ImageDownloaderTask(imageView).execute(dataItem.getUrl());

            }

        }


    }

    /**
     * Zips eleven parallel lists into ListItems by index; urls sets the count, so every other list
     * must have at least as many entries or get() throws. The setters match the getters read in
     * performFiltering; for example, imageIds fills Dateinscr and enligne fills Val8.
     */
    private ArrayList<ListItem> getListData(List<String> urls, List<String> pseudos,List<String> sexes, List<String> prenoms,List<String> ages, List<String> amis,List<String> couleurfemme,List<String> couleurhomme,List<String> couleuramis, List<String> imageIds,List<String> enligne) {
        ArrayList<ListItem> listData = new ArrayList<>();
        for (int i = 0; i <urls.size() ; i++) {
            ListItem item = new ListItem();
            item.setUrl(urls.get(i));
            item.setReporterName(pseudos.get(i));
            item.setDate(sexes.get(i));
            item.setPseudo(prenoms.get(i));
            item.set1(ages.get(i));
            item.set2(amis.get(i));
            item.setcouleurfemme(couleurfemme.get(i));
            item.setcouleurhomme(couleurhomme.get(i));
            item.setcouleuramis(couleuramis.get(i));
            item.setDateinscr(imageIds.get(i));
            item.setVal8(enligne.get(i));
            listData.add(item);
        }
        return listData;

    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces only the shown list; listData2 is left as it was.
                listData = (ArrayList<ListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final ArrayList<ListItem> filteredList = new ArrayList<>();

                List<String> val1 = new ArrayList<>();
                List<String> val2 = new ArrayList<>();
                List<String> val3 = new ArrayList<>();
                List<String> val4 = new ArrayList<>();
                List<String> val5 = new ArrayList<>();
                List<String> val6 = new ArrayList<>();
                List<String> val7 = new ArrayList<>();
                List<String> val8 = new ArrayList<>();
                List<String> val9 = new ArrayList<>();
                List<String> val10 = new ArrayList<>();
                List<String> val11 = new ArrayList<>();

                // constraint: first char = friends filter, second = online filter, rest = search text
                String data1 = constraint.toString();
                // the full list, read on the filter's thread; the list shown changes in publishResults
                ArrayList listData = listData2;
                // Example: "10ma" gives etat "1" (friends only), etatenligne "0" (any online
                // state) and searchText "ma"; a constraint shorter than two characters makes
                // subSequence throw.
                etat = (String) data1.toString().subSequence(0, 1);
                etatenligne = (String) data1.toString().subSequence(1, 2);
                searchText = (String) data1.toString().subSequence(2, data1.toString().length());

                for (int i = 0; i < listData.size(); i++) {
                    // Matching uses the item's toString() text, lower-cased and trimmed, and tests
                    // whether it starts with the trimmed, lower-cased searchText; an empty
                    // searchText matches every item.
                    String data = listData.get(i).toString().toLowerCase().toLowerCase().toLowerCase();
                    // Because && binds tighter than ||, this passes when the prefix matches and
                    // etat is "0", or when the prefix matches, etat is "1" and the item's get2 or
                    // getDateinscr is "1"; any other etat value rejects every item.
                    if ((data.toLowerCase().trim().startsWith(searchText.toLowerCase().trim()) || searchText.length() == 0 ) && etat.equals("0") || (data.toLowerCase().trim().startsWith(searchText.toLowerCase().trim()) || searchText.length() == 0 ) && etat.equals("1") && (((ListItem) listData.get(i)).get2().equals("1") ||  ((ListItem) listData.get(i)).getDateinscr().equals("1") )) {

                        // Second gate on the same prefix test: etatenligne "0" keeps every item,
                        // "1" keeps only items whose getVal8 is "1", and any other value keeps
                        // none.
                        if ((data.toLowerCase().trim().startsWith(searchText.toLowerCase().trim()) || searchText.length() == 0) && etatenligne.equals("0") || (data.toLowerCase().trim().startsWith(searchText.toLowerCase().trim()) || searchText.length() == 0) && (etatenligne.equals("1") && ((ListItem) listData.get(i)).getVal8().equals("1"))) {

                                // Each field goes into its own list at the same index, so
                                // getListData can rebuild a ListItem with the same values.
                                val1.add(((ListItem) listData.get(i)).getUrl());
                                val2.add(((ListItem) listData.get(i)).getReporterName());
                                val3.add(((ListItem) listData.get(i)).getDate());
                                val4.add(((ListItem) listData.get(i)).getPseudo());
                                val5.add(((ListItem) listData.get(i)).get1());
                                val6.add(((ListItem) listData.get(i)).get2());
                                val7.add(((ListItem) listData.get(i)).getcouleurfemme());
                                val8.add(((ListItem) listData.get(i)).getcouleurhomme());
                                val9.add(((ListItem) listData.get(i)).getcouleuramis());
                                val10.add(((ListItem) listData.get(i)).getDateinscr());
                                val11.add(((ListItem) listData.get(i)).getVal8());
                            }
                        }
                }

                    // Matching items come back as new ListItem objects carrying the same values,
                    // in source order.
                    filteredList.addAll(getListData(val1, val2, val3, val4, val5, val6, val7, val8,val9,val10,val11));


                results.count = filteredList.size();
                results.values = filteredList;


                return results;
            }
        };
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ListItem pseudo = (ListItem) listData.get(position);
        holder.display(pseudo);
    }

}
