/*
 * Starts ServeurDeTest, then builds IndexActivity under Robolectric's native graphics so the
 * window really renders, draws its decor view into a bitmap saved as a PNG, and finally walks the
 * same view tree to print what the screen says.
 */
package com.mellevel.www.mellevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=Demarrage): starts the app at its launcher with
 * the stand-in back end running, saves the screen to target/ecran.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        // Started before the activity is built, so the server is already up when setup() drives
        // the activity through create, start and resume.
        ServeurDeTest.demarrer();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View ecran = index.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(); Bitmap.createBitmap throws if
        // either dimension is zero.
        Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        try (FileOutputStream png = new FileOutputStream("target/ecran.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/ecran.png; its texts:");
        textes(ecran);
    }

    private static void textes(View vue) {
        // INVISIBLE and GONE views are skipped together with their whole subtree, so only texts a
        // user could see are printed.
        if (vue.getVisibility() != View.VISIBLE) return;
        if (vue instanceof TextView) {
            TextView texte = (TextView) vue;
            // Buttons and EditTexts are TextViews too; an empty field prints its hint in brackets,
            // and one with neither text nor hint prints nothing.
            if (texte.getText().length() > 0) System.out.println("  " + texte.getText());
            else if (texte.getHint() != null) System.out.println("  [" + texte.getHint() + "]");
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) textes(((ViewGroup) vue).getChildAt(i));
        }
    }
}
