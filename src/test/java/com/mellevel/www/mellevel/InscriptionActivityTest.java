/*
 * Reaches the registration form as a user would, choosing Lille and then pressing the login
 * screen's registration button, and checks that the ZONE extra survives each hop. remplir fills
 * every field for a given pseudo. The tests cover a registration followed by a login with the new
 * account, refusal of a taken pseudo or an empty field, and the terms screen with its up arrow.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InscriptionActivityTest {

    /**
     * Rebuilt by ouvrir before each test, so every test starts from an empty form.
     */
    private InscriptionActivity inscription;

    // From the launcher: Lille, then the login screen's registration button
    @Before
    public void ouvrir() throws Exception {
        ServeurDeTest.demarrer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Parcours.choisirVille("Lille")).setup().get();
        login.findViewById(R.id.inscription).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // "Lille" was typed with a capital, yet the zone handed to the form is "lille".
        assertEquals("lille", intent.getStringExtra("ZONE"));
        inscription = Robolectric.buildActivity(InscriptionActivity.class, intent).setup().get();
    }

    private void remplir(String pseudo) {
        ((EditText) inscription.findViewById(R.id.txtUsername)).setText(pseudo);
        ((EditText) inscription.findViewById(R.id.txtPassword)).setText("moules59");
        ((EditText) inscription.findViewById(R.id.email)).setText(pseudo + "@mail.example");
        ((EditText) inscription.findViewById(R.id.prenom)).setText("Gaston");
        inscription.findViewById(R.id.homme).performClick();
        ((EditText) inscription.findViewById(R.id.datedenaissance)).setText("14/07/1988");
    }

    @Test
    public void aNewMemberRegistersThenLogsIn() {
        remplir("gaston");
        // A valid send returns to LoginActivity, still carrying the "lille" zone.
        inscription.findViewById(R.id.IVEnvoyer).performClick();

        Intent login = shadowOf(inscription).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("lille", login.getStringExtra("ZONE"));
        LoginActivity ecran = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Logging in with the new pseudo and password reaches MainActivity, which shows the
        // account was stored.
        assertEquals(MainActivity.class.getName(), Parcours.seConnecter(ecran, "gaston", "moules59").getComponent().getClassName());
    }

    @Test
    public void aTakenPseudoOrAnEmptyFieldIsRefused() {
        remplir("Fanny");
        inscription.findViewById(R.id.IVEnvoyer).performClick();
        // "Fanny" already exists, so the whole form is refused even though every field is filled.
        assertEquals("Ce pseudo est déjà pris", ShadowToast.getTextOfLatestToast());

        ((EditText) inscription.findViewById(R.id.prenom)).setText("");
        // Emptying just the first name is enough for the empty-field toast; no activity is started
        // and the form stays open.
        inscription.findViewById(R.id.IVEnvoyer).performClick();
        assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inscription).getNextStartedActivity());
        assertFalse(inscription.isFinishing());
    }

    @Test
    public void theTermsOpenAndTheirUpArrowReturns() {
        // The terms button starts the CGU activity.
        inscription.findViewById(R.id.cgu).performClick();
        Intent intent = shadowOf(inscription).getNextStartedActivity();
        assertEquals(CGU.class.getName(), intent.getComponent().getClassName());

        CGU cgu = Robolectric.buildActivity(CGU.class, intent).setup().get();
        // the up arrow leads to the registration form (Robolectric does not carry navigateUpTo out)
        assertTrue(cgu.getSupportActionBar().isShowing());
        assertEquals(InscriptionActivity.class.getName(), cgu.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
