/*
 * Shows one message the logged-in user sent, identified by a Unix-seconds timestamp passed in the
 * launching intent, and lets the user delete it. onCreate turns that timestamp into the action-bar
 * title and reads the session credentials. onResume starts a background request that fills the
 * recipient, subject, body and read-state fields, then polls a flag on the calling thread for up
 * to five seconds before rendering them. The delete menu item follows the same pattern with a
 * second request and a second flag, then closes the screen whatever the outcome. The body is
 * rewritten into limited HTML so emoticon codes and escaped image tags render as drawables bundled
 * with the app.
 */
package com.mellevel.www.mellevel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailMessageEnvoye extends AppCompatActivity {

    private String pseudo;
    private String motdepasse;
    private String ville;
    private String villeformate;
    /**
     * Timestamp string from the intent; it is both the source of the title and the date parameter
     * that identifies the message to the server in both requests.
     */
    private String p;
    private String message;
    private String objet;

    private UserSessionManager session;
    private HashMap<String, String> user;

    /**
     * Intent extra key under which the caller passes the message timestamp.
     */
    public static final String EXTRA_NUM = "1";
    /**
     * Set by callPHP only after the last element of the response is copied, and polled by
     * onResume; fin1 plays the same role for the delete request and onOptionsItemSelected.
     */
    private boolean fin;
    private boolean fin1;

    private TextView tvpseudodestinataire;
    private TextView tvmessage;
    private TextView tvobjet;
    private TextView tvlu;
    private List <String> list4 = new ArrayList<>();
    private String Comm2;
    private String lu;
    private boolean connecte;

    private String pseudodestinataire;
    private String sexepseudodestinataire;
    private String amipseudodestinataire;

    private String couleurhomme;
    private String couleurfemme;
    private String couleuramis;

    private RelativeLayout rl;
    private String prenom;
    private String photoperso;

    private LinearLayout fond;
    private String couleurfond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_messageenvoye);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            p = extras.getString(EXTRA_NUM);
        }

        // Converts seconds to milliseconds; the cast to long comes before the multiplication so
        // large timestamps do not overflow int, e.g. "120" gives 120000 ms; parseInt throws if p
        // is null or not a whole number within int range.
        long timestamp = ((long)Integer.parseInt(p)) * 1000L;
        Date date = new java.util.Date(timestamp);
        // These formatters use the device's default time zone, so the same message shows a
        // different hour on devices in other zones.
        SimpleDateFormat sdfjour = new SimpleDateFormat("dd");
        String jour = sdfjour.format(date);
        SimpleDateFormat sdfmois = new SimpleDateFormat("MM");
        String mois = sdfmois.format(date);
        // The two-digit month is mapped to a month-name string resource, so the title reads day,
        // month name and 24-hour time, e.g. "05 <month> 14:30".
        String moisi = null;
        if(mois.equals("01")) moisi = getApplication().getResources().getString(R.string.jan);
        if(mois.equals("02")) moisi = getApplication().getResources().getString(R.string.fev);
        if(mois.equals("03")) moisi = getApplication().getResources().getString(R.string.mars);
        if(mois.equals("04")) moisi = getApplication().getResources().getString(R.string.avril);
        if(mois.equals("05")) moisi = getApplication().getResources().getString(R.string.mai);
        if(mois.equals("06")) moisi = getApplication().getResources().getString(R.string.juin);
        if(mois.equals("07")) moisi = getApplication().getResources().getString(R.string.juil);
        if(mois.equals("08")) moisi = getApplication().getResources().getString(R.string.aout);
        if(mois.equals("09")) moisi = getApplication().getResources().getString(R.string.sept);
        if(mois.equals("10")) moisi = getApplication().getResources().getString(R.string.oct);
        if(mois.equals("11")) moisi = getApplication().getResources().getString(R.string.nov);
        if(mois.equals("12")) moisi = getApplication().getResources().getString(R.string.dec);
        SimpleDateFormat sdfheure = new SimpleDateFormat("HH:mm");
        String heure = sdfheure.format(date);

        getSupportActionBar().setTitle(jour + " " + moisi + " " + heure);

        session = new UserSessionManager(getApplicationContext());
        // finish() only schedules the activity to close; the rest of onCreate still runs, so the
        // fields below are filled either way.
        if(session.checkLogin())
            finish();
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        // The value stored under "zonechoisie", not the one under "ville", is what both requests
        // send as the ville parameter.
        ville = user.get("zonechoisie");
        villeformate = user.get("ville");
        photoperso = user.get("photoperso");
        prenom = user.get("prenom");

        tvpseudodestinataire = (TextView) findViewById(R.id.pseudodestinataire);
        tvobjet = (TextView) findViewById(R.id.tvobjet);
        tvmessage = (TextView) findViewById(R.id.tvmessage);
        tvlu = (TextView) findViewById(R.id.lu);
        rl = (RelativeLayout) findViewById(R.id.rl);
        fond = (LinearLayout) findViewById(R.id.fond);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_n, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.supp) {
            // deletes the message, waiting at most 5 seconds for the server
            int nbt=0;
            // Reset before starting so a success from an earlier delete cannot end this wait at
            // once.
            fin1 = false;
            new Connection1().execute();
            // Waits at most 50 × 100 ms on the calling thread, leaving early once callPHP1 sets
            // fin1.
            while (!fin1 && nbt < 50) {
                SystemClock.sleep(100);
                nbt++;
            }
            // nbt reaches 50 only when the wait ran out, which includes a request that failed and
            // so never set fin1; the screen closes in every case.
            if(nbt == 50) SuperToast.SuperToastSB(DetailMessageEnvoye.this, getApplication().getResources().getString(R.string.das));

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the credentials and timestamp as URL-encoded GET parameters and parses the reply as a
     * JSON array. Each element overwrites the same fields, so with several elements the last one
     * wins. An empty array (s is -1), a missing key or any network or parse error leaves fin
     * false, and onResume then times out.
     */
    private void callPHP() {
        try
        {
            JSONArray jArray = new JSONArray(getHttps.getInternetData ("https://www.app.example/android/android_detailmessageenvoye.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + enc(pseudo) + "&motdepasse=" + enc(motdepasse) + "&ville=" + enc(ville) + "&date=" + enc(p)));
            int s = jArray.length()-1;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                pseudodestinataire = json_data.getString("p");
                sexepseudodestinataire = json_data.getString("s");
                amipseudodestinataire = json_data.getString("a");
                objet = json_data.getString("o");
                message = json_data.getString("m");
                lu = json_data.getString("ml");
                // Set only after every field of the last element is assigned, so the poller never
                // sees true with a half-filled message.
                if(i == s) fin = true;
            }
        }
        catch(Exception e)
        {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }

    /**
     * The reply only has to parse as a JSON array; its content is ignored, and any exception
     * leaves fin1 false.
     */
    private void callPHP1() {
        try
        {
            new JSONArray(getHttps.getInternetData ("https://www.app.example/android/android_suppmessageenvoye.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + enc(pseudo) + "&motdepasse=" + enc(motdepasse) + "&ville=" + enc(ville) + "&date=" + enc(p)));
            fin1 = true;
        }
        catch(Exception e)
        {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }

    private static String enc(String value) throws java.io.UnsupportedEncodingException {
        // String.valueOf turns a null value into the text "null" instead of throwing; e.g. "a b&c"
        // becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Runs callPHP off the main thread; the returned list is unused, and results reach onResume
     * through the fields and fin.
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

    /**
     * Same as Connection but runs the delete request, reporting through fin1.
     */
    private class Connection1 extends AsyncTask<URL, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... params) {
            callPHP1();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    @Override
    public void onResume() {

        // Picks one of eight bundled backgrounds from the stored choice; values other than "" and
        // "1" to "7" leave the layout's own background.
        couleurfond = user.get("couleurfond");
        if(couleurfond.equals("")) fond.setBackgroundResource(R.drawable.fond);
        if(couleurfond.equals("1")) fond.setBackgroundResource(R.drawable.fond1);
        if(couleurfond.equals("2")) fond.setBackgroundResource(R.drawable.fond2);
        if(couleurfond.equals("3")) fond.setBackgroundResource(R.drawable.fond3);
        if(couleurfond.equals("4")) fond.setBackgroundResource(R.drawable.fond4);
        if(couleurfond.equals("5")) fond.setBackgroundResource(R.drawable.fond5);
        if(couleurfond.equals("6")) fond.setBackgroundResource(R.drawable.fond6);
        if(couleurfond.equals("7")) fond.setBackgroundResource(R.drawable.fond7);

        // Colours are stored as hex digits without the leading "#", which is added when they are
        // parsed.
        couleurhomme = user.get("couleurhomme");
        couleurfemme = user.get("couleurfemme");
        couleuramis = user.get("couleuramis");

        int nbt=0;
        // Same bounded 5-second wait as the delete branch, here for the message details.
        fin = false;
        new Connection().execute();
        while (!fin && nbt < 50) {
            SystemClock.sleep(100);
            nbt++;
        }
        // On timeout no view is filled, so they keep the text from the layout.
        if(nbt == 50) SuperToast.SuperToastSB(DetailMessageEnvoye.this, getApplication().getResources().getString(R.string.das));
        else {

            tvpseudodestinataire.setText(pseudodestinataire);
            // Tapping the recipient row opens that member's profile with the name read by the last
            // request.
            rl.setOnClickListener(v -> {
                onMembreChoisi(pseudodestinataire);
            });
            // Decoded twice: the inner pass turns entities into text, String.valueOf drops its
            // spans, and the outer pass renders what that produced, e.g. "&amp;eacute;" becomes
            // "&eacute;" and then "é".
            tvobjet.setText(Html.fromHtml(String.valueOf(Html.fromHtml(objet))));

            // ici le commentaire est converti en String dans la variable comm2
            Comm2 = message;
            // Emoticon codes are replaced literally and only when framed by single spaces, so a
            // code at the very start or end of the message or beside punctuation stays text;
            // longer codes such as " ;-) " come before " ;) " in this list.
            Comm2 = Comm2.replace(" :-) ", " <img src='smile001'/> ");
            Comm2 = Comm2.replace(" :-D ", " <img src='smile002'/> ");
            Comm2 = Comm2.replace(" :-( ", " <img src='smile003'/> ");
            Comm2 = Comm2.replace(" :-@ ", " <img src='smile010'/> ");
            Comm2 = Comm2.replace(" :-o ", " <img src='smile008'/> ");
            Comm2 = Comm2.replace(" ;-) ", " <img src='smile009'/> ");
            Comm2 = Comm2.replace(" :-s ", " <img src='smile005'/> ");
            Comm2 = Comm2.replace(" :-$ ", " <img src='smile004'/> ");
            Comm2 = Comm2.replace(" 8-) ", " <img src='smile027'/> ");
            Comm2 = Comm2.replace(" 8o| ", " <img src='smile011'/> ");
            Comm2 = Comm2.replace(" (H) ", " <img src='smile006'/> ");
            Comm2 = Comm2.replace(" [-( ", " <img src='n28'/> ");
            Comm2 = Comm2.replace(" *-:) ", " <img src='n45'/> ");
            Comm2 = Comm2.replace(" *-) ", " <img src='n72_72'/> ");
            // Unlike the others this code needs no surrounding spaces and matches the escaped
            // "&amp;" form of the ampersand.
            Comm2 = Comm2.replace(":-&amp;", " <img src='n26'/> ");
            Comm2 = Comm2.replace(" :lol: ", " <img src='lol'/> ");
            Comm2 = Comm2.replace(" :chinese: ", " <img src='rolleyes'/> ");
            Comm2 = Comm2.replace(" :no: ", " <img src='no'/> ");
            Comm2 = Comm2.replace(" :crybaby: ", " <img src='crybaby'/> ");
            Comm2 = Comm2.replace(" :furious: ", " <img src='furious'/> ");
            Comm2 = Comm2.replace(" :P ", " <img src='bleh'/> ");
            Comm2 = Comm2.replace(" :wub: ", " <img src='wub'/> ");
            Comm2 = Comm2.replace(" :blink: ", " <img src='blink'/> ");
            Comm2 = Comm2.replace(" :blush: ", " <img src='blush'/> ");
            Comm2 = Comm2.replace(" :cool: ", " <img src='cool'/> ");
            Comm2 = Comm2.replace(" :whistling: ", " <img src='whistling'/> ");
            Comm2 = Comm2.replace(" (L) ", " <img src='smile015'/> ");
            Comm2 = Comm2.replace(" (K) ", " <img src='smile020'/> ");
            Comm2 = Comm2.replace(" :unsure: ", " <img src='unsure'/> ");
            Comm2 = Comm2.replace(" @-) ", " <img src='huh'/> ");
            Comm2 = Comm2.replace(" ;) ", " <img src='wink'/> ");

            // Any run of carriage returns, newlines or tabs becomes a single <br>, so blank lines
            // collapse into one break.
            Comm2 = Comm2.replaceAll( "[\\r\\n\\t]+","<br>" );

            // The server's escaped image tags, with exactly two spaces before class, are turned
            // into local image names; replaceAll reads the first argument as a regex, so the dot
            // in ".gif" matches any character.
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile001.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile001'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile002.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile002'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile003.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile003'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile010.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile010'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile008.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile008'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile009.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile009'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile005.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile005'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile004.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile004'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile027.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile027'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile011.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile011'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile006.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile006'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/n28.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='n28'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/n45.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='n45'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/n72_72.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='n72_72'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/n26.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='n26'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/lol.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='lol'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/rolleyes.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='rolleyes'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/no.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='no'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/crybaby.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='crybaby'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/furious.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='furious'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/bleh.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='bleh'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/wub.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='wub'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/blink.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='blink'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/blush.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='blush'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/cool.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='cool'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/whistling.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='whistling'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile015.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile015'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/smile020.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='smile020'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/unsure.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='unsure'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/huh.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='huh'/>" );
            Comm2 = Comm2.replaceAll( "&lt;img src=&quot;images/wink.gif&quot;  class=&quot;sansbordure&quot;&gt;","<img src='wink'/>" );
            // Only after the specific image patterns, which are matched in escaped form, are the
            // remaining escaped brackets and quotes turned into real markup so any HTML in the
            // message renders.
            Comm2 = Comm2.replaceAll( "&lt;","<" );
            Comm2 = Comm2.replaceAll( "&gt;",">" );
            Comm2 = Comm2.replaceAll( "&quot;", "'" );
            Comm2 = Comm2.replace( "&amp;acute;", "'" );

            // Each img src is looked up as a drawable resource name in the app package, e.g. src
            // 'wink' resolves to the drawable named wink.
            final Spanned spanned = Html.fromHtml(Comm2, source -> {
                String dr = source;
                int r = getApplicationContext().getResources().getIdentifier(dr, "drawable", "com.mellevel.www.mellevel");
                // an image this app does not bundle: Html shows its own placeholder
                if (r == 0) return null;
                Drawable drawable = getApplicationContext().getResources().getDrawable(r);
                // Without bounds the drawable has zero size and would not appear in the text.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }, null);
            tvmessage.setText(spanned, TextView.BufferType.SPANNABLE);

            // Any gender value other than "Homme" gets the second colour; Color.parseColor throws
            // if the stored value is not valid hex.
            if (sexepseudodestinataire.equals("Homme")) tvpseudodestinataire.setTextColor(Color.parseColor("#" + couleurhomme));
            else tvpseudodestinataire.setTextColor(Color.parseColor("#" + couleurfemme));
            // "1" marks the recipient as a friend and gets the highlight colour; anything else
            // gets a fully transparent background.
            if (amipseudodestinataire.equals("1"))
                tvpseudodestinataire.setBackgroundColor(Color.parseColor("#" + couleuramis));
            else tvpseudodestinataire.setBackgroundColor( Color.argb(0, 255, 255, 255));

            // "0" shows the unread label, "1" the read label, "2" hides it; any other value leaves
            // the layout's text.
            if(lu.equals("0")) tvlu.setText(getApplication().getResources().getString(R.string.nlu));
            if(lu.equals("1")) tvlu.setText(getApplication().getResources().getString(R.string.lu));
            if(lu.equals("2")) tvlu.setVisibility(View.GONE);
        }
        // Called only after the wait and rendering above have finished.
        super.onResume();
    }

    public void onMembreChoisi(String membre) {
        // Opens the profile screen, passing the member name under the extra key "1".
        Intent intent = new Intent(getApplicationContext(), DetailMembre.class);
        intent.putExtra("1", membre);
        startActivity(intent);
    }
}
