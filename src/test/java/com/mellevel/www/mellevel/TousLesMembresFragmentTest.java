/*
 * Checks the two member sections of the main screen, the list at position 2 and the photo grid at
 * position 6. It covers their rows, the friends' border round each pseudo, the search field, the
 * friends and online filters, the popup on a long click and the member screen a click opens.
 * Returning to the list section keeps the filters chosen before. Its bordure and pseudos helpers
 * and the two colours are reused by the other tests of the app's lists.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TousLesMembresFragmentTest {

    /**
     * Colours are ARGB ints; AUCUNE has alpha 00, so it draws no visible border.
     */
    static final int AMI = 0xFF43A047, AUCUNE = 0x00FFFFFF;

    // The colour of the border round a pseudo: the friends' colour, or none. Each row keeps its own,
    // even when its background comes from the same resource as the others'.
    static int bordure(View pseudo) throws Exception {
        // Reflection takes the colour from the drawable's private state,
        // mGradientState.mStrokeColors. The background must be a GradientDrawable, or Field.get
        // throws IllegalArgumentException, and a background with no stroke set ends in a
        // NullPointerException.
        java.lang.reflect.Field etat = android.graphics.drawable.GradientDrawable.class.getDeclaredField("mGradientState");
        etat.setAccessible(true);
        Object gradient = etat.get(pseudo.getBackground());
        java.lang.reflect.Field couleurs = gradient.getClass().getDeclaredField("mStrokeColors");
        couleurs.setAccessible(true);
        return ((android.content.res.ColorStateList) couleurs.get(gradient)).getDefaultColor();
    }

    /**
     * Reads the text of the view with id vue in each row on screen, in layout order; the other
     * tests use it with their own ids too, such as R.id.titre.
     */
    static List<String> pseudos(RecyclerView liste, int vue) {
        List<String> pseudos = new ArrayList<>();
        for (int i = 0; i < liste.getChildCount(); i++) pseudos.add(((TextView) liste.getChildAt(i).findViewById(vue)).getText().toString());
        return pseudos;
    }

    @Test
    public void membersSearchFiltersAndOpenOne() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 2);
        RecyclerView liste = main.findViewById(R.id.listView);
        Parcours.attendre(() -> pseudos(liste, R.id.pseudomembre).size() == 4);
        assertEquals("[bruno, chloe, david, emile]", pseudos(liste, R.id.pseudomembre).toString());
        assertEquals("Bruno", ((TextView) liste.getChildAt(0).findViewById(R.id.prenommembre)).getText().toString());
        // Row 0 is bruno, a friend of alice; row 2 is david, with no border.
        assertEquals(AMI, bordure(liste.getChildAt(0).findViewById(R.id.pseudomembre)));
        assertEquals(AUCUNE, bordure(liste.getChildAt(2).findViewById(R.id.pseudomembre)));

        Toolbar barre = main.findViewById(R.id.toolbar);
        barre.getMenu().findItem(R.id.recherche).expandActionView();
        ((EditText) main.findViewById(R.id.edtActionView)).setText("d");
        // The search text "d" keeps david alone; closing the search brings all four back.
        Parcours.attendre(() -> pseudos(liste, R.id.pseudomembre).toString().equals("[david]"));
        barre.getMenu().findItem(R.id.recherche).collapseActionView();
        Parcours.attendre(() -> pseudos(liste, R.id.pseudomembre).size() == 4);

        Parcours.menu(main, R.id.filtre);
        Parcours.attendre(() -> pseudos(liste, R.id.pseudomembre).toString().equals("[bruno, chloe]"));
        assertEquals("Mes amis", main.getSupportActionBar().getTitle().toString());
        // The online filter applies on top of the friends one, leaving chloe.
        Parcours.menu(main, R.id.enligne);
        Parcours.attendre(() -> pseudos(liste, R.id.pseudomembre).toString().equals("[chloe]"));

        liste.getChildAt(0).findViewById(R.id.pseudomembre).performLongClick();
        View vignette = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's second child holds the pseudo of the member pressed.
        assertEquals("chloe", ((TextView) ((android.view.ViewGroup) vignette).getChildAt(1)).getText().toString());

        liste.getChildAt(0).performClick();
        Intent membre = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailMembre.class.getName(), membre.getComponent().getClassName());
        // The member's screen gets the pseudo under the extra key "1".
        assertEquals("chloe", membre.getStringExtra("1"));

        // back in the section: the same filters, and the bullet on that member
        Parcours.section(main, 2);
        RecyclerView retour = main.findViewById(R.id.listView);
        Parcours.attendre(() -> pseudos(retour, R.id.pseudomembre).toString().equals("[chloe]"));
        assertEquals(View.VISIBLE, retour.getChildAt(0).findViewById(R.id.puce).getVisibility());
        assertEquals("Membres en ligne", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void membersPhotosGridFiltersAndOpensOne() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 6);
        RecyclerView grille = main.findViewById(R.id.listView);
        // The grid holds three members, one fewer than the list: emile is not in it.
        Parcours.attendre(() -> pseudos(grille, R.id.text).size() == 3);
        assertEquals("[bruno, chloe, david]", pseudos(grille, R.id.text).toString());
        assertEquals(AMI, bordure(grille.getChildAt(0).findViewById(R.id.text)));
        assertEquals(AUCUNE, bordure(grille.getChildAt(2).findViewById(R.id.text)));

        Parcours.menu(main, R.id.filtre);
        Parcours.attendre(() -> pseudos(grille, R.id.text).toString().equals("[bruno, chloe]"));
        Parcours.menu(main, R.id.enligne);
        Parcours.attendre(() -> pseudos(grille, R.id.text).toString().equals("[chloe]"));

        grille.getChildAt(0).performClick();
        Intent membre = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailMembre.class.getName(), membre.getComponent().getClassName());
        assertEquals("chloe", membre.getStringExtra("1"));
        assertTrue(pseudos(grille, R.id.textViewprenom).contains("Chloé"));
    }
}
