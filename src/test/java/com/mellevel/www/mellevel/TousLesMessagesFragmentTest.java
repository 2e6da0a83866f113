/*
 * Checks the messages section at position 3 and the conversation screen, DetailMessageRecu. The
 * first test, as alice, opens an unread conversation, clears conversations through the menu after
 * a confirmation and swipes rows away. The second, as bruno, opens a conversation and a site alert
 * and checks their message bubbles. The helpers drive the swipe callback and the dialog buttons
 * directly, then run the main looper so the results reach the views.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TousLesMessagesFragmentTest {

    /**
     * Calls the fragment's swipe callback as ItemTouchHelper would after a left swipe, with no
     * drag gesture. The row at that adapter position must be laid out, or the view holder passed
     * is null.
     */
    private static void balayer(TousLesMessagesFragment messages, RecyclerView liste, int position) {
        messages.itemTouchCallBack.onSwiped(liste.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest dialog, given as a DialogInterface constant such as
     * BUTTON_POSITIVE.
     */
    private static void repondre(int bouton) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesOpenCleanUpAndSwipeAway() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        TousLesMessagesFragment messages = (TousLesMessagesFragment) Parcours.section(main, 3);
        RecyclerView liste = main.findViewById(R.id.listView);
        // pseudos reads any text view, here the titles of the message rows.
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(liste, R.id.titre).size() == 3);
        assertEquals("[Nouvelle participation, Re: Pique-nique, Photos]", TousLesMembresFragmentTest.pseudos(liste, R.id.titre).toString());
        TextView conversation = liste.getChildAt(1).findViewById(R.id.titre);
        // The conversation at row 1 is unread, so its title is bold.
        assertTrue(SortiesPrevuesFragmentTest.gras(conversation));

        liste.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailMessageRecu.class.getName(), intent.getComponent().getClassName());
        // The conversation's id, c1, goes under the extra key "1".
        assertEquals("c1", intent.getStringExtra("1"));
        // Opening it clears the bold title, once the main looper has run.
        Parcours.attendre(() -> !SortiesPrevuesFragmentTest.gras(((TextView) liste.getChildAt(1).findViewById(R.id.titre))));

        // the menu's clean-up removes the read conversations, once confirmed
        Parcours.menu(main, R.id.supp);
        repondre(DialogInterface.BUTTON_POSITIVE);
        RecyclerView nettoyee = main.findViewById(R.id.listView);
        // Only Photos goes; the other two rows stay.
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(nettoyee, R.id.titre).toString().equals("[Nouvelle participation, Re: Pique-nique]"));

        // a site alert goes at once; a conversation asks first
        balayer(messages, nettoyee, 0);
        // Row 0, Nouvelle participation, is a site alert and goes without a dialog.
        Parcours.attendre(() -> nettoyee.getAdapter().getItemCount() == 1);
        balayer(messages, nettoyee, 0);
        repondre(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the conversation, so the count is checked at once without waiting.
        assertEquals(1, nettoyee.getAdapter().getItemCount());
        balayer(messages, nettoyee, 0);
        repondre(DialogInterface.BUTTON_POSITIVE);
        Parcours.attendre(() -> nettoyee.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aConversationAndASiteAlertAsBubbles() throws Exception {
        MainActivity main = Parcours.connecte("bruno", "velo2024");
        Parcours.section(main, 3);
        RecyclerView messages = main.findViewById(R.id.listView);
        Parcours.attendre(() -> TousLesMembresFragmentTest.pseudos(messages, R.id.titre).size() == 3);
        // bruno's messages have their own set of rows; row 1 is the conversation with alice.
        assertEquals("[Nouveau membre, Re: Pique-nique, Vélo]", TousLesMembresFragmentTest.pseudos(messages, R.id.titre).toString());
        messages.getChildAt(1).performClick();
        DetailMessageRecu conversation = Robolectric.buildActivity(DetailMessageRecu.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The message list is the first child of the activity's content view.
        ListView liste = (ListView) ((android.view.ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, liste.getAdapter().getCount());
        // Rows are built straight from the adapter with getView, so they need not be laid out.
        View premiere = liste.getAdapter().getView(0, null, liste);
        // bruno's own message carries his pseudo in tvdroiteb, and the reply from alice carries
        // hers in tvgaucheb.
        assertEquals(View.VISIBLE, premiere.findViewById(R.id.tvdroiteb).getVisibility());
        assertEquals("bruno", ((TextView) premiere.findViewById(R.id.tvdroiteb)).getText().toString());
        Spanned texte = (Spanned) ((TextView) premiere.findViewById(R.id.singleMessage)).getText();
        // The first message's text carries an ImageSpan with the source smile001.
        assertEquals("smile001", texte.getSpans(0, texte.length(), ImageSpan.class)[0].getSource());

        View reponse = liste.getAdapter().getView(1, null, liste);
        assertEquals("alice", ((TextView) reponse.findViewById(R.id.tvgaucheb)).getText().toString());
        assertEquals(TousLesMembresFragmentTest.AUCUNE, TousLesMembresFragmentTest.bordure(premiere.findViewById(R.id.tvdroiteb)));
        assertEquals(TousLesMembresFragmentTest.AMI, TousLesMembresFragmentTest.bordure(reponse.findViewById(R.id.tvgaucheb)));
        // A click on a bubble opens its author's member screen, and a long click on the pseudo
        // shows the popup.
        reponse.findViewById(R.id.singleMessageContainer).performClick();
        Intent alice = shadowOf(conversation).getNextStartedActivity();
        assertEquals(DetailMembre.class.getName(), alice.getComponent().getClassName());
        assertEquals("alice", alice.getStringExtra("1"));
        reponse.findViewById(R.id.tvgaucheb).performLongClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        messages.getChildAt(0).performClick();
        DetailMessageRecu alerte = Robolectric.buildActivity(DetailMessageRecu.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView alerteListe = (ListView) ((android.view.ViewGroup) alerte.findViewById(android.R.id.content)).getChildAt(0);
        View message = alerteListe.getAdapter().getView(0, null, alerteListe);
        // The site alert's single message has a text, and a click on it opens emile's member
        // screen.
        assertFalse(((TextView) message.findViewById(R.id.singleMessage)).getText().toString().isEmpty());
        message.findViewById(R.id.singleMessageContainer).performClick();
        Intent emile = shadowOf(alerte).getNextStartedActivity();
        assertEquals(DetailMembre.class.getName(), emile.getComponent().getClassName());
        assertEquals("emile", emile.getStringExtra("1"));
    }
}
