package com.mellevel.www.mellevel;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {

    // Nombre de colonnes d'une grille : une colonne par 110 dp de largeur d'écran
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (dpWidth / 110));
    }
}
