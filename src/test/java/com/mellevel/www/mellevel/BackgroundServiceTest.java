/*
 * Robolectric tests of notifications. One BackgroundService check runs once for an account whose
 * settings allow alerts, and once logged out or with alerts off. Another test handles a Firebase
 * push through MyFireBaseMessagingService, and a last one checks NotificationReceiverActivity's
 * layout. Posted notifications are read from the shadow NotificationManager, and the screen each
 * one opens is read from its shadow PendingIntent.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Lists every notification posted so far in the current test. Robolectric resets this manager
     * between tests.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The intent saved in the notification's content PendingIntent, meaning the screen a tap would
     * open.
     */
    private static Intent ouvre(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theCheckPostsWhatTheSettingsAllowAndSetsTheBadge() throws Exception {
        Parcours.connecte("alice", "soleil42");
        // create() then startCommand(0, 1) runs onCreate and a single onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        List<Notification> postees = notifications();
        // Exactly one notification is expected for this account, posted without sound.
        assertEquals(1, postees.size());
        assertEquals("Nouvelle sortie sur Lyon", postees.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(postees.get(0).sound);
        assertEquals(MainActivity.class.getName(), ouvre(postees.get(0)).getComponent().getClassName());
        // Several badge broadcasts may be sent. reduce((a, b) -> b) keeps the last one, which
        // holds the final count, expected to be 2.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(2, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void nothingWithTheSettingsOffOrLoggedOut() throws Exception {
        // First run with nobody logged in. The second run uses an account whose settings leave
        // nothing to post.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        assertTrue(notifications().isEmpty());

        Parcours.connecte("bruno", "velo2024");
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aPushMessageIsShownAndOpensTheApp() {
        Bundle donnees = new Bundle();
        // The gcm.n. keys build the notification part of the RemoteMessage, in the layout Firebase
        // uses for its data bundle.
        donnees.putString("gcm.n.e", "1");
        donnees.putString("gcm.n.title", "CityOutings");
        donnees.putString("gcm.n.body", "Nouvelle sortie ce soir");
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(donnees));

        // get(0) is the only notification, since each test starts with an empty manager.
        Notification push = notifications().get(0);
        assertEquals("Nouvelle sortie ce soir", push.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), ouvre(push).getComponent().getClassName());
    }

    @Test
    public void theResultScreenShowsItsLayout() {
        // setupActivity runs create, start, resume and visible, so the content view is attached
        // before it is read.
        NotificationReceiverActivity resultat = Robolectric.setupActivity(NotificationReceiverActivity.class);
        android.view.ViewGroup contenu = resultat.findViewById(android.R.id.content);
        assertEquals("Résultat", ((android.widget.TextView) contenu.getChildAt(0)).getText().toString());
    }
}
