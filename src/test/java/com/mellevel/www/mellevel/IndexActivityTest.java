/*
 * Tests the city choice screen against a fresh ServeurDeTest before each test. A city with members
 * leads to LoginActivity, a city without members to InscriptionActivity, an unknown city to the
 * timeout toast, and text with digits to a refusal toast. A saved login session skips the choice
 * and goes straight to MainActivity.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Before
    public void serveur() throws Exception {
        ServeurDeTest.demarrer();
    }

    @Test
    public void aCityWithMembersOpensTheLogin() {
        // Even though "lyon" is typed in lowercase, VILLE carries "Lyon", so the displayed name is
        // not copied from the input.
        Intent login = Parcours.choisirVille("lyon");

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Lyon", login.getStringExtra("VILLE"));
        assertEquals("lyon", login.getStringExtra("ZONE"));
    }

    @Test
    public void offersTheBundledCitiesAndRefusesDigits() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AutoCompleteTextView ville = index.findViewById(R.id.autoCompleteCountry);
        ListAdapter suggestions = ville.getAdapter();
        // The field offers four bundled cities before anything is typed, with Lyon first.
        assertEquals(4, suggestions.getCount());
        assertEquals("Lyon", suggestions.getItem(0).toString());

        ville.setText("Lyon 2");
        // The Done action submits the text; "Lyon 2" holds a digit, so only the toast appears and
        // no activity starts.
        ville.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Les chiffres ne sont pas autorisés", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());

        // A pull-to-refresh keeps the same four suggestions and must leave the spinner stopped.
        Parcours.rafraichir(index.findViewById(R.id.activity_main_swipe_refresh_layout));
        assertEquals(4, ville.getAdapter().getCount());
        assertTrue(!((SwipeRefreshLayout) index.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
    }

    // on the same screen after a first lookup, as when the user comes back to it
    @Test
    public void aCityWithoutMembersOpensTheRegistration() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AutoCompleteTextView ville = index.findViewById(R.id.autoCompleteCountry);
        ville.setText("Lyon");
        ville.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Reading this intent consumes it, so the next getNextStartedActivity returns the
        // registration intent from the second lookup.
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        ville.setText("Nantes");
        ville.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent inscription = shadowOf(index).getNextStartedActivity();

        assertEquals(InscriptionActivity.class.getName(), inscription.getComponent().getClassName());
        // The zone key is the lowercase form of the typed "Nantes".
        assertEquals("nantes", inscription.getStringExtra("ZONE"));
    }

    @Test
    public void anUnknownCityEndsInTheWaitToast() {
        // choisirVille returns null when no activity was started.
        assertNull(Parcours.choisirVille("Atlantis"));
        assertEquals("Délai dépassé, veuillez réessayer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedInMemberGoesStraightToTheMainScreen() {
        // A session saved before launch is enough for IndexActivity to forward at once; the values
        // after the pseudo and password are passed exactly as they are stored.
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession("alice", "soleil42", "Lyon", "lyon",
                "101", "Alice", "Femme", "1990-04-12", "alice@mail.example", "12/11/2025", "1565C0", "C2185B", "43A047", "", "E53935");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        // IndexActivity also finishes itself instead of staying below MainActivity.
        assertTrue(index.isFinishing());
    }
}
