/*
 * Shows one member's photo; the member name arrives in the intent and becomes the title. Each
 * onResume applies the stored background, asks the server for the photo address on a background
 * task while the calling thread polls a volatile flag for up to five seconds, cancels a
 * still-running task on timeout, and then loads the image if an address is known. Glide loads it
 * with caching turned off on newer platforms, a separate downloader task on older ones.
 */
package com.mellevel.www.mellevel;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailPhoto extends AppCompatActivity {

    private String ville;
    private String villeformate;
    private String pseudo;
    private String motdepasse;
    private UserSessionManager session;
    private HashMap<String, String> user;
    public static final String EXTRA_NUM = "1";
    private String p;
    /**
     * volatile so the polling loop in onResume sees the write made on the background thread.
     */
    private volatile boolean fin;
    private String imagemembre;

    private ImageView photomembre;
    private List<String> list4 = new ArrayList<>();
    private String couleurfond;
    private ConstraintLayout fond;
    private String prenom;
    private String photoperso;

    /**
     * Kept so a request still running after the wait can be cancelled.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            p = extras.getString(EXTRA_NUM);
        }

        // With no extras p is null and the title reads "null".
        getSupportActionBar().setTitle("" + p);

        session = new UserSessionManager(getApplicationContext());
        if(session.checkLogin())
            finish();
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");
        villeformate = user.get("ville");
        photoperso = user.get("photoperso");
        prenom = user.get("prenom");

        photomembre = (ImageView) findViewById(R.id.photomembre);
        fond = (ConstraintLayout) findViewById(R.id.fond);
    }

    /**
     * Stores the photo address from the last element of the reply; an empty array or any error
     * leaves fin false and imagemembre unchanged.
     */
    private void callPHP() {
        try
        {
            JSONArray jArray = new JSONArray(getHttps.getInternetData ("https://www.app.example/android2/android_detailphotomembre.php?codesecurite=YOUR_SECURITY_CODE&pseudo="+enc(pseudo)+"&motdepasse=" +enc(motdepasse)+"&ville=" +enc(ville)+"&membre=" +enc(p)));
            int s = jArray.length()-1;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                imagemembre = json_data.getString("pm");
                if(i == s) fin = true;
            }
        }
        catch(Exception e)
        {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }

    private static String enc(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    public void onResume() {

        couleurfond = user.get("couleurfond");
        fond.setBackground(ResizeFond.resize(DetailPhoto.this, couleurfond, getResources()));

        // waits at most 5 seconds for the server
        int nbt=0;
        fin = false;
        aysncTask = new Connection();
        aysncTask.execute();
        while (!fin && nbt < 50) {
            SystemClock.sleep(100);
            nbt++;
        }
        if(nbt == 50) {
            SuperToast.SuperToastSB(DetailPhoto.this, getApplication().getResources().getString(R.string.das));
            // cancel(true) also interrupts the background thread if it is running.
            if(aysncTask.getStatus() == AsyncTask.Status.RUNNING) aysncTask.cancel(true);
        }

        // imagemembre is not cleared between resumes, so after a timeout the address from an
        // earlier resume is loaded again.
        if(imagemembre != null) {
            Random r = new Random();
            // A random value from 0 to 79 is appended as ?id=, e.g. "?id=37", so the address
            // usually differs between loads; with both caches off Glide fetches the image again.
            int id = r.nextInt(80);

            // Glide is used from API 19 upward; older versions fall back to the downloader task.
            if(android.os.Build.VERSION.SDK_INT > 18)
            {
                Glide.with(this)
                        .load(imagemembre + "?id=" + id)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(photomembre);
            }
            else
            {
                new ImageDownloaderTask(photomembre).execute(imagemembre);
            }
        }
        super.onResume();
    }

    /**
     * Runs callPHP off the main thread; results reach onResume through imagemembre and fin, not
     * the returned list.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... params) {
            callPHP();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }
}
