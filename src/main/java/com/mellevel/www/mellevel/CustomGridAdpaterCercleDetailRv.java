/*
 * Binds ListItem entries to a circle's member chips in a RecyclerView grid, each with text and
 * border colours and, for some items, a cross that removes the member. A tap opens DetailMembre. A
 * long press calls onVignette and the cross calls onSupp on the hosting DetailCercle, so the
 * context given to the constructor must be that activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomGridAdpaterCercleDetailRv extends RecyclerView.Adapter<CustomGridAdpaterCercleDetailRv.MyViewHolder> {


    private ArrayList listData;

    private Context ctx;

    CustomGridAdpaterCercleDetailRv(Context ctx, ArrayList listData) {
        this.listData = listData;
        this.ctx=ctx;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * currentpseudo and pseudo both hold the item's name; the long-press listener made in the
         * constructor reads currentpseudo and the cross listener reads pseudo, each at click time.
         */
        private String currentpseudo;
        TextView reporterTextView, croix;
        private String pseudo;
        private RelativeLayout backll;

        MyViewHolder(View itemView) {
            super(itemView);
            reporterTextView = itemView.findViewById(R.id.text);
            croix = itemView.findViewById(R.id.croix);
            backll = itemView.findViewById(R.id.backll);

            reporterTextView.setOnLongClickListener(v -> {


                ((DetailCercle) ctx).onVignette( reporterTextView,ctx,currentpseudo);

                return true;
            });


        }

        void display(ListItem dataItem) {

            pseudo = dataItem.getUrl();
            // a recycled holder may come from a member removed with the cross
            backll.setVisibility(View.VISIBLE);
            reporterTextView.setText(Html.fromHtml(dataItem.getUrl()));

            currentpseudo = dataItem.getUrl();

            // Only items whose getdateorigine is "1" get a visible cross; otherwise it is hidden,
            // which also clears one left over on a recycled holder.
            if (dataItem.getdateorigine().equals("1")) {
                croix.setVisibility(View.VISIBLE);

                croix.setOnClickListener(v -> {

                    // Hides the row at once before DetailCercle.onSupp handles the removal; this
                    // adapter does not change its list here.
                    backll.setVisibility(View.GONE);
                    ((DetailCercle) ctx).onSupp(pseudo);
                });
            }
            else croix.setVisibility(View.GONE);

            // Colours are hex strings without #: getNumsortie sets the text colour and
            // getNouvsortie the 3 dp border on the mutated background.
            reporterTextView.setTextColor(Color.parseColor("#" + dataItem.getNumsortie()) );

            GradientDrawable drawable = (GradientDrawable) reporterTextView.getBackground().mutate();
            drawable.setStroke(convertDpToPx(3), Color.parseColor("#" + dataItem.getNouvsortie()));
                // Set on each bind, so the tap opens DetailMembre for the item bound now and
                // passes its name as extra "1".
                reporterTextView.setOnClickListener(v -> {
                    Intent intent = new Intent(ctx, DetailMembre.class);
                    intent.putExtra("1", dataItem.getUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                });
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_cercle, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ListItem pseudo = (ListItem) listData.get(position);
        holder.display(pseudo);
    }

    private int convertDpToPx(int dp){
        // Example: 3 dp at density 1.5 gives 4.5, which the int cast truncates to 4 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
