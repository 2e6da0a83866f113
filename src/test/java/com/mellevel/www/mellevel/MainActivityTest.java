/*
 * Tests MainActivity's section navigation and its side effects. The first test walks every section
 * title, checks in ServeurDeTest.JOURNAL that no logged request names the password, and logs out
 * through the entry after the last title. The others cover a member alone in a new city, a
 * password with '&' and '#', and the repeating alarm scheduled at start.
 */
package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void everySectionOpensWithItsTitleThenLogOut() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        // Right after login the frame holds SortiesPrevuesFragment, whose title is entry 0 of the
        // titles array.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SortiesPrevuesFragment);
        assertEquals("Sorties prévues", main.getSupportActionBar().getTitle().toString());

        String[] titres = main.getResources().getStringArray(R.array.nav_item_activity_titles);
        // Entry 0 was checked above, so the loop starts at 1; with N titles, sections 1 to N-1 are
        // visited and section N, past the last title, is the logout.
        for (int i = 1; i < titres.length; i++) {
            Parcours.section(main, i);
            assertEquals(titres[i], main.getSupportActionBar().getTitle().toString());
        }
        // the password goes in the requests' bodies, never in an address that the server logs
        for (String requete : Files.readAllLines(ServeurDeTest.JOURNAL.toPath())) assertFalse(requete, requete.contains("motdepasse"));

        Parcours.section(main, titres.length);
        assertFalse(new UserSessionManager(main).isUserLoggedIn());
        // The IndexActivity intent is read from the application's shadow rather than from the
        // activity's.
        Intent index = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested with a bit mask, so other flags on the intent do not
        // matter.
        assertTrue((index.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // alone in a new city: the lists are empty, and none waits for the timeout
    @Test
    public void aNewCitysOnlyMemberSeesEmptySections() throws Exception {
        // This overload takes the city first, so Marseille is chosen before logging in.
        MainActivity main = Parcours.connecte("Marseille", "ines", "calanques13");
        for (int i = 1; i <= 8; i++) Parcours.section(main, i);
        assertEquals(" Inès", MaFicheFragmentTest.texte(main.findViewById(R.id.fond), R.id.prenomvignette));
        // A list waiting for the timeout would show a toast, so zero toasts after eight sections
        // means every empty list answered.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // '&' and '#' in a password reach the server as they are
    @Test
    public void aPasswordWithAmpersandAndHash() throws Exception {
        // Each of the checks below only gets data if requests made with this exact password
        // authenticate.
        MainActivity main = Parcours.connecte("Lille", "hugo", "gaufre&frites#59");
        Parcours.section(main, 3);
        RecyclerView messages = main.findViewById(R.id.listView);
        Parcours.attendre(() -> messages.getChildCount() == 1);
        assertEquals("Braderie", ((TextView) messages.getChildAt(0).findViewById(R.id.titre)).getText().toString());

        Parcours.section(main, 5);
        RecyclerView discussions = main.findViewById(R.id.listView);
        Parcours.attendre(() -> discussions.getChildCount() == 1);
        assertEquals("Où manger des gaufres ?", ((TextView) discussions.getChildAt(0).findViewById(R.id.titre)).getText().toString());

        Parcours.section(main, 11);
        // In section 11 the regleamis switch loads as checked for hugo.
        assertTrue(((CompoundButton) main.findViewById(R.id.regleamis)).isChecked());

        Parcours.section(main, 7);
        RecyclerView photos = main.findViewById(R.id.listView);
        Parcours.attendre(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        DetailAlbum album = Robolectric.buildActivity(DetailAlbum.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Clicking the only photo opens an album whose pager holds a single page.
        assertEquals(1, ((ViewPager) album.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void startingSchedulesTheBackgroundCheck() throws Exception {
        Parcours.connecte("bruno", "velo2024");
        // Idling lets work posted during start run before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmes = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarmes).getNextScheduledAlarm();
        // The repeating interval is ten seconds, 10 * 1000 milliseconds.
        assertEquals(10 * 1000, alarme.getIntervalMs());
        Intent service = shadowOf(alarme.operation).getSavedIntent();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        // The alarm's PendingIntent is a service intent, so BackgroundService runs on each tick
        // rather than an activity.
        assertTrue(shadowOf(alarme.operation).isServiceIntent());
    }
}
