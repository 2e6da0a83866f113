package com.mellevel.www.mellevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

// Permet d'envoyer un mail contenant le pseudonyme et le mot de passe
public class MdpActivity extends AppCompatActivity {
    private EditText viewemail;
    private AsyncTask<URL, Integer, Void> aysncTask2;
    private InputMethodManager imm;
    private volatile boolean fin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motdepasse);
        // On créer la toolbar qui sera l_'app bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // On centre le titre
        toolbar.setTitleMargin( 0 , 0 , 0 , 0 );
        // on met le titre de l'app bar
        toolbar.setTitle( "Mot de passe oublié");
        // On met la toolbar comme étant l'app bar.
        setSupportActionBar(toolbar);
        // On rend la flèche retour active.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewemail = findViewById(R.id.email);

        // on a besoin de ce service pour enlever le clavier
        imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
        // si on appuye sur la bonne touche
        viewemail.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //acctualise
                Acctualise();
                handled = true;
            }
            return handled;
        });

        // Etat fond
        RelativeLayout fond2 ;
        fond2= findViewById( R.id.fond );
        fond2.setBackground(ResizeFond.resize(MdpActivity.this , "" , getResources()));


        Button btnChoisir = findViewById( R.id.IVEnvoyer );
        //action si le bouton envoyer la demande
        btnChoisir.setOnClickListener(v -> {
            Acctualise();
        });

    }


    private void Acctualise() {
        if (viewemail.getText().toString().length() > 0) {

            fin = false;
            aysncTask2 = new Connection2();
            aysncTask2.execute();
            // J'attends la réponse du serveur, 10 secondes au plus
            int attente = 0;
            while (!fin && attente < 100) {
                SystemClock.sleep(100);
                attente++;
            }


            // je vire le clavier a vif
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Avec alerte attention : envoyé seulement si le serveur a répondu
            if (fin) {
                SuperToast.SuperToastSB(MdpActivity.this, getApplicationContext().getResources().getString(R.string.pseudo_et_mot_de_passe_envoye));
            } else {
                SuperToast.SuperToastSB(MdpActivity.this, getApplicationContext().getResources().getString(R.string.das));
                if (aysncTask2.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask2.cancel(true);
                }
            }
            // pour eviter un back sur Android et on revient a activité principale
            finish();


        } else {
            // je vire le clavier a vif
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Avec alerte attention
            SuperToast.SuperToastSB(MdpActivity.this, getApplicationContext().getResources().getString(R.string.veuillez_saisir_votre_adresse_email));
        }
    }

    private class Connection2 extends AsyncTask<URL, Integer, Void> {

        @Override
        protected Void doInBackground(URL... params) {
            callPHP2();
            return null;

        }

    }

    private void callPHP2() {

        String result2;

        try {
            //on transmet l'email
            String url_select2 = "https://www.app-server.example/android/android_motdepasseoublie.php?codesecurite=YOUR_RESET_CODE&email=" + URLEncoder.encode(viewemail.getText().toString().trim(), "UTF-8");
            // il faut lire le résultat de la requete
            JSONArray jArray2;


            result2 = getHttps.getInternetData(url_select2);

            jArray2 = new JSONArray(result2);
            fin = true;

            // et on laisse 600ms pour laisser du temps au serveur
            SystemClock.sleep(600);

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retour = false;

            switch (item.getItemId()) {
                // On gère la situation ou on clique sur la flèche <--
                // on finit l activité
                case android.R.id.home:
                   finish();
                    retour = true;
                    break;

                default:
                    retour = super.onOptionsItemSelected(item);
                    break;
            }
        return retour;
    }


    /**
     * Pour avoir des menu
     *
     * @param menu le menu des options
     * @return boolean toujours vrai
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
