/*
 * Exercises the ideas list shown as section 1 of alice's main screen, which holds four ideas by
 * default. One test opens an idea from its row and checks the title, organiser and text on
 * DetailActivityIdee; the other applies the menu filters one at a time and waits for the count
 * each should leave.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IdeesPrevuesFragmentTest {

    @Test
    public void ideasListOpensTheIdea() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 1);
        RecyclerView liste = main.findViewById(R.id.listView);
        // The adapter is set once the request answers, so the wait checks for it before counting
        // its four items.
        Parcours.attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 4);
        // titres reads the titles of the rows currently laid out, so index 0 is the top visible
        // row.
        assertEquals("Club de lecture", SortiesPrevuesFragmentTest.titres(liste).get(0));

        ((View) SortiesPrevuesFragmentTest.titre(liste, "Atelier cuisine lyonnaise").getParent().getParent()).performClick();
        // The click above goes to the view two levels above the title text, and the intent it
        // started is taken from the main activity's shadow.
        Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivityIdee.class.getName(), intent.getComponent().getClassName());
        DetailActivityIdee idee = Robolectric.buildActivity(DetailActivityIdee.class, intent).setup().get();
        // The idea's title becomes the action bar title, while the organiser and description land
        // in their own text views.
        assertEquals("Atelier cuisine lyonnaise", idee.getSupportActionBar().getTitle().toString());
        assertEquals("chloe", ((TextView) idee.findViewById(R.id.pseudoorganisateur)).getText().toString());
        assertEquals("Apprendre à faire les quenelles.", ((TextView) idee.findViewById(R.id.tvmessage)).getText().toString());
    }

    /**
     * Runs on a 320 by 320 dp screen; the list is scrolled down before the past filter shrinks it
     * to one item, and the test then scrolls back and waits for that item to be laid out at the
     * top.
     */
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void followedNearAndPastIdeas() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 1);
        RecyclerView liste = main.findViewById(R.id.listView);
        Parcours.attendre(() -> liste.getAdapter() != null && liste.getAdapter().getItemCount() == 4);

        // filtre1 alone leaves one followed idea and renames the section.
        Parcours.menu(main, R.id.filtre1);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 1);
        assertEquals("Idées suivies", main.getSupportActionBar().getTitle().toString());
        // cinqantekm then leaves three items, more than filtre1's single one, so choosing filtre1
        // a second time must have turned it off rather than combined the two.
        Parcours.menu(main, R.id.filtre1);
        Parcours.menu(main, R.id.cinqantekm);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 3);
        Parcours.menu(main, R.id.cinqantekm);

        liste.scrollBy(0, 2000);
        Parcours.menu(main, R.id.passees);
        Parcours.attendre(() -> liste.getAdapter().getItemCount() == 1);
        assertEquals("Idées passées", main.getSupportActionBar().getTitle().toString());
        liste.scrollToPosition(0);
        Parcours.attendre(() -> SortiesPrevuesFragmentTest.titres(liste).get(0).equals("Balade aux lanternes"));
    }
}
