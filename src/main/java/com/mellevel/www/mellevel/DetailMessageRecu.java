/*
 * Shows either a private conversation or a discussion's posts as a list of chat bubbles with no
 * dividers, depending on which intent extra is set. The session's pseudo, password and chosen zone
 * are appended to the query address. DetailActivity.charger fetches it through getHttps, and each
 * JSON object of the reply becomes one ChatMessage in a ChatArrayAdapter. onVignette forwards to
 * MainActivity's static member-thumbnail popup.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

// A conversation (extra "1", its code) or a discussion's posts (extra "2", its number) as bubbles
public class DetailMessageRecu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView liste = new ListView(this);
        liste.setDivider(null);
        setContentView(liste);
        HashMap<String, String> user = new UserSessionManager(getApplicationContext()).getUserDetails();
        String conversation = getIntent().getStringExtra("1");
        // Extra "1" wins when both extras are present: a non-null conversation code picks the
        // conversation script, and otherwise extra "2" picks the discussion script. Every value
        // goes through Uri.encode, so a space or "&" in a code or pseudo cannot split the query.
        String adresse = "https://www.app.example/android/" + (conversation != null
                ? "android_detailmessagerecu.php?dc=" + Uri.encode(conversation)
                : "android_detaildiscussion.php?discussion=" + Uri.encode(getIntent().getStringExtra("2")))
                + "&codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(user.get("name")) + "&motdepasse=" + Uri.encode(user.get("motdepasse"))
                + "&ville=" + Uri.encode(user.get("zonechoisie")) + "&langue=" + getResources().getString(R.string.langue);
        JSONArray reponse = DetailActivity.charger(this, () -> getHttps.getInternetData(adresse));
        // On a null reply the empty ListView stays on screen and no adapter is set.
        if (reponse == null) return;
        ChatArrayAdapter adapter = new ChatArrayAdapter(this, R.layout.activity_chat_singlemessage);
        // A malformed entry, or one missing any of the ten keys, stops the loop there, since
        // getString throws. The messages already added stay, so a partial conversation is still
        // shown.
        try {
            for (int i = 0; i < reponse.length(); i++) {
                JSONObject m = reponse.getJSONObject(i);
                // The bubble side comes from comparing left with "1". Any other value, "0"
                // included, gives false.
                adapter.add(new ChatMessage(m.getString("left").equals("1"), m.getString("message"), m.getString("dateg"), m.getString("dated"),
                        m.getString("dategb"), m.getString("datedb"), m.getString("couleursexe"), m.getString("couleurami"),
                        m.getString("alerte"), m.getString("codealerte")));
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e);
        }
        liste.setAdapter(adapter);
    }

    public void onVignette(TextView vue, Context ctx, String pseudo) {
        MainActivity.onVignette(vue, ctx, pseudo);
    }
}
