/*
 * Shows one outing from a single request: element 0 of the JSON array holds the title, date,
 * organiser and description, and each later element a participant shown in a
 * CustomGridAdapterPseudosRv grid. The request URL comes from adresse, which DetailActivityIdee
 * overrides to load an idea instead. charger is the fetch helper the other detail screens also
 * use; it waits on the calling thread for a background AsyncTask.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

// One outing (its number in extra "1"): title, date, organiser, description and participants
public class DetailActivity extends AppCompatActivity {

    HashMap<String, String> user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // user must be loaded before charger, because the request lambda calls adresse, which
        // reads it.
        user = new UserSessionManager(getApplicationContext()).getUserDetails();
        JSONArray reponse = charger(this, () -> getHttps.getInternetData(adresse(getIntent().getStringExtra("1"))));
        // After a timeout or an unreadable answer the layout stays empty; charger has already
        // shown the toast.
        if (reponse == null) return;
        try {
            JSONObject sortie = reponse.getJSONObject(0);
            getSupportActionBar().setTitle(Html.fromHtml(sortie.getString("t")));
            ((TextView) findViewById(R.id.titre)).setText(Html.fromHtml(sortie.getString("t")));
            ((TextView) findViewById(R.id.datecommentaire)).setText(Html.fromHtml(sortie.getString("d")));
            ((TextView) findViewById(R.id.pseudoorganisateur)).setText(Html.fromHtml(sortie.getString("po")));
            ((TextView) findViewById(R.id.tvmessage)).setText(Html.fromHtml(sortie.getString("de")));
            ArrayList<ListItem> participants = new ArrayList<>();
            // Index 0 is the outing itself, so participants start at 1; a JSON error midway leaves
            // the grid without an adapter.
            for (int i = 1; i < reponse.length(); i++) {
                JSONObject p = reponse.getJSONObject(i);
                ListItem item = new ListItem();
                item.setUrl(p.getString("pp"));
                item.setReporterName(p.getString("pc"));
                item.setDate(p.getString("pa"));
                item.setNumdiscussion(p.getString("pn"));
                participants.add(item);
            }
            RecyclerView grille = findViewById(R.id.listView);
            grille.setLayoutManager(new GridLayoutManager(this, Utility.calculateNoOfColumns(this)));
            grille.setAdapter(new CustomGridAdapterPseudosRv(this, participants));
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e);
        }
    }

    String adresse(String numero) {
        return "https://www.outings.example/android/android_detailsortie.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(user.get("name"))
                + "&motdepasse=" + Uri.encode(user.get("motdepasse")) + "&ville=" + Uri.encode(user.get("zonechoisie")) + "&sortie=" + Uri.encode(numero);
    }

    /**
     * Delegates to MainActivity.onVignette with the same arguments.
     */
    public void onVignette(TextView vue, Context ctx, String pseudo) {
        MainActivity.onVignette(vue, ctx, pseudo);
    }

    /**
     * Runs the request in an AsyncTask and waits for its JSON array at most 5 seconds, as the
     * app's screens wait; a missing answer shows the timeout toast and gives null, while an empty
     * array is an answer (a member with no outings, say).
     */
    static JSONArray charger(Context ctx, Callable<String> requete) {
        // A one-element array lets the anonymous task write the result that this thread polls.
        final JSONArray[] reponse = new JSONArray[1];
        AsyncTask<Void, Void, Void> tache = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    // A failed call or an answer that is not a JSON array leaves reponse[0] null,
                    // so the wait below runs its full 5 seconds.
                    reponse[0] = new JSONArray(requete.call());
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e);
                }
                return null;
            }
        }.execute();
        int passage = 0;
        // Polls every 100 ms, at most 50 times, blocking the calling thread for up to 5 seconds.
        while (reponse[0] == null && passage < 50) {
            SystemClock.sleep(100);
            passage++;
        }
        if (reponse[0] == null) {
            SuperToast.SuperToastSB(ctx, ctx.getResources().getString(R.string.das));
            // cancel(true) interrupts a task still running; anything it sets afterwards is never
            // read, since null has already been returned.
            if (tache.getStatus() == AsyncTask.Status.RUNNING) tache.cancel(true);
            return null;
        }
        return reponse[0];
    }
}
