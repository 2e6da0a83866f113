/*
 * Besides its own test of the member's profile section, holds the texte and premiereSortie helpers
 * that other tests also use to read screens. The test reads bruno's profile texts and outing
 * lists, opens his photo, then edits his presentation through FichePersoFragment and checks that
 * MaFicheFragment comes back showing the new text.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaFicheFragmentTest {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is not found.
     */
    static String texte(View ecran, int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    static String premiereSortie(View ecran, int id) {
        ListView liste = ecran.findViewById(id);
        // The first row is built directly by the adapter's getView instead of being taken from the
        // laid-out children, so it works before any layout pass; its text is read from
        // android.R.id.text1, and an empty list gives "".
        return liste.getCount() == 0 ? "" : ((TextView) liste.getAdapter().getView(0, null, liste).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void myProfileItsPhotoAndEditingMyTexts() throws Exception {
        MainActivity main = Parcours.connecte("bruno", "velo2024");
        Parcours.section(main, 8);
        View fiche = main.findViewById(R.id.fond);
        assertEquals("Ma fiche", main.getSupportActionBar().getTitle().toString());
        // The first name is checked with its leading space, exactly as displayed.
        assertEquals(" Bruno", texte(fiche, R.id.prenomvignette));
        assertEquals("Cycliste du dimanche.", texte(fiche, R.id.textpresentationtxt));
        assertEquals("Pique-nique au parc de la Tête d'Or", premiereSortie(fiche, R.id.sortiesprevues));
        assertEquals("Soirée jeux de société", premiereSortie(fiche, R.id.sortiesrealiseesenmapresence));
        assertEquals("Visite du Vieux Lyon", premiereSortie(fiche, R.id.sortiesrealiseese));

        fiche.findViewById(R.id.imageprofil).performClick();
        Intent photo = shadowOf(main).getNextStartedActivity();
        // The photo screen receives the member's pseudo in extra "1" and uses it as its action bar
        // title.
        assertEquals("bruno", photo.getStringExtra("1"));
        DetailPhoto grande = Robolectric.buildActivity(DetailPhoto.class, photo).setup().get();
        assertEquals("bruno", grande.getSupportActionBar().getTitle().toString());

        Parcours.menu(main, R.id.modification);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FichePersoFragment);
        EditText presentation = main.findViewById(R.id.textpresentationtxt);
        assertEquals("Cycliste du dimanche.", presentation.getText().toString());
        presentation.setText("Cycliste tous les jours.");
        main.findViewById(R.id.IVEnvoyer).performClick();
        // Idling the main looper runs the posted work, including the fragment change, before the
        // frame is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MaFicheFragment);
        // After the save, the profile shows the edited text, looked up again because the
        // fragment's views were replaced.
        assertEquals("Cycliste tous les jours.", texte(main.findViewById(R.id.fond), R.id.textpresentationtxt));
    }
}
