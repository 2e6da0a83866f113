/*
 * Tests the login screen opened for Lyon after ServeurDeTest is started. A good login must store
 * the member and city in UserSessionManager and a second city in UserSessionManager2, while a bad
 * one stores nothing and shows a toast. Other tests check how the connect button toggles the form,
 * and the exits to password recovery and city choice.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt for Lyon before each test.
     */
    private LoginActivity login;

    @Before
    public void loginDeLyon() throws Exception {
        ServeurDeTest.demarrer();
        login = Robolectric.buildActivity(LoginActivity.class, Parcours.choisirVille("Lyon")).setup().get();
    }

    @Test
    public void aMemberLogsInAndReachesTheMainScreen() {
        // The pseudo typed as "Alice" logs in, and the session stores "alice", the server's
        // spelling.
        assertEquals(MainActivity.class.getName(), Parcours.seConnecter(login, "Alice", "soleil42").getComponent().getClassName());

        HashMap<String, String> session = new UserSessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("alice", session.get("name"));
        assertEquals("lyon", session.get("zonechoisie"));
        assertEquals("Lyon", session.get("ville"));
        assertEquals("43A047", session.get("couleuramis"));
        // The second store receives Lille, both as the "lille" key and as the "Lille" name.
        HashMap<String, String> villes = new UserSessionManager2(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("lille", villes.get("ville2"));
        assertEquals("Lille", villes.get("ville2f"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // seConnecter returns null when the login starts no activity.
        assertNull(Parcours.seConnecter(login, "alice", "mauvais"));
        assertEquals("Pseudo ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        // After a refused login the session has no name, so the member does not count as logged
        // in.
        assertNull(new UserSessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("name"));
    }

    @Test
    public void theConnectButtonShowsAndHidesTheForm() {
        View formulaire = login.findViewById(R.id.l1);
        // Form l1 starts hidden; each connecter click flips it, and the registration button always
        // takes the opposite visibility.
        assertEquals(View.GONE, formulaire.getVisibility());
        login.findViewById(R.id.connecter).performClick();
        assertEquals(View.VISIBLE, formulaire.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.inscription).getVisibility());
        login.findViewById(R.id.connecter).performClick();
        assertEquals(View.GONE, formulaire.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.inscription).getVisibility());
    }

    @Test
    public void forgottenPasswordAndOtherCityLeaveTheScreen() {
        login.findViewById(R.id.motdepasseoublie).performClick();
        assertEquals(MdpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LoginActivity autre = Robolectric.buildActivity(LoginActivity.class, Parcours.choisirVille("Lyon")).setup().get();
        // The menu handler is called directly with a RoboMenuItem, so no action bar menu has to be
        // inflated.
        autre.onOptionsItemSelected(new RoboMenuItem(R.id.action_autre));
        assertEquals(IndexActivity.class.getName(), shadowOf(autre).getNextStartedActivity().getComponent().getClassName());

        // opened without a city, it sends back to the choice of one
        LoginActivity sansVille = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the city extras, setup() alone makes LoginActivity start IndexActivity.
        assertEquals(IndexActivity.class.getName(), shadowOf(sansVille).getNextStartedActivity().getComponent().getClassName());
    }
}
