package com.mellevel.www.mellevel;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The outing list's adapter read with the idea fields: get2 the member follows the idea, Val7
 * past, Val8 within 50 km, Pseudo the author and his sex in get1, Val9 the end date.
 */
public class CustomListAdapterIdeeRv extends CustomListAdapterRv {

    CustomListAdapterIdeeRv(RecyclerView recyclerView, Context ctx, ArrayList listData) {
        super(recyclerView, ctx, listData);
    }

    @Override
    boolean garde(ListItem item, String mien, String passe, String proche) {
        return (mien.equals("0") || item.get2().equals("1")) && item.getVal7().equals(passe) && (proche.equals("0") || item.getVal8().equals("1"));
    }

    @Override
    String organisateur(ListItem item) {
        return item.getPseudo();
    }

    @Override
    boolean organisateurAmi(ListItem item) {
        return false;
    }

    @Override
    boolean mien(ListItem item) {
        return item.get2().equals("1");
    }

    @Override
    String theme(ListItem item) {
        return item.getVal9();
    }

    @Override
    Class<?> detail() {
        return DetailActivityIdee.class;
    }
}
