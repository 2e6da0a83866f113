/*
 * Drives the member detail screen from a logged-in MainActivity: fiche asks the main screen to
 * choose a member and builds DetailMembre from the intent that call started. The first test
 * follows a message from its refused empty send, through the sent-message screen, to the
 * recipient's list and its deletion. The second opens a sent message directly from its send time.
 * The third checks that a member refusing contact gets no form.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailMembreTest {

    private static DetailMembre fiche(MainActivity main, String membre) {
        // fiche relies on onMembreChoisi starting an activity; the next line takes that intent
        // from the main activity's shadow and sets up DetailMembre with it.
        main.onMembreChoisi(membre, "0", "0", "");
        return Robolectric.buildActivity(DetailMembre.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aMemberIsSentAMessageWhichShowsAsSent() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        DetailMembre chloe = fiche(main, "chloe");
        assertEquals("Chloé", MaFicheFragmentTest.texte(chloe.findViewById(R.id.fond), R.id.prenomvignette));
        // Seen from alice's session, chloe's 'amis' checkbox starts checked.
        assertTrue(((CheckBox) chloe.findViewById(R.id.amis)).isChecked());
        assertEquals("Randonnée au mont Pilat", MaFicheFragmentTest.premiereSortie(chloe.findViewById(R.id.fond), R.id.sortiesprevues));

        // With both fields still empty the send is refused by a toast and nothing is started.
        chloe.findViewById(R.id.IVEnvoyer).performClick();
        assertEquals("Veuillez saisir un message", ShadowToast.getTextOfLatestToast());

        ((EditText) chloe.findViewById(R.id.objet)).setText("Samedi");
        ((EditText) chloe.findViewById(R.id.textmessage)).setText("On se retrouve au Pilat ? :-) ");
        chloe.findViewById(R.id.IVEnvoyer).performClick();
        // A filled send starts the sent-message screen, whose intent is reused below to open it
        // twice.
        Intent envoye = shadowOf(chloe).getNextStartedActivity();
        assertEquals(DetailMessageEnvoye.class.getName(), envoye.getComponent().getClassName());

        DetailMessageEnvoye message = Robolectric.buildActivity(DetailMessageEnvoye.class, envoye).setup().get();
        assertEquals("chloe", MaFicheFragmentTest.texte(message.getWindow().getDecorView(), R.id.pseudodestinataire));
        assertEquals("Samedi", MaFicheFragmentTest.texte(message.getWindow().getDecorView(), R.id.tvobjet));
        assertEquals("Non lu", MaFicheFragmentTest.texte(message.getWindow().getDecorView(), R.id.lu));
        Spanned texte = (Spanned) ((TextView) message.findViewById(R.id.tvmessage)).getText();
        // The ":-)" typed in the message comes back as an ImageSpan whose source is "smile001";
        // the first image span over the whole text is the one checked.
        assertEquals("smile001", texte.getSpans(0, texte.length(), ImageSpan.class)[0].getSource());

        // the recipient finds it among her messages
        MainActivity destinataire = Parcours.connecte("chloe", "pilat69");
        // Logging in as chloe switches the session, and her section 3 list must show the new
        // message's subject in its first row.
        Parcours.section(destinataire, 3);
        RecyclerView liste = destinataire.findViewById(R.id.listView);
        // The rows arrive after the request returns, so the test waits for a child view before
        // reading it.
        Parcours.attendre(() -> liste.getChildCount() > 0);
        assertEquals("Samedi", ((TextView) liste.getChildAt(0).findViewById(R.id.titre)).getText().toString());

        // deleting the sent message closes it, and it is gone from the stand-in
        shadowOf(message).clickMenuItem(R.id.supp);
        // Choosing the delete menu item finishes the sent-message screen.
        assertTrue(message.isFinishing());
        // Building the screen again from the same intent after deletion ends in the timeout toast,
        // since the message can no longer be loaded.
        Robolectric.buildActivity(DetailMessageEnvoye.class, envoye).setup();
        assertEquals("Délai dépassé, veuillez réessayer", ShadowToast.getTextOfLatestToast());
    }

    // a message she sent with a photo in it, three days ago at 17:45 (the stand-in's seed)
    @Test
    public void aSentMessageWithAPhotoShows() throws Exception {
        Parcours.connecte("chloe", "pilat69");
        java.time.ZoneId paris = java.time.ZoneId.of("Europe/Paris");
        // Computed in the Europe/Paris zone so the epoch seconds do not depend on the JVM's
        // default zone: today's Paris date minus three days, at 17:45 local time.
        long envoi = java.time.LocalDate.now(paris).minusDays(3).atTime(17, 45).atZone(paris).toEpochSecond();
        // The message is named only by extra "1", the send time as a decimal string of epoch
        // seconds.
        DetailMessageEnvoye message = Robolectric.buildActivity(DetailMessageEnvoye.class, new Intent().putExtra("1", String.valueOf(envoi))).setup().get();
        assertEquals("Photos", MaFicheFragmentTest.texte(message.getWindow().getDecorView(), R.id.tvobjet));
        assertTrue(MaFicheFragmentTest.texte(message.getWindow().getDecorView(), R.id.tvmessage).startsWith("Regarde la vue"));
    }

    @Test
    public void aMemberWhoRefusesContactShowsNoForm() throws Exception {
        DetailMembre david = fiche(Parcours.connecte("alice", "soleil42"), "david");
        assertEquals("Ce membre ne souhaite pas être contacté", MaFicheFragmentTest.texte(david.findViewById(R.id.fond), R.id.textlecontacter));
        // Besides the refusal text, the whole comment block is GONE, so no message can be written.
        assertEquals(View.GONE, david.findViewById(R.id.blockcommentaires).getVisibility());
    }
}
