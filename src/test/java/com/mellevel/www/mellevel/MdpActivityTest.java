/*
 * Checks the password-reminder screen through its e-mail field and send button. With an address, a
 * toast confirms, the activity finishes and the server's log holds the mail with the member's
 * pseudo and password. With an empty field, a toast asks for the address and the screen stays
 * open. Each test starts the shared test server, which starts only once per JVM, before building
 * the activity.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MdpActivityTest {

    private MdpActivity mdp;

    @Before
    public void ouvrir() throws Exception {
        ServeurDeTest.demarrer();
        mdp = Robolectric.buildActivity(MdpActivity.class).setup().get();
    }

    @Test
    public void aMemberIsSentHisCredentials() throws Exception {
        EditText email = mdp.findViewById(R.id.email);
        // the user taps the field (Robolectric's activity keeps its own focus)
        shadowOf(mdp).setCurrentFocus(email);
        email.setText("bruno@mail.example");
        mdp.findViewById(R.id.IVEnvoyer).performClick();

        assertEquals("Votre pseudo et votre mot de passe vous ont été envoyés", ShadowToast.getTextOfLatestToast());
        assertTrue(mdp.isFinishing());
        // ServeurDeTest copies the server's output into JOURNAL, which is how the sent mail
        // becomes visible to the test.
        assertTrue(Files.readString(ServeurDeTest.JOURNAL.toPath()).contains("mail to bruno@mail.example: pseudo bruno, mot de passe velo2024"));
    }

    @Test
    public void anEmptyFieldIsAskedFor() {
        shadowOf(mdp).setCurrentFocus(mdp.findViewById(R.id.email));
        mdp.findViewById(R.id.IVEnvoyer).performClick();

        assertEquals("Veuillez saisir votre adresse e-mail", ShadowToast.getTextOfLatestToast());
        assertFalse(mdp.isFinishing());
    }
}
