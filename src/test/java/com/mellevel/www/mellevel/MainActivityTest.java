package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void everySectionOpensWithItsTitleThenLogOut() throws Exception {
        MainActivity main = Parcours.connecte("alice", "soleil42");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SortiesPrevuesFragment);
        assertEquals("Sorties prévues", main.getSupportActionBar().getTitle().toString());

        String[] titres = main.getResources().getStringArray(R.array.nav_item_activity_titles);
        for (int i = 1; i < titres.length; i++) {
            Parcours.section(main, i);
            assertEquals(titres[i], main.getSupportActionBar().getTitle().toString());
        }

        Parcours.section(main, titres.length);
        assertFalse(new UserSessionManager(main).isUserLoggedIn());
        Intent index = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
    }

    @Test
    public void startingSchedulesTheBackgroundCheck() throws Exception {
        Parcours.connecte("bruno", "velo2024");
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmes = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarmes).getNextScheduledAlarm();
        assertEquals(10 * 1000, alarme.getIntervalMs());
        Intent service = shadowOf(alarme.operation).getSavedIntent();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(alarme.operation).isServiceIntent());
    }
}
