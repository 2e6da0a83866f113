/*
 * Binds ListItem entries to pseudonym chips in a RecyclerView grid; each chip shows the name with
 * per-item text and border colours and an optional count. Tapping a chip opens DetailMembre for
 * that name, and a long press hands the chip to the hosting DetailActivity's onVignette.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomGridAdapterPseudosRv extends RecyclerView.Adapter<CustomGridAdapterPseudosRv.MyViewHolder> {

    private ArrayList listData;
    private Context ctx;

    CustomGridAdapterPseudosRv(Context ctx, ArrayList listData) {

        this.listData = listData;
        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView textpseudo;
        private final TextView combien;
        /**
         * Name of the item bound last; the listeners created once in the constructor read it at
         * click time, so they follow whatever item a recycled holder now shows.
         */
        private String currentpseudo;


        MyViewHolder(View view) {

            super(view);

            textpseudo = view.findViewById(R.id.textpseudo);
            combien = view.findViewById(R.id.combien);

            textpseudo.setOnClickListener(v -> {
                Intent intent = new Intent(ctx, DetailMembre.class);
                intent.putExtra("1", currentpseudo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);

            });

            // The cast requires the adapter's context to be a DetailActivity.
            textpseudo.setOnLongClickListener(v -> {

                ((DetailActivity) ctx).onVignette(textpseudo,ctx,currentpseudo);

                return true;
            });
        }

        private int convertDpToPx(int dp){
            // Example: 3 dp at a density of 2.0 gives 6 px, and the int cast drops any fraction.
            return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        }

        void display(ListItem dataItem) {

            currentpseudo = dataItem.getUrl();
            textpseudo.setText(Html.fromHtml(currentpseudo));
            // The colour strings are hex digits without the leading #, so "FF0000" becomes
            // #FF0000; an invalid value makes parseColor throw.
            textpseudo.setTextColor(Color.parseColor("#" + dataItem.getReporterName()) );

            // mutate() gives this chip its own drawable state, so changing its stroke does not
            // recolour other chips that share the same background.
            GradientDrawable drawable = (GradientDrawable) textpseudo.getBackground().mutate();
            drawable.setStroke(convertDpToPx(3), Color.parseColor("#" + dataItem.getDate()));

            // A count of "1" is hidden; any other value, such as "3", shows as "(3)".
            if(!dataItem.getNumdiscussion().equals("1")) {
                combien.setText("("+dataItem.getNumdiscussion()+")");
            } else combien.setText("");
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_pseudos, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ListItem pseudo = (ListItem) listData.get(position);
        holder.display(pseudo);

    }
}
