/*
 * Lets the logged-in member edit the four free texts of their own profile. On creation it loads
 * the member's detail record, with their own pseudo as the member asked for, and fills the four
 * EditTexts from keys i1 to i4. The send button posts the edited texts back with the session
 * credentials. On a non-null reply it pops the fragment off the back stack. TEXTES fixes the
 * mapping between each field and its key in both directions.
 */
package com.mellevel.www.mellevel;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

// Edits the four texts of my profile: presentation, interests, limits, availability
public class FichePersoFragment extends Fragment {

    /**
     * Order matters: index i maps to key "i" + (i + 1) for both loading and saving, so the first
     * id goes with i1 and the last with i4. A fifth id here would read and send i5.
     */
    private static final int[] TEXTES = {R.id.textpresentationtxt, R.id.textcentredinterettxt, R.id.textlimitestxt, R.id.textdisponibilitestxt};

    public FichePersoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fiche_perso, container, false);
        HashMap<String, String> user = new UserSessionManager(getContext()).getUserDetails();
        // membre is the logged-in pseudo itself, so this is the member's own record.
        JSONArray fiche = DetailActivity.charger(getContext(), () -> getHttps.getInternetData("https://www.app-server.example/android5/android_detailmembre.php?codesecurite=YOUR_SECURITY_CODE&pseudo="
                + Uri.encode(user.get("name")) + "&motdepasse=" + Uri.encode(user.get("motdepasse")) + "&ville=" + Uri.encode(user.get("zonechoisie"))
                + "&membre=" + Uri.encode(user.get("name")) + "&langue=" + getResources().getString(R.string.langue)));
        if (fiche != null) {
            try {
                // All four keys are read from the first object of the reply. Html.fromHtml turns
                // stored markup and entities into styled text. If a key is missing, that field and
                // the ones after it stay empty.
                for (int i = 0; i < TEXTES.length; i++) {
                    ((EditText) view.findViewById(TEXTES[i])).setText(Html.fromHtml(fiche.getJSONObject(0).getString("i" + (i + 1))));
                }
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e);
            }
        }

        // The fields are read at click time, so the current edits are sent. getText().toString()
        // sends plain text, without the styling loaded from HTML.
        view.findViewById(R.id.IVEnvoyer).setOnClickListener(v -> {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("codesecurite", "YOUR_SECURITY_CODE"));
            params.add(new BasicNameValuePair("pseudo", user.get("name")));
            params.add(new BasicNameValuePair("motdepasse", user.get("motdepasse")));
            params.add(new BasicNameValuePair("ville", user.get("zonechoisie")));
            for (int i = 0; i < TEXTES.length; i++) {
                params.add(new BasicNameValuePair("i" + (i + 1), ((EditText) view.findViewById(TEXTES[i])).getText().toString()));
            }
            // The reply body is decoded as UTF-8 before charger handles it. A null result keeps
            // the user on the form with the edits intact.
            JSONArray reponse = DetailActivity.charger(getContext(), () -> EntityUtils.toString(postHttps.postInternetData("https://www.app-server.example/android/android_modiffiche.php", params), "UTF-8"));
            // back to my profile, which reloads its texts
            if (reponse != null) getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
