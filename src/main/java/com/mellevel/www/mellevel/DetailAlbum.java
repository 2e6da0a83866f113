/*
 * Shows one photo album, named by a "photographer/outing" path from the intent extras, as a
 * swipeable pager with a circle indicator. onCreate reads the path and the session's user details,
 * then starts a background task whose callPHP fetches the album's entries as JSON into list2. It
 * then polls the shared fin flag every 100 ms for up to 50 rounds. If fin is set in time, init
 * binds list2 to the pager; otherwise a toast is shown and a still-running task is cancelled.
 */
package com.mellevel.www.mellevel;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailAlbum extends AppCompatActivity {

    /**
     * Filled from the session in onCreate; pseudo, motdepasse and ville go into the request query.
     */
    private String pseudo,motdepasse,ville,photoperso,prenom,villeformate;
    private String couleurhomme,couleurfemme,couleuramis,albumPath,photographechoisi,sortiechoisie;
    private HashMap<String, String> user;

    /**
     * Set to true only by callPHP after every entry is parsed, and polled by onCreate's wait loop.
     */
    private boolean fin;
    private AsyncTask<URL, Integer, List<String>> aysncTaskbis;
    /**
     * Replaced in callPHP and handed to the slider adapter in init.
     */
    private List<String> list2 = new ArrayList<String>();
    private List<String> list4 = new ArrayList<String>();
    /**
     * Intent extra key under which the album path is passed.
     */
    public static final String EXTRA_NUM = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_sortie);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleMargin(0, 0, 0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Récupération du lien de l'album sous la forme "photographe/sortie"
        Bundle extra = getIntent().getExtras();
        if (extra != null) albumPath = extra.getString(EXTRA_NUM);
        // The path must contain a slash, or noms[1] throws; "anna/soiree" gives photographer
        // "anna" and outing "soiree".
        String[] noms = albumPath.split("/");
        photographechoisi=noms[0];
        sortiechoisie=noms[1];
        getSupportActionBar().setTitle(photographechoisi+getApplication().getResources().getString(R.string.sortie_n2)+sortiechoisie+")");

        UserSessionManager session = new UserSessionManager(this);
        // finish only schedules closing, so the rest of onCreate still runs.
        if (session.checkLogin())
            finish();
        user = session.getUserDetails();
        pseudo= user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");
        villeformate = user.get("ville");
        photoperso = user.get("photoperso");
        prenom= user.get("prenom");
        couleurhomme= user.get("couleurhomme");
        couleurfemme= user.get("couleurfemme");
        couleuramis= user.get("couleuramis");

        int timeout = 0;
        fin = false;
        aysncTaskbis = new Connectionbis();
        aysncTaskbis.execute(new URL[0]);
        //Attente du chargement des photos, 5 secondes au maximum
        while (!fin && timeout < 50) {
            SystemClock.sleep(100);
            timeout++;
        }
        // Tests the counter, not fin, so a list finished during the last sleep still counts as a
        // timeout.
        if (timeout == 50) {
            SuperToast.SuperToastSB(DetailAlbum.this, getApplication().getResources().getString(R.string.das));
            if (aysncTaskbis.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTaskbis.cancel(true);
            }
        } else {
            init();
        }
    }

    private class Connectionbis extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            //Chargement des photos de l'album
            callPHP();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {

        }

    }

    private void init(){

            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            // Uses list2 as left by callPHP, since init runs only after fin is set.
            MyAdapterSlider myAdapter = new MyAdapterSlider(this,list2);
            viewPager.setAdapter(myAdapter);
            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
    }


    private void callPHP() {
        JSONArray jArray = null;
        try {
            String codesecurite = "YOUR_SECURITY_CODE";
            // Every user-supplied value is URL-encoded with Uri.encode; the response body must
            // parse as a JSON array.
            jArray = new JSONArray(getHttps.getInternetData("https://www.photo-albums.example/android/android_photosalbum.php?codesecurite=" + codesecurite + "&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville)
                    + "&photographe=" + Uri.encode(photographechoisi)+ "&sortie=" + Uri.encode(sortiechoisie)));

            list2 = new ArrayList<String>();
            for(int i=0;i<jArray.length();i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Each object's "i" string is appended in array order.
                list2.add(i, json_data.getString("i"));
            }
            fin=true;
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }




}
