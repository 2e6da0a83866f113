/*
 * Signs a user in for the city passed in the starting intent and, on success, stores the profile
 * and the user's saved cities before opening MainActivity. onCreate reads the VILLE and
 * ZONECHOISIE extras, wires the buttons and text watchers, and sends the user back to
 * IndexActivity when no city was given. Acctualise runs two requests in order: Connection3 fills
 * the profile fields through callPHP3 and raises fin, then Connection1 starts callPHP1, whose
 * OkHttp callback fills the static city fields and raises fin1. After starting each request, the
 * calling thread sleeps in 100 ms steps up to a step limit, and if the flag is still unset it
 * shows a toast instead of going on.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * True while the l1 and l2 login fields are shown; the connexion button flips it on each
     * click.
     */
    private Boolean ouvert = false;


    private InputMethodManager imm;

    private UserSessionManager session;
    private UserSessionManager2 session2;

    private EditText txtUsername;
    private EditText txtPassword;


    /**
     * Profile values copied from the login reply by callPHP3; they stay set between attempts, so a
     * later attempt compares against whatever the last successful reply left here.
     */
    private String pseudo = "";
    private String photoperso = "";
    private String prenom = "";
    private String sexe = "";
    private String datedenaissance = "";
    private String email = "";
    private String dateinscription = "";
    private String couleurhomme = "";
    private String couleurfemme = "";
    private String couleuramis = "";
    private String couleurfond = "";
    private String couleurennemi = "";


    private String ville = "";
    private List<String> list2 = new ArrayList<>();
    /**
     * The ten v and ten w values from the saved-cities reply, written by the OkHttp callback in
     * callPHP1 and passed to session2 in Acctualise. Being static, they keep the values of the
     * last reply across instances of this activity.
     */
    static String ville1 = "";
    static String ville2 = "";
    static String ville3 = "";
    static String ville4 = "";
    static String ville5 = "";
    static String ville6 = "";
    static String ville7 = "";
    static String ville8 = "";
    static String ville9 = "";
    static String ville10 = "";
    static String ville1f = "";
    static String ville2f = "";
    static String ville3f = "";
    static String ville4f = "";
    static String ville5f = "";
    static String ville6f = "";
    static String ville7f = "";
    static String ville8f = "";
    static String ville9f = "";
    static String ville10f = "";
    /**
     * Intent extra keys, used both to read the incoming city and zone and to forward them to
     * InscriptionActivity and MainActivity.
     */
    public static final String VILLE = "VILLE";
    public static final String ZONECHOISIE = "ZONE";

    private String zonechoisie;
    /**
     * Completion flags: fin is raised by callPHP3 after the last element of the login reply, fin1
     * by callPHP1 after the last element of the cities reply. Acctualise resets each to false
     * before starting its request and polls it afterwards.
     */
    private Boolean fin1;
    private Boolean fin;
    HashMap<String, String> user2;
    private Button inscription;

    private RelativeLayout Fond;


    private AsyncTask<URL, Integer, String> aysncTask3;
    private AsyncTask<URL, Integer, String> aysncTask1;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleMargin(0, 0, 0, 0);


        inscription = (Button) findViewById(R.id.inscription);
        final Button connexion = (Button) findViewById(R.id.connecter);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The register button forwards the current city and zone to InscriptionActivity and closes
        // this screen.
        inscription.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), InscriptionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(VILLE ,ville);
            i.putExtra(ZONECHOISIE ,zonechoisie);
            someActivityResultLauncher.launch(i);
            finish();
        });

        //Affiche la ville de la page précédente au titre
        Fond = (RelativeLayout) findViewById(R.id.fond);
        Fond.setBackground(ResizeFond.resize(LoginActivity.this, "", this.getResources()));

        Intent intent = getIntent();
        // A missing extra becomes an empty string so the Html.fromHtml calls and the length check
        // below never see null.
        ville = intent.getStringExtra(VILLE);
        if (ville == null) {
            ville ="";
        }
        toolbar.setTitle(Html.fromHtml(ville));



        // Concatenating the Spanned turns it into plain text, so any markup in the city name is
        // dropped from the button label.
        connexion.setText("Se connecter sur " + Html.fromHtml(ville));


        //Dire à Androïde qu'on va utiliser notre toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); // Activate Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




        zonechoisie = intent.getStringExtra(ZONECHOISIE);


        // With no city there is nothing to log in to, so the user goes back to IndexActivity.
        // finish() does not return from onCreate, so the rest of the setup below still runs.
        if (ville.length() == 0) {
            Intent i = new Intent(getApplicationContext(), IndexActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }



        session = new UserSessionManager(getApplicationContext());

        // Déclaration des Éditext login et password
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        // Crétaion de la connexion
        Button btnLogin = (Button) findViewById(R.id.IVEnvoyer);
        TextView motdepasseoublie = (TextView) findViewById(R.id.motdepasseoublie);

        motdepasseoublie.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), MdpActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });

        LinearLayout l1 = (LinearLayout) findViewById(R.id.l1);
        LinearLayout l2 = (LinearLayout) findViewById(R.id.l2);

        // Toggles the login fields; while they are open the register button is hidden.
        connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ouvert) {
                    l1.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    inscription.setVisibility(View.VISIBLE);

                    ouvert = false;
                } else {
                    l1.setVisibility(View.VISIBLE);
                    l2.setVisibility(View.VISIBLE);
                    inscription.setVisibility(View.GONE);

                    ouvert = true;
                }
            }
        });


         txtUsername.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
             }
             @Override
             public void afterTextChanged(Editable editable) {
                 // Each watcher checks only its own field, so the register button reappears when
                 // the field just edited is emptied, even if the other one still has text.
                 if (txtUsername.length() > 0) {
                     inscription.setVisibility(View.GONE);
                 } else {
                     inscription.setVisibility(View.VISIBLE);
                 }
             }



         });



        //Gestion du clavier
        txtPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Pressing Done on the password keyboard submits the same way as the login button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Acctualise();
                handled = true;
            }
            return handled;
        });

        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtPassword.length() > 0) {
                    inscription.setVisibility(View.GONE);
                } else {
                    inscription.setVisibility(View.VISIBLE);
                }
            }


        });



        // Clic sur le bouton de connexion
        btnLogin.setOnClickListener(v -> Acctualise());
    }

    /**
     * Runs the whole login: nothing happens unless both fields hold non-blank text. Example:
     * username "  " and password "x" trims to length 0 and returns at once.
     */
    private void Acctualise() {


        String username = txtUsername.getText().toString();
        String password = txtPassword.getText().toString();
        int i = 0;
        int ii = 0;

        //Connexion au serveur
        if (username.trim().length() > 0 && password.trim().length() > 0) {
            fin = false;
            // Waits for the login request by polling fin every 100 ms for at most 100 rounds,
            // about 10 seconds. An empty reply array or a parsing error never sets fin, so both
            // end in the timeout branch.
            aysncTask3 = new Connection3().execute();
            while (!fin && i < 100) {
                SystemClock.sleep(100);
                i++;
            }
            if (i == 100) {
                imm.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                SuperToast.SuperToastSB(this, getApplicationContext().getResources().getString(R.string.das));
                // The task is cancelled only while it is still running, since cancel on a finished
                // task has no effect.
                if (aysncTask3.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask3.cancel(true);
                }
            }
            else {
                //Si l'utilisateur est correct on le rentre ici
                //On le met en session

                if (pseudo.toLowerCase().trim().equals(username.toLowerCase().trim()) && pseudo.length() > 0) {

                    // The login session is stored before the cities request, so it stays stored
                    // even when that request later times out.
                    session.createUserLoginSession(pseudo.trim(), password,
                            ville,zonechoisie, photoperso.toLowerCase().trim(),prenom.trim(),sexe.trim(),
                            datedenaissance.trim(), email.trim(), dateinscription.trim(), couleurhomme.trim(), couleurfemme.trim(), couleuramis.trim(),
                            couleurfond.trim(),couleurennemi.trim());
// j'appelle les villes enregistrées

                    session2 = new UserSessionManager2(getApplicationContext());
                    user2 = session2.getUserDetails();

                    //On check les villes enregistrées

                    fin1 = false;
                    // Connection1 only queues the OkHttp call and returns, so the wait below
                    // depends on fin1 set by the callback: 50 rounds of 100 ms, about 5 seconds.
                    aysncTask1 = new Connection1().execute();

                    while (!fin1 && ii < 50) {
                        SystemClock.sleep(100);
                        ii++;
                    }
                    if (ii == 50) {
                        SuperToast.SuperToastSB(this, getApplication().getResources().getString(R.string.das));
                        if (aysncTask1.getStatus() == AsyncTask.Status.RUNNING) {
                            aysncTask1.cancel(true);
                        }
                    } else {
                        //J'enregistre les villes
                        session2.createUserLoginSession(ville1,
                                ville2, ville3,
                                ville4, ville5,
                                ville6, ville7,
                                ville8, ville9,
                                ville10, ville1f,
                                ville2f, ville3f,
                                ville4f, ville5f,
                                ville6f, ville7f,
                                ville8f, ville9f,
                                ville10f);

                        Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
                        i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i2.putExtra(VILLE, ville);
                        i2.putExtra(ZONECHOISIE ,zonechoisie);
                        someActivityResultLauncher.launch(i2);
                        finish();
                    }

                } else {
                    //L'utilisateur n'a pas été trouvé
                    imm.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                    SuperToast.SuperToastSB(this, getApplicationContext().getResources().getString(R.string.pseudo_ou_mot_de_passe_incorect));
                }
            }
        }

    }

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity is started; the callback ignores the result.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Here, no request code
            });


    //Appelle PHP connexion
    private void callPHP3() {
        // Runs on the Connection3 worker thread. The username and password are trimmed and
        // URI-encoded; the zone is appended as it is.
        try {

            String result = getHttps.getInternetData("https://www.outings.example/android/android_login.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(txtUsername.getText().toString().trim()) + "&motdepasse=" + Uri.encode(txtPassword.getText().toString().trim()) + "&zone=" + zonechoisie);

            JSONArray jArray = new JSONArray(result);
            // Every element overwrites the same fields, so with several elements the last one
            // wins; fin is raised only after that last element is read.
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject json_data = jArray.getJSONObject(i);

                pseudo = json_data.getString("pseudo");
                photoperso = json_data.getString("photoperso");
                prenom = json_data.getString("prenom");
                sexe = json_data.getString("sexe");
                datedenaissance = json_data.getString("datedenaissance");
                email = json_data.getString("email");
                dateinscription = json_data.getString("dateinscription");
                couleurhomme = json_data.getString("ch");
                couleurfemme = json_data.getString("cf");
                couleuramis = json_data.getString("ca");
                couleurfond = json_data.getString("cf2");
                couleurennemi = json_data.getString("ce");

                if (i == jArray.length() - 1)
                    fin = true;
            }


        } catch (Exception e) {
            // On any failure, whether network, JSON or a missing key, the error is only logged and
            // fin keeps its false value, so Acctualise ends in its timeout branch.
            Log.e("log_tag", "Error converting result " + e);

        }

    }

    /**
     * Runs callPHP3 off the UI thread; the returned pseudo is not read, since the caller waits on
     * fin instead.
     */
    private class Connection3 extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {

            // On peut faire des traitements avant l'éxecution dans un thréad secondaire
            // ceci est exécuter dans le thréad UI

        }

        @Override
        protected String doInBackground(URL... params) {

            callPHP3();
            return pseudo;

        }

    }

    /**
     * Runs callPHP1 off the UI thread; the task finishes as soon as the call is queued, not when
     * the reply arrives.
     */
    private class Connection1 extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            // On peut faire des traitements avant l'éxecution dans un thréad secondaire
            // ceci est exécuter dans le thréad UI
        }

        @Override
        protected String doInBackground(URL... params) {
            callPHP1();
            return pseudo;
        }

    }


    private void callPHP1() {


        // Unlike the login URL, the password here is encoded without trimming, and the zone is
        // sent as the ville parameter.
        String sQueryURL = "https://www.outings.example/android/android_villesenregistees.php?codesecurite=YOUR_SECURITY_CODE_2&pseudo=" + Uri.encode(txtUsername.getText().toString().trim()) + "&motdepasse=" + Uri.encode(txtPassword.getText().toString()) + "&ville=" + zonechoisie;

        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(sQueryURL);

        // enqueue runs the callback on an OkHttp thread; onFailure and unsuccessful responses
        // leave fin1 false, so Acctualise times out after about 5 seconds.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Read data in the worker thread
                if (response.isSuccessful()) {
                    final String data = response.body().string();

                    // Parse data
                    JSONObject json;
                    JSONArray jArray;
                    StringBuilder data2 = new StringBuilder();
                    // Wraps the reply in an object under the key Tableau so it can be parsed with
                    // JSONObject and then read back as an array. Example: a body of
                    // [{"v1":"a",...}] becomes {"Tableau":[{"v1":"a",...}]}.
                    data2.append("{\"Tableau\":");
                    data2.append(data);
                    data2.append("}");
                    int i = 0;

                    try {
                        json = new JSONObject(data2.toString());
                        jArray = json.getJSONArray("Tableau");
                        list2 = new ArrayList<String>();

                        // As in callPHP3, each element overwrites the twenty static fields and
                        // only the last index raises fin1; a missing key throws before that,
                        // leaving fin1 false.
                        for (i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);
                            ville1 = json_data.getString("v1");
                            ville2 = json_data.getString("v2");
                            ville3 = json_data.getString("v3");
                            ville4 = json_data.getString("v4");
                            ville5 = json_data.getString("v5");
                            ville6 = json_data.getString("v6");
                            ville7 = json_data.getString("v7");
                            ville8 = json_data.getString("v8");
                            ville9 = json_data.getString("v9");
                            ville10 = json_data.getString("v10");
                            ville1f = json_data.getString("w1");
                            ville2f = json_data.getString("w2");
                            ville3f = json_data.getString("w3");
                            ville4f = json_data.getString("w4");
                            ville5f = json_data.getString("w5");
                            ville6f = json_data.getString("w6");
                            ville7f = json_data.getString("w7");
                            ville8f = json_data.getString("w8");
                            ville9f = json_data.getString("w9");
                            ville10f = json_data.getString("w10");

                            if (i == jArray.length() - 1) {
                                fin1 = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_autreville, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_autre) {
            Intent i = new Intent(getApplicationContext(), IndexActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
