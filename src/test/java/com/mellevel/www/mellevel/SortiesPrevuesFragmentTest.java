/*
 * Checks the upcoming-outings list shown first on the main screen and the outing screen it opens.
 * The helpers read the rows currently laid out in a RecyclerView, find one by its title and tell
 * whether a title is bold; the border check comes from TousLesMembresFragmentTest. One test
 * follows a row into DetailActivity and its participants. The other, on a small screen, toggles
 * the menu filters, scrolls to load the next page, shows past outings and refreshes.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortiesPrevuesFragmentTest {

    /**
     * Only children laid out on screen are read, so the result can be shorter than the adapter's
     * count.
     */
    static List<String> titres(RecyclerView liste) {
        List<String> titres = new ArrayList<>();
        for (int i = 0; i < liste.getChildCount(); i++) {
            titres.add(((TextView) liste.getChildAt(i).findViewById(R.id.titre)).getText().toString());
        }
        return titres;
    }

    /**
     * The failure message lists the visible titles, which shows what was on screen instead.
     */
    static TextView titre(RecyclerView liste, String texte) {
        for (int i = 0; i < liste.getChildCount(); i++) {
            TextView titre = liste.getChildAt(i).findViewById(R.id.titre);
            if (titre.getText().toString().equals(texte)) return titre;
        }
        throw new AssertionError(texte + " not in " + titres(liste));
    }

    /**
     * A view with no typeface set counts as not bold; otherwise the BOLD bit of its style decides.
     */
    static boolean gras(TextView texte) {
        return texte.getTypeface() != null && (texte.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void outingsListOpensTheOutingWithItsParticipants() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        RecyclerView liste = main.findViewById(R.id.listView);
        // The test waits until the adapter exists and holds four outings rather than reading the
        // list at once.
        Parcours.attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 4);
        assertEquals("Cinéma : le film du mois", titres(liste).get(0));
        assertTrue(gras(titre(liste, "Pique-nique au parc de la Tête d'Or")));
        assertFalse(gras(titre(liste, "Cinéma : le film du mois")));
        // The title sits two levels below the row view, which holds the organiser's pseudo.
        View bruno = ((View) titre(liste, "Pique-nique au parc de la Tête d'Or").getParent().getParent()).findViewById(R.id.pseudoorganisateur);
        View moi = ((View) titre(liste, "Cinéma : le film du mois").getParent().getParent()).findViewById(R.id.pseudoorganisateur);
        // The organiser bruno gets the friends' border; alice, the member logged in, organises the
        // film and gets none.
        assertEquals(TousLesMembresFragmentTest.AMI, TousLesMembresFragmentTest.bordure(bruno));
        assertEquals(TousLesMembresFragmentTest.AUCUNE, TousLesMembresFragmentTest.bordure(moi));

        ((View) titre(liste, "Pique-nique au parc de la Tête d'Or").getParent().getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent carries "1" under the extra key "1", which DetailActivity reads to
        // show the picnic.
        assertEquals("1", intent.getStringExtra("1"));
        DetailActivity sortie = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Pique-nique au parc de la Tête d'Or", sortie.getSupportActionBar().getTitle().toString());
        assertEquals("bruno", ((TextView) sortie.findViewById(R.id.pseudoorganisateur)).getText().toString());
        assertEquals("Chacun apporte un plat à partager.", ((TextView) sortie.findViewById(R.id.tvmessage)).getText().toString());
        RecyclerView participants = sortie.findViewById(R.id.listView);
        assertEquals(2, participants.getAdapter().getItemCount());
        View alice = participants.getChildAt(0);
        assertEquals("alice", ((TextView) alice.findViewById(R.id.textpseudo)).getText().toString());
        assertEquals("(2)", ((TextView) alice.findViewById(R.id.combien)).getText().toString());
        assertEquals(TousLesMembresFragmentTest.AUCUNE, TousLesMembresFragmentTest.bordure(alice.findViewById(R.id.textpseudo)));
        assertEquals(TousLesMembresFragmentTest.AMI, TousLesMembresFragmentTest.bordure(participants.getChildAt(1).findViewById(R.id.textpseudo)));

        // A long click on a participant's pseudo opens a popup; a plain click then opens that
        // member's screen with the pseudo under extra "1".
        alice.findViewById(R.id.textpseudo).performLongClick();
        PopupWindow vignette = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(vignette.isShowing());
        alice.findViewById(R.id.textpseudo).performClick();
        Intent membre = shadowOf(sortie).getNextStartedActivity();
        assertEquals(DetailMembre.class.getName(), membre.getComponent().getClassName());
        assertEquals("alice", membre.getStringExtra("1"));
    }

    // a small screen, so that the first page fills it and can be scrolled to its end
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void filtersPagingAndRefresh() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        RecyclerView liste = main.findViewById(R.id.listView);
        Parcours.attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 4);

        // Each filter item toggles: the first tap narrows the list and sets the title, and a
        // second tap on the same item turns it off, so filtre1 is tapped again before trying the
        // 50 km filter.
        Parcours.menu(main, R.id.filtre1);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 2);
        assertEquals("Mes sorties", main.getSupportActionBar().getTitle().toString());
        Parcours.menu(main, R.id.filtre1);
        Parcours.menu(main, R.id.cinqantekm);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 3);
        assertEquals("Sorties à moins de 50 km", main.getSupportActionBar().getTitle().toString());
        Parcours.menu(main, R.id.cinqantekm);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 4);

        // the end of the list loads the next page: one more upcoming outing, and the past ones
        liste.scrollBy(0, 2000);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 5);
        Parcours.menu(main, R.id.passees);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 3);
        assertEquals("Sorties passées", main.getSupportActionBar().getTitle().toString());
        // The first rows were scrolled away, so the list goes back to the top before the first
        // title is read.
        liste.scrollToPosition(0);
        Parcours.attendre(() -> titres(liste).get(0).equals("Visite du Vieux Lyon"));

        Parcours.rafraichir(main.findViewById(R.id.activity_main_swipe_refresh_layout));
        // The list is looked up again by id after the refresh, so the checks read whatever view
        // carries that id now.
        RecyclerView rafraichie = main.findViewById(R.id.listView);
        Parcours.attendre(() -> rafraichie.getAdapter().getItemCount() == 0);
        // passees was left on before the refresh, which then showed no row; a second tap turns it
        // off and four outings show again.
        Parcours.menu(main, R.id.passees);
        Parcours.attendre(() -> rafraichie.getAdapter().getItemCount() == 4);
    }
}
