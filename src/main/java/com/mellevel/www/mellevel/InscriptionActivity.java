/*
 * Sign-up screen for one city. The city label and zone come from the starting intent, and the form
 * fields become POST parameters for the sign-up script. The script's "ok" reply decides what
 * follows. On "1" the login screen opens with the same two extras and this screen finishes. Any
 * other value shows the pseudo-taken message and keeps the form.
 */
package com.mellevel.www.mellevel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.util.ArrayList;

public class InscriptionActivity extends AppCompatActivity {
    /**
     * Extra keys read here and passed on unchanged to LoginActivity after a successful sign-up.
     */
    public static final String VILLE = "VILLE";
    public static final String ZONECHOISIE = "ZONE";

    /**
     * ville is only shown in the title and forwarded. zonechoisie is what the server receives
     * under the name "ville".
     */
    private String ville;
    private String zonechoisie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);
        ville = getIntent().getStringExtra(VILLE);
        zonechoisie = getIntent().getStringExtra(ZONECHOISIE);
        // Html.fromHtml lets the city name carry markup or entities such as &eacute;.
        getSupportActionBar().setTitle(getResources().getString(R.string.inscription) + " - " + Html.fromHtml(ville));

        findViewById(R.id.cgu).setOnClickListener(v -> startActivity(new Intent(this, CGU.class)));
        findViewById(R.id.IVEnvoyer).setOnClickListener(v -> inscrire());
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty in the check below.
     */
    private String texte(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void inscrire() {
        // getCheckedRadioButtonId returns -1 when no sex is chosen.
        int sexe = ((RadioGroup) findViewById(R.id.sexe)).getCheckedRadioButtonId();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("codesecurite", "YOUR_SECURITY_CODE"));
        params.add(new BasicNameValuePair("pseudo", texte(R.id.txtUsername)));
        params.add(new BasicNameValuePair("motdepasse", texte(R.id.txtPassword)));
        params.add(new BasicNameValuePair("email", texte(R.id.email)));
        params.add(new BasicNameValuePair("prenom", texte(R.id.prenom)));
        // Any checked id other than homme, no choice included, maps to "Femme". That is why the
        // sexe == -1 test below must run before posting.
        params.add(new BasicNameValuePair("sexe", sexe == R.id.homme ? "Homme" : "Femme"));
        params.add(new BasicNameValuePair("datedenaissance", texte(R.id.datedenaissance)));
        params.add(new BasicNameValuePair("ville", zonechoisie));
        // Every parameter must be non-empty, the zone and the fixed code included. The first empty
        // one shows the fill-all-fields toast and stops before any request.
        for (NameValuePair p : params) {
            if (p.getValue().length() == 0) {
                SuperToast.SuperToastSB(this, getResources().getString(R.string.remplir_tous_les_champs));
                return;
            }
        }
        if (sexe == -1) {
            SuperToast.SuperToastSB(this, getResources().getString(R.string.remplir_tous_les_champs));
            return;
        }

        JSONArray reponse = DetailActivity.charger(this, () -> EntityUtils.toString(postHttps.postInternetData("https://www.outings.example/android/android_inscription.php", params), "UTF-8"));
        // A null or empty reply ends silently, with no toast.
        if (reponse == null || reponse.length() == 0) return;
        // optString returns "" when "ok" is absent, which leads to the pseudo-taken message.
        String ok = reponse.optJSONObject(0).optString("ok");
        if (ok.equals("1")) {
            SuperToast.SuperToastSB(this, getResources().getString(R.string.inscription_reussie));
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra(VILLE, ville);
            intent.putExtra(ZONECHOISIE, zonechoisie);
            startActivity(intent);
            finish();
        } else {
            SuperToast.SuperToastSB(this, getResources().getString(R.string.pseudo_deja_pris));
        }
    }
}
