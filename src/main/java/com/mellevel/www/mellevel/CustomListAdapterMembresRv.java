/*
 * Lists members in a RecyclerView and filters them through an android.widget.Filter. listData is
 * what is shown, while listData2 keeps the list given to the constructor; each filter pass scans
 * listData2, builds new ListItem copies of the matches, and publishResults swaps them into
 * listData. The constraint carries two mode flags ahead of the search text; all three are kept in
 * fields and passed to MainActivity.onMembreChoisi on member clicks. Tapping a pseudo while the
 * second flag is "0" records that member and rebinds all rows so only its marker shows. The
 * context must be MainActivity, as every click handler casts it.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapterMembresRv extends RecyclerView.Adapter<CustomListAdapterMembresRv.MyViewHolder> {

    /**
     * Rows shown now: the constructor's list until a filter result replaces it.
     */
    private ArrayList listData;
    /**
     * Full list; every filter pass starts from it.
     */
    private ArrayList listData2;
    private Context ctx;
    /**
     * First flag of the last constraint; "1" keeps only items with get2() or getDateinscr() equal
     * to "1".
     */
    private String etat = "0";
    /**
     * Second flag of the last constraint; "1" also requires getVal8() "1", and any value other
     * than "0" turns off pseudo-tap selection in onBindViewHolder.
     */
    private String etatenligne = "0";
    /**
     * Search text following the two flag characters of the last constraint.
     */
    private String filterText = "";
    private String membreSelectionnee = "";
    private String membreSelectionneeOld = "";
    /**
     * When true, display() shows the marker only on the member named by membreSelectionnee; when
     * false, markers follow getVa21().
     */
    private Boolean lerapide = false;

    CustomListAdapterMembresRv(final Context ctx, ArrayList lData) {
        this.listData = lData;
        this.listData2 = lData;
        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tweet_membres, parent, false);
        return new CustomListAdapterMembresRv.MyViewHolder(view);
    }

    /**
     * Rebuilds items from parallel lists, taking entry i of each list for item i, so every list
     * needs at least url.size() entries. Only these twelve fields are set, so a filtered item
     * carries no other field of its source item.
     */
    private ArrayList<ListItem> getListData(List<String> url, List<String> reportername, List<String> date, List<String> pseudo, List<String> d1, List<String> d2,
        List<String> d3, List<String> d4, List<String> d5, List<String> d6, List<String> d7, List<String> d8) {
        ArrayList<ListItem> results = new ArrayList<ListItem>();
        for (int i = 0; i < url.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.setUrl(url.get(i));
            listItem.setReporterName(reportername.get(i));
            listItem.setDate(date.get(i));
            listItem.setPseudo(pseudo.get(i));
            listItem.set1(d1.get(i));
            listItem.set2(d2.get(i));
            listItem.setcouleurfemme(d3.get(i));
            listItem.setcouleurhomme(d4.get(i));
            listItem.setcouleuramis(d5.get(i));
            listItem.setDateinscr(d6.get(i));
            listItem.setVal8(d7.get(i));
            listItem.setVa21(d8.get(i));
            results.add(listItem);
        }
        return results;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; the shown list becomes the new
                // copies.
                listData = (ArrayList) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ListItem> FilteredArrayNames = new ArrayList<ListItem>();

                List<String> url  = new ArrayList<String>();
                List<String> reportername =  new ArrayList<String>();
                List<String> date = new ArrayList<String>();
                List<String> pseudo = new ArrayList<String>();
                List<String> d1 =  new ArrayList<String>();
                List<String> d2 = new ArrayList<String>();
                List<String> d3 =  new ArrayList<String>();
                List<String> d4 = new ArrayList<String>();
                List<String> d5 = new ArrayList<String>();
                List<String> d6 = new ArrayList<String>();
                List<String> d7 = new ArrayList<String>();
                List<String> d8 = new ArrayList<String>();

                // Constraint format: first char is etat, second is etatenligne, the rest is the search text
                constraint = constraint.toString();
                // Each pass starts from the full list, so a new filter text does not narrow an
                // earlier result. This runs on the filter's thread: the list shown changes only
                // in publishResults.
                ArrayList listData = listData2;
                // The constraint needs at least two characters, or subSequence throws
                // StringIndexOutOfBoundsException; a null constraint already fails at toString().
                // Example: "10ma" gives etat "1", etatenligne "0", filterText "ma".
                etat = constraint.toString().subSequence(0, 1).toString();
                etatenligne = constraint.toString().subSequence(1, 2).toString();
                filterText = constraint.toString().subSequence(2, constraint.toString().length()).toString();

                for (int i = 0; i < listData.size(); i++) {
                    // Matching uses the item's toString(), lower-cased; both sides are also
                    // trimmed in the test below.
                    String dataNames = listData.get(i).toString().toLowerCase();
                        // Reduces to: text match (prefix of the item's string, ignoring case and
                        // outer spaces, or an empty filter) and (etat "0", or etat "1" with get2()
                        // or getDateinscr() "1") and (etatenligne "0", or etatenligne "1" with
                        // getVal8() "1"). A flag other than "0" or "1" lets no item through. With
                        // "10ma", an item whose string starts "mat" passes only if get2() or
                        // getDateinscr() is "1".
                        if (((((dataNames.toLowerCase().trim()).startsWith(filterText.toLowerCase().trim())) || (filterText.length() == 0)) && (etat.equals("0")) || (((dataNames.toLowerCase().trim()).startsWith(filterText.toLowerCase().trim())) || (filterText.length() == 0)) && (etat.equals("1")) && ((((ListItem) listData.get(i)).get2().equals("1")) || (((ListItem) listData.get(i)).getDateinscr().equals("1")))) && (etatenligne.equals("0")) || ((((dataNames.toLowerCase().trim()).startsWith(filterText.toLowerCase().trim())) || (filterText.length() == 0)) && (etat.equals("0")) || (((dataNames.toLowerCase().trim()).startsWith(filterText.toLowerCase().trim())) || (filterText.length() == 0)) && (etat.equals("1")) && ((((ListItem) listData.get(i)).get2().equals("1")) || (((ListItem) listData.get(i)).getDateinscr().equals("1")))) && (etatenligne.equals("1")) && (((ListItem) listData.get(i)).getVal8().equals("1"))) {

                            // The order here is what getListData reads back: d1 get1, d2 get2, d3
                            // couleurfemme, d4 couleurhomme, d5 couleuramis, d6 dateinscr, d7
                            // val8, d8 va21.
                            url.add(((ListItem) listData.get(i)).getUrl());
                            reportername.add(((ListItem) listData.get(i)).getReporterName());
                            date.add(((ListItem) listData.get(i)).getDate());
                            pseudo.add(((ListItem) listData.get(i)).getPseudo());
                            d1.add(((ListItem) listData.get(i)).get1());
                            d2.add(((ListItem) listData.get(i)).get2());
                            d3.add(((ListItem) listData.get(i)).getcouleurfemme());
                            d4.add(((ListItem) listData.get(i)).getcouleurhomme());
                            d5.add(((ListItem) listData.get(i)).getcouleuramis());
                            d6.add(((ListItem) listData.get(i)).getDateinscr());
                            d7.add(((ListItem) listData.get(i)).getVal8());
                            d8.add(((ListItem) listData.get(i)).getVa21());

                    }
                }

                // Results are new items built from the copied fields, not the source objects.
                ArrayList<ListItem> filterList = getListData(url, reportername, date, pseudo, d1, d2, d3, d4, d5, d6, d7, d8);

                results.count = filterList.size();
                results.values = filterList;

                return results;
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.display((ListItem) listData.get(position));

        ((MyViewHolder) holder).reporterPseudoView.setOnClickListener(v -> {
            // This listener replaces, on every bind, the pseudo click listener set in the holder
            // constructor, so with etatenligne other than "0" a pseudo tap does nothing; a tap
            // elsewhere on the row still reaches onMembreChoisi.
            if (!(etatenligne.equals("0"))) return;
            // position is the one captured at bind time, read from the list shown then.
            membreSelectionnee = ((ListItem) listData.get(position)).getReporterName();
            if (membreSelectionnee != membreSelectionneeOld) {
                membreSelectionneeOld = membreSelectionnee;
                lerapide = true;
            } else {
                lerapide = false;
            }
            // Rebinds every row so the marker leaves the previously selected member.
            notifyDataSetChanged();
            ((MainActivity) ctx).onMembreChoisi(membreSelectionnee, etat, etatenligne, filterText);
        });

    }

    /**
     * Multiplies by the system display density and truncates: 3 dp at density 2.0 gives 6 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView reporterPseudoView;
        private final TextView reportedDateView;
        private final TextView reportedAgeView;
        /**
         * Reporter name of the bound row, refreshed by display() for the listeners set once in the
         * constructor.
         */
        private String currentpseudo;
        private ImageView puce;

        MyViewHolder(View itemView) {
            super(itemView);
            reporterPseudoView = itemView.findViewById(R.id.pseudomembre);
            reportedDateView = itemView.findViewById(R.id.prenommembre);
            reportedAgeView = itemView.findViewById(R.id.agemembre);
            puce = itemView.findViewById(R.id.puce);

            // Passes the member name together with the current flags and search text.
            itemView.setOnClickListener(v -> ((MainActivity) ctx).onMembreChoisi(currentpseudo, etat, etatenligne, filterText));

            reporterPseudoView.setOnClickListener(v -> ((MainActivity) ctx).onMembreChoisi(currentpseudo, etat, etatenligne, filterText));

            // Returning true consumes the long press, so no click follows it.
            reporterPseudoView.setOnLongClickListener(v -> {
                ((MainActivity) ctx).onVignette(reporterPseudoView, ctx, currentpseudo);
                return true;
            });

        }

        /**
         * Fields map to views by position in this layout: getReporterName() fills the pseudo view,
         * getPseudo() the first-name view and get1() the age view.
         */
        void display(ListItem data) {
            currentpseudo = data.getReporterName();
            reporterPseudoView.setText(Html.fromHtml(data.getReporterName()));
            reportedDateView.setText(Html.fromHtml(data.getPseudo()));

            // Selection mode marks only the member whose name equals membreSelectionnee; otherwise
            // getVa21() "1" shows the marker.
            if (lerapide) {
                if (membreSelectionnee != null && (data.getReporterName()).equals(membreSelectionnee)) {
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

            // getDate() "Homme" picks getcouleurhomme(); any other value picks getcouleurfemme(),
            // both hex digits without "#".
            if (data.getDate().equals("Homme")) {
                reporterPseudoView.setTextColor(Color.parseColor("#" + data.getcouleurhomme()));
            } else {
                reporterPseudoView.setTextColor(Color.parseColor("#" + data.getcouleurfemme()));
            }

            reportedAgeView.setText(Html.fromHtml(data.get1()));

            // mutate() keeps the stroke change on this view's own drawable; get2() "1" draws a 3
            // dp ring in getcouleuramis(), else a transparent one that clears a recycled ring.
            GradientDrawable background = (GradientDrawable) reporterPseudoView.getBackground().mutate();
            if (data.get2().equals("1")) {
                background.setStroke(convertDpToPx(3), Color.parseColor("#" + data.getcouleuramis()));
            } else {
                background.setStroke(convertDpToPx(3), Color.parseColor("#00FFFFFF"));
            }
            // Both branches set typeface and colour, so recycled holders do not keep the previous
            // row's bold black styling.
            if ((data.getDateinscr().equals("1"))) {
                reportedAgeView.setTypeface(null, Typeface.BOLD);
                reportedDateView.setTypeface(null, Typeface.BOLD);
                reportedAgeView.setTextColor(Color.parseColor("#FF000000"));
                reportedDateView.setTextColor(Color.parseColor("#FF000000"));
            } else {
                reportedAgeView.setTypeface(null, Typeface.NORMAL);
                reportedDateView.setTypeface(null, Typeface.NORMAL);
                reportedAgeView.setTextColor(Color.parseColor("#FF666666"));
                reportedDateView.setTextColor(Color.parseColor("#FF666666"));
            }
        }
    }
}
