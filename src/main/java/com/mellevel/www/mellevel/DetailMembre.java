/*
 * Builds another member's profile from two requests made one after another through
 * DetailActivity.charger: the profile record, then his outings. The profile's first JSON object
 * fills the text fields, the friend and unwanted checkboxes shown read-only, and the switches that
 * hide the contact form or the planned outings. Each outing row carries a type "t" that sends it
 * to one of two CustomListAdapterSortiesPrevuesMembre lists. envoyer posts the message form and
 * opens the sent message when the server accepts it.
 */
package com.mellevel.www.mellevel;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

// Another member's profile (pseudo in extra "1"), his outings, and a form to send him a message
public class DetailMembre extends AppCompatActivity {

    private HashMap<String, String> user;
    private String membre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_membre);
        // membre and user must both be set before the requests, since adresse reads them.
        membre = getIntent().getStringExtra("1");
        Toolbar toolbar = findViewById(R.id.AppBar);
        toolbar.setTitle(Html.fromHtml(membre));
        setSupportActionBar(toolbar);
        user = new UserSessionManager(getApplicationContext()).getUserDetails();
        // The screen background comes from ResizeFond.resize with the session's couleurfond value.
        findViewById(R.id.fond).setBackground(ResizeFond.resize(this, user.get("couleurfond"), getResources()));
        findViewById(R.id.alerte).setVisibility(View.GONE);
        findViewById(R.id.textsr).setVisibility(View.GONE);
        findViewById(R.id.blockmessortiesrealises).setVisibility(View.GONE);
        findViewById(R.id.imageprofil).setOnClickListener(v -> startActivity(new Intent(this, DetailPhoto.class).putExtra("1", membre)));
        findViewById(R.id.IVEnvoyer).setOnClickListener(v -> envoyer());

        JSONArray fiche = DetailActivity.charger(this, () -> getHttps.getInternetData(adresse("android5/android_detailmembre.php")));
        // A timeout ends onCreate here, so the outings are not requested either.
        if (fiche == null) return;
        try {
            JSONObject m = fiche.getJSONObject(0);
            // Any "sm" other than "Homme" selects the feminine strings below.
            boolean homme = m.getString("sm").equals("Homme");
            texte(R.id.prenomvignette, m.getString("pm"));
            texte(R.id.agevignette, m.getString("am"));
            texte(R.id.sexe, m.getString("sm"));
            texte(R.id.inscr, m.getString("dim"));
            texte(R.id.dv, m.getString("ddim"));
            texte(R.id.textpresentationtxt, m.getString("i1"));
            texte(R.id.textcentredinterettxt, m.getString("i2"));
            texte(R.id.textlimitestxt, m.getString("i3"));
            texte(R.id.textdisponibilitestxt, m.getString("i4"));
            ((TextView) findViewById(R.id.textamis)).setText(homme ? R.string.est_un_ami : R.string.est_une_amie);
            ((TextView) findViewById(R.id.textennemi)).setText(homme ? R.string.est_un_indesirable : R.string.est_une_indesirable);
            ((CheckBox) findViewById(R.id.amis)).setChecked(m.getString("ma").equals("1"));
            ((CheckBox) findViewById(R.id.ennemi)).setChecked(m.getString("me").equals("1"));
            // The boxes only display the friend and unwanted flags; this screen cannot change
            // them.
            findViewById(R.id.amis).setEnabled(false);
            findViewById(R.id.ennemi).setEnabled(false);
            // Friends get the profile frame tinted with the hex colour in "ca", prefixed with "#".
            if (m.getString("ma").equals("1")) findViewById(R.id.cadreprofil2).setBackgroundColor(Color.parseColor("#" + m.getString("ca")));
            TextView contacter = findViewById(R.id.textlecontacter);
            contacter.setText(homme ? R.string.le_contacter : R.string.la_contacter);
            // "ok" equal to "0" replaces the contact label with the refusal text and hides the
            // message block.
            if (m.getString("ok").equals("0")) {
                contacter.setText(R.string.ce_membre_ne_souhaite_pas_entre_contacte);
                findViewById(R.id.blockcommentaires).setVisibility(View.GONE);
            }
            // "jse" equal to "1" hides the planned outings heading and block.
            if (m.getString("jse").equals("1")) {
                findViewById(R.id.textsp).setVisibility(View.GONE);
                findViewById(R.id.blocksortiesprevues).setVisibility(View.GONE);
            }
            // The image URL in "im" goes to an ImageDownloaderTask bound to the profile image
            // view.
            new ImageDownloaderTask(findViewById(R.id.imageprofil)).execute(m.getString("im"));
        } catch (Exception e) {
            // A JSON error keeps the fields already filled, and the outings request below still
            // runs.
            Log.e("log_tag", "Error converting result " + e);
        }

        // "4" the upcoming outings he organises, "5" the past ones he took part in
        JSONArray sorties = DetailActivity.charger(this, () -> getHttps.getInternetData(adresse("android2/android_sortiesprevuesmembre.php")));
        // On a timeout both outing lists are left without an adapter.
        if (sorties == null) return;
        ArrayList<ListItem> organisees = new ArrayList<>();
        ArrayList<ListItem> participees = new ArrayList<>();
        try {
            for (int i = 0; i < sorties.length(); i++) {
                JSONObject s = sorties.getJSONObject(i);
                ListItem item = new ListItem();
                item.setReporterName(s.getString("is"));
                item.setDate(s.getString("ds"));
                item.setNumsortie(s.getString("ns"));
                // A row whose "t" is neither "4" nor "5" is dropped; parsing stops at the first
                // JSON error, keeping the rows read so far.
                if (s.getString("t").equals("4")) organisees.add(item);
                if (s.getString("t").equals("5")) participees.add(item);
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e);
        }
        ((NonScrollListView) findViewById(R.id.sortiesprevues)).setAdapter(new CustomListAdapterSortiesPrevuesMembre(this, organisees));
        ((NonScrollListView) findViewById(R.id.sortiesrealiseesenmapresence)).setAdapter(new CustomListAdapterSortiesPrevuesMembre(this, participees));
    }

    /**
     * Reads the value as HTML so that entities and tags in the server's text render.
     */
    private void texte(int id, String valeur) {
        ((TextView) findViewById(id)).setText(Html.fromHtml(valeur));
    }

    private String adresse(String page) {
        // Every request carries the credentials, the chosen zone, the member's pseudo and the
        // langue string resource; page includes its folder, such as android5/.
        return "https://www.app-server.example/" + page + "?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(user.get("name")) + "&motdepasse=" + Uri.encode(user.get("motdepasse"))
                + "&ville=" + Uri.encode(user.get("zonechoisie")) + "&membre=" + Uri.encode(membre) + "&langue=" + getResources().getString(R.string.langue);
    }

    // Sends the subject and text, then shows the message as sent
    private void envoyer() {
        String message = ((EditText) findViewById(R.id.textmessage)).getText().toString();
        // Only the text is checked: whitespace-only text is refused, while an empty subject is
        // sent as it is.
        if (message.trim().length() == 0) {
            SuperToast.SuperToastSB(this, getResources().getString(R.string.veuillez_saisir_un_message));
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("codesecurite", "YOUR_SECURITY_CODE"));
        params.add(new BasicNameValuePair("pseudo", user.get("name")));
        params.add(new BasicNameValuePair("motdepasse", user.get("motdepasse")));
        params.add(new BasicNameValuePair("ville", user.get("zonechoisie")));
        params.add(new BasicNameValuePair("membre", membre));
        params.add(new BasicNameValuePair("objet", ((EditText) findViewById(R.id.objet)).getText().toString()));
        params.add(new BasicNameValuePair("message", message));
        // The body is read as UTF-8 text and parsed as a JSON array by charger; on a timeout the
        // form keeps its text.
        JSONArray reponse = DetailActivity.charger(this, () -> EntityUtils.toString(postHttps.postInternetData("https://www.app-server.example/android/android_envoimessage.php", params), "UTF-8"));
        if (reponse == null) return;
        try {
            JSONObject envoi = reponse.getJSONObject(0);
            // "ok" equal to "1" clears both fields and opens DetailMessageEnvoye on the "d" value;
            // any other answer shows the refusal toast.
            if (envoi.getString("ok").equals("1")) {
                ((EditText) findViewById(R.id.objet)).setText("");
                ((EditText) findViewById(R.id.textmessage)).setText("");
                startActivity(new Intent(this, DetailMessageEnvoye.class).putExtra("1", envoi.getString("d")));
            } else {
                SuperToast.SuperToastSB(this, getResources().getString(R.string.ce_membre_ne_souhaite_pas_entre_contacte));
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e);
        }
    }
}
