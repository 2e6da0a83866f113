/*
 * Checks the discussions section at position 5 as alice. It covers a row's title, theme and bold
 * date, and the floating button whose label hides on scrolling down and shows on scrolling back.
 * It also follows the discussion screen a row opens and the bullet left on that row once the
 * section is shown again.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ToutesLesDiscussionsFragmentTest {

    // a small screen, so that the list scrolls
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void discussionsOpenTheirPostsAndKeepTheMark() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 5);
        RecyclerView liste = main.findViewById(R.id.listView);
        // More than one laid-out row is enough: the test reads only rows 0 and 1.
        Parcours.attendre(() -> liste.getChildCount() > 1);
        assertEquals("Covoiturage pour le Pilat", ((TextView) liste.getChildAt(0).findViewById(R.id.titre)).getText().toString());
        assertEquals("Transport", ((TextView) liste.getChildAt(0).findViewById(R.id.tvtheme)).getText().toString());
        assertTrue(SortiesPrevuesFragmentTest.gras(liste.getChildAt(0).findViewById(R.id.datecommentaire)));

        View fab = main.findViewById(R.id.fab2);
        assertEquals(View.VISIBLE, fab.getVisibility());
        liste.scrollBy(0, 100);
        // Child 1 of fab2 is the label of FloatingActionButtonExpandable; scrolling down collapses
        // the button, which hides it, and scrolling back expands it.
        assertEquals(View.GONE, ((ViewGroup) fab).getChildAt(1).getVisibility());
        liste.scrollBy(0, -100);
        assertEquals(View.VISIBLE, ((ViewGroup) fab).getChildAt(1).getVisibility());
        assertEquals("Nouvelle discussion", ((TextView) ((ViewGroup) fab).getChildAt(1)).getText().toString());

        liste.getChildAt(1).findViewById(R.id.lignesortie).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The discussion goes under the extra key "2", not "1" as the outings and messages do.
        assertEquals("1", intent.getStringExtra("2"));
        DetailMessageRecu discussion = Robolectric.buildActivity(DetailMessageRecu.class, intent).setup().get();
        ListView posts = (ListView) ((ViewGroup) discussion.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, posts.getAdapter().getCount());
        View mien = posts.getAdapter().getView(1, null, posts);
        // Post 1 is alice's own, so her pseudo is in tvdroiteb.
        assertEquals("alice", ((TextView) mien.findViewById(R.id.tvdroiteb)).getText().toString());

        Parcours.section(main, 5);
        RecyclerView retour = main.findViewById(R.id.listView);
        Parcours.attendre(() -> retour.getChildCount() > 1);
        // Row 1, just opened, gets the bullet; row 0 does not.
        assertEquals(View.VISIBLE, retour.getChildAt(1).findViewById(R.id.puce).getVisibility());
        assertEquals(View.GONE, retour.getChildAt(0).findViewById(R.id.puce).getVisibility());
    }
}
