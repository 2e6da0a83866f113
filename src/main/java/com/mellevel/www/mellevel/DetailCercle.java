/*
 * Lists the members of one circle in a grid that is built in code as the whole content view, from
 * one request keyed by the circle id and the session's credentials. Each member's JSON fields are
 * copied into ListItem slots for CustomGridAdpaterCercleDetailRv. onSupp sends the removal request
 * through the same adresse builder, adding the member's pseudo.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

// The members of one circle (its id in extra "1"); its owner may remove them
public class DetailCercle extends AppCompatActivity {

    private HashMap<String, String> user;
    private String cercle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView grille = new RecyclerView(this);
        setContentView(grille);
        user = new UserSessionManager(getApplicationContext()).getUserDetails();
        // cercle and user are set before charger because adresse, which runs inside the request
        // lambda, reads both.
        cercle = getIntent().getStringExtra("1");
        JSONArray reponse = DetailActivity.charger(this, () -> getHttps.getInternetData(adresse("android_detailcercle.php")));
        if (reponse == null) return;
        ArrayList<ListItem> membres = new ArrayList<>();
        try {
            // Items read before a JSON error stay in membres, so the grid shows that partial list.
            for (int i = 0; i < reponse.length(); i++) {
                JSONObject m = reponse.getJSONObject(i);
                ListItem item = new ListItem();
                item.setUrl(m.getString("p"));
                item.setNumsortie(m.getString("c"));
                item.setNouvsortie(m.getString("a"));
                item.setDateorigine(m.getString("s"));
                membres.add(item);
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e);
        }
        grille.setLayoutManager(new GridLayoutManager(this, Utility.calculateNoOfColumns(this)));
        grille.setAdapter(new CustomGridAdpaterCercleDetailRv(this, membres));
    }

    /**
     * page names the server script; the shared query carries the credentials, the chosen zone and
     * the circle id.
     */
    private String adresse(String page) {
        return "https://www.events.example/android/" + page + "?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(user.get("name"))
                + "&motdepasse=" + Uri.encode(user.get("motdepasse")) + "&ville=" + Uri.encode(user.get("zonechoisie")) + "&cercle=" + Uri.encode(cercle);
    }

    // Removes the member from the circle on the server
    public void onSupp(String pseudo) {
        // The answer is ignored and the grid is not reloaded here; a timeout still shows charger's
        // toast.
        DetailActivity.charger(this, () -> getHttps.getInternetData(adresse("android_suppmembrecercle.php") + "&membre=" + Uri.encode(pseudo)));
    }

    public void onVignette(TextView vue, Context ctx, String pseudo) {
        MainActivity.onVignette(vue, ctx, pseudo);
    }
}
