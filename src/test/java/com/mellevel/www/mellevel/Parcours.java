package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;

/** What a user does on the way to a job: pick the city, log in, open a section of the main screen. */
final class Parcours {

    private Parcours() {
    }

    // Types the city on the launcher screen and returns the screen it opens
    static Intent choisirVille(String ville) {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AutoCompleteTextView champ = index.findViewById(R.id.autoCompleteCountry);
        champ.setText(ville);
        champ.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return shadowOf(index).getNextStartedActivity();
    }

    static Intent seConnecter(LoginActivity login, String pseudo, String motdepasse) {
        login.findViewById(R.id.connecter).performClick();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(pseudo);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(motdepasse);
        login.findViewById(R.id.IVEnvoyer).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    // From the launcher to the main screen, logged in as this member of Lyon
    static MainActivity connecte(String pseudo, String motdepasse) throws Exception {
        return connecte("Lyon", pseudo, motdepasse);
    }

    static MainActivity connecte(String ville, String pseudo, String motdepasse) throws Exception {
        ServeurDeTest.demarrer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, choisirVille(ville)).setup().get();
        Intent main = seConnecter(login, pseudo, motdepasse);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activite = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activite;
    }

    // Picks a section in the main screen's list and returns its fragment
    static Fragment section(MainActivity main, int position) {
        ListView sections = main.findViewById(R.id.sections);
        shadowOf(sections).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    // Lets the main looper run until the condition holds (the lists' filters publish from another thread)
    static void attendre(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(true, condition.getAsBoolean());
    }

    // A tap on an item of the main screen's action bar
    static void menu(MainActivity main, int item) {
        androidx.appcompat.widget.Toolbar barre = main.findViewById(R.id.toolbar);
        barre.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A pull to refresh, as the user's gesture ends it
    static void rafraichir(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
