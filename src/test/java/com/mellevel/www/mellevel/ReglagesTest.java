/*
 * Checks the settings sections of the main screen, each opened by its position in the sections
 * list: alerts (9), who sees me (10), who may contact me (11) and notifications (12). Each test
 * logs a member in and checks the title and which boxes are ticked. It then changes a setting on
 * the test server and pulls to refresh, after which the boxes must show the new value.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReglagesTest {

    /**
     * CompoundButton covers switches and check boxes alike, so one helper reads either.
     */
    private static boolean coche(MainActivity main, int id) {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    @Test
    public void alertsSplitEachValueIntoItsFlagsAndRefresh() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        Parcours.section(main, 9);
        assertEquals("Mes alertes", main.getSupportActionBar().getTitle().toString());
        // i1 = 3: j and m; i2 = 5: j and e
        assertTrue(coche(main, R.id.mfm));
        assertFalse(coche(main, R.id.mfe));
        assertFalse(coche(main, R.id.mmm));
        assertTrue(coche(main, R.id.mme));

        // Following the flags above, 4 holds e alone, so after the refresh mfm clears and mfe is
        // ticked.
        ServeurDeTest.reglage("alice", "a.i1", "4");
        Parcours.rafraichir(main.findViewById(R.id.activity_main_swipe_refresh_layout));
        assertFalse(coche(main, R.id.mfm));
        assertTrue(coche(main, R.id.mfe));
    }

    @Test
    public void seenByContactedByAndNotificationSettings() throws Exception {
        MainActivity main = Parcours.connecte("bruno", "velo2024");
        Parcours.section(main, 10);
        assertEquals("Je suis vu par", main.getSupportActionBar().getTitle().toString());
        assertTrue(coche(main, R.id.amisj) && coche(main, R.id.amism) && coche(main, R.id.amise));
        // By the same split, 2 holds m alone, so only amism stays ticked.
        ServeurDeTest.reglage("bruno", "v.i1", "2");
        Parcours.rafraichir(main.findViewById(R.id.activity_main_swipe_refresh_layout));
        assertFalse(coche(main, R.id.amisj));
        assertTrue(coche(main, R.id.amism));
        assertFalse(coche(main, R.id.amise));

        Parcours.section(main, 11);
        assertEquals("Je peux être contacté par", main.getSupportActionBar().getTitle().toString());
        assertTrue(coche(main, R.id.regleamis));
        ServeurDeTest.reglage("bruno", "c.i1", "off");
        Parcours.rafraichir(main.findViewById(R.id.activity_main_swipe_refresh_layout));
        assertFalse(coche(main, R.id.regleamis));

        Parcours.section(main, 12);
        assertEquals("Notifications", main.getSupportActionBar().getTitle().toString());
        assertFalse(coche(main, R.id.sw1));
    }
}
