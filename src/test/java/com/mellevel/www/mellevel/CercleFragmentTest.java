/*
 * End-to-end Robolectric tests of two drawer sections: circles (position 4) and outing photos
 * (position 7). Each test logs in through Parcours, opens a section and waits for its RecyclerView
 * to fill. It then uses the filter menu, clicks and long presses, and checks both the next started
 * activity and the detail screen built from that intent. Helpers from TousLesMembresFragmentTest
 * read the pseudos a list shows and the border drawn for friends.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CercleFragmentTest {

    /**
     * DetailCercle's member grid is the first child of the content frame, so it is read from there
     * rather than by id.
     */
    private static RecyclerView membres(DetailCercle cercle) {
        return (RecyclerView) ((android.view.ViewGroup) cercle.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void circlesMyCirclesAndRemovingAMember() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 4);
        RecyclerView liste = main.findViewById(R.id.listView);
        // Rows load asynchronously, so the test polls until three are laid out before reading
        // them.
        Parcours.attendre(() -> liste.getChildCount() == 3);
        assertEquals("[Les randonneurs, Cinéphiles, Gourmands]", TousLesMembresFragmentTest.pseudos(liste, R.id.titre).toString());
        // The theme line of a circle shows its member count.
        assertEquals("3 membres", ((TextView) liste.getChildAt(0).findViewById(R.id.tvtheme)).getText().toString());

        // The first filter keeps only my circles, and the action bar title changes to match.
        Parcours.menu(main, R.id.filtre1);
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(liste, R.id.titre).toString().equals("[Les randonneurs, Gourmands]"));
        assertEquals("Mes cercles", main.getSupportActionBar().getTitle().toString());

        // in my circle each other member has a cross, and it removes him on the stand-in
        liste.getChildAt(0).performClick();
        // Opening a circle passes its number as extra "1". Robolectric does not launch started
        // activities, so DetailCercle is built by hand from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("1"));
        DetailCercle randonneurs = Robolectric.buildActivity(DetailCercle.class, intent).setup().get();
        RecyclerView grille = membres(randonneurs);
        assertEquals("[alice, bruno, chloe]", TousLesMembresFragmentTest.pseudos(grille, R.id.text).toString());
        // The logged-in member's own cell has no border and no cross. A friend's cell gets the
        // friend border.
        assertEquals(TousLesMembresFragmentTest.AUCUNE, TousLesMembresFragmentTest.bordure(grille.getChildAt(0).findViewById(R.id.text)));
        assertEquals(TousLesMembresFragmentTest.AMI, TousLesMembresFragmentTest.bordure(grille.getChildAt(1).findViewById(R.id.text)));
        assertEquals(View.GONE, grille.getChildAt(0).findViewById(R.id.croix).getVisibility());
        // The cross hides that row's backll container at once. Reopening the circle from the same
        // intent then no longer lists the removed member.
        grille.getChildAt(1).findViewById(R.id.croix).performClick();
        assertEquals(View.GONE, grille.getChildAt(1).findViewById(R.id.backll).getVisibility());
        DetailCercle rouvert = Robolectric.buildActivity(DetailCercle.class, intent).setup().get();
        assertEquals("[alice, chloe]", TousLesMembresFragmentTest.pseudos(membres(rouvert), R.id.text).toString());

        // in another's circle no cross; a member opens, a long press shows the thumbnail
        liste.getChildAt(1).performClick();
        DetailCercle gourmands = Robolectric.buildActivity(DetailCercle.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The third cell of a circle the logged-in member does not own, which shows no cross.
        View david = membres(gourmands).getChildAt(2);
        assertEquals(View.GONE, david.findViewById(R.id.croix).getVisibility());
        // A long press on the pseudo opens the thumbnail popup. A plain click then opens that
        // member's detail screen with the pseudo as extra "1".
        david.findViewById(R.id.text).performLongClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        david.findViewById(R.id.text).performClick();
        assertEquals("david", shadowOf(gourmands).getNextStartedActivity().getStringExtra("1"));
    }

    @Test
    public void outingPhotosFriendsRefreshAndAlbum() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 7);
        RecyclerView grille = main.findViewById(R.id.listView);
        // Three outing photos are expected, read in the order the grid lays them out.
        Parcours.attendre(() -> grille.getChildCount() == 3);
        assertEquals("[bruno, alice, chloe]", TousLesMembresFragmentTest.pseudos(grille, R.id.text).toString());
        assertEquals("Visite du Vieux Lyon", ((TextView) grille.getChildAt(0).findViewById(R.id.textViewprenom)).getText().toString());
        // The first photo's owner is a friend and gets the friend border. The second is the
        // logged-in member's own photo, which has none.
        assertEquals(TousLesMembresFragmentTest.AMI, TousLesMembresFragmentTest.bordure(grille.getChildAt(0).findViewById(R.id.text)));
        assertEquals(TousLesMembresFragmentTest.AUCUNE, TousLesMembresFragmentTest.bordure(grille.getChildAt(1).findViewById(R.id.text)));

        // The first filter keeps only friends' photos, dropping the member's own, and retitles the
        // action bar.
        Parcours.menu(main, R.id.filtre1);
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(grille, R.id.text).toString().equals("[bruno, chloe]"));
        assertEquals("Photos de mes amis", main.getSupportActionBar().getTitle().toString());
        Parcours.rafraichir(main.findViewById(R.id.activity_main_swipe_refresh_layout2));
        // The RecyclerView is looked up again after the swipe refresh, and the filter must still
        // hold on the reloaded list.
        RecyclerView rafraichie = main.findViewById(R.id.listView);
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(rafraichie, R.id.text).toString().equals("[bruno, chloe]"));

        rafraichie.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A photo click passes "owner/outing number" as extra "1". DetailAlbum builds its title
        // from both parts and shows one pager page and one indicator child per photo, two here.
        assertEquals("bruno/5", intent.getStringExtra("1"));
        DetailAlbum album = Robolectric.buildActivity(DetailAlbum.class, intent).setup().get();
        assertEquals("bruno (sortie n° 5)", album.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((ViewPager) album.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) album.findViewById(R.id.indicator)).getChildCount());
    }
}
