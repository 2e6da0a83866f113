package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void serveur() throws Exception {
        ServeurDeTest.demarrer();
    }

    private LoginActivity loginDeLyon() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AutoCompleteTextView ville = index.findViewById(R.id.autoCompleteCountry);
        ville.setText("Lyon");
        ville.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent login = shadowOf(index).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void connecter(LoginActivity login, String pseudo, String motdepasse) {
        login.findViewById(R.id.connecter).performClick();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(pseudo);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(motdepasse);
        login.findViewById(R.id.IVEnvoyer).performClick();
    }

    @Test
    public void aMemberLogsInAndReachesTheMainScreen() {
        LoginActivity login = loginDeLyon();
        connecter(login, "alice", "soleil42");

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, String> session = new UserSessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("alice", session.get("name"));
        assertEquals("lyon", session.get("zonechoisie"));
        assertEquals("Lyon", session.get("ville"));
        assertEquals("lille", new UserSessionManager2(RuntimeEnvironment.getApplication()).getUserDetails().get("ville2"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = loginDeLyon();
        connecter(login, "alice", "mauvais");

        assertEquals("Pseudo ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
