/*
 * Entry screen where the user picks a city. onCreate loads city names from a local database, or
 * from a web service through Connection and callPHP when nouvellebaseville is true, into an
 * autocomplete field; Acctualise turns the picked or typed name into a zone lookup. Acctualise
 * starts Connection2, whose callPHP2 queues an OkHttp request; the response callback fills list2,
 * name, ZoneChoisie and nombredinscrits and sets fin2, while Acctualise polls fin2 every 100 ms.
 * With a non-blank zone, a positive nombredinscrits opens LoginActivity, otherwise
 * InscriptionActivity opens and this screen finishes.
 */
package com.mellevel.www.mellevel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends AppCompatActivity {

    private static final String TAG = "IndexActivity";
    /**
     * Intent extra keys under which the resolved city name and zone are passed to LoginActivity or
     * InscriptionActivity.
     */
    public final static String VILLE = "VILLE";
    public final static String ZONECHOISIE = "ZONE";

    private AutoCompleteTextView textView;  //gestion autocomplete ville
    /**
     * City taken from a tapped suggestion or from accepted typed text; empty means nothing is
     * chosen yet, and Acctualise empties it again once it is copied to villearg2.
     */
    private String VilleChoisie = "";
    /**
     * Zone from the "s" field of the last record in callPHP2's response; a blank value stops
     * Acctualise from opening any screen.
     */
    private String ZoneChoisie = "";
    private String villearg2;
    /**
     * Set true by callPHP's callback while it handles the last array element; onCreate polls it.
     * An empty array or a failed request never sets it, so the wait runs to its limit.
     */
    private Boolean fin;
    /**
     * Same role as fin for callPHP2 and Acctualise; written on the OkHttp callback thread and read
     * by the polling loop.
     */
    private volatile Boolean fin2;
    /**
     * Value of "n" from the last zone record; above zero routes to LoginActivity, zero or below to
     * InscriptionActivity.
     */
    private int nombredinscrits = 1;

    /**
     * True while the field is empty and false once it holds text, toggled by the TextWatcher
     * below.
     */
    private Boolean t1p;
    private InputMethodManager imm;
    private CommentsDataSource datasource;    //refence vers la base
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayAdapter<Spanned> adapter;
    private ArrayAdapter<Spanned> adapter2;

    /**
     * After a city download, list2 holds names whose "l" is "0" and feeds the suggestions, and
     * list3 holds the rest; callPHP2 and callPHP3 rebuild list2 with zone names.
     */
    private List<Spanned> list2 = new ArrayList<>();
    private List<Spanned> list3 = new ArrayList<>();

    /**
     * Raw "p" and "l" values in server order, handed to createComment after a download; callPHP
     * replaces both with 2000-entry arrays.
     */
    private String[] p = new String[1487];
    private String[] l = new String[1487];
    /**
     * Starts false and nothing in onCreate changes it before it is tested, so onCreate takes the
     * database branch.
     */
    boolean nouvellebaseville = false;      //prepare le maj de la basededonnees de villes
    private AsyncTask<URL, Integer, List<Spanned>> aysncTask;
    private AsyncTask<URL, Integer, List<Spanned>> aysncTask2;
    private String name;
    private UserSessionManager session;
    /**
     * Starts LoginActivity or InscriptionActivity from Acctualise; the callback does nothing with
     * the returned result.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // already logged in: straight to the main screen
        session = new UserSessionManager(getApplicationContext());
        // finish() only schedules the close, so the rest of onCreate still runs for a logged-in
        // user.
        if (session.checkLogin2()) finish();

        datasource = new CommentsDataSource(getApplicationContext());

        // find the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleMargin(50, 0, 0, 0);
        // set a title for the toolbar
        toolbar.setTitle("CityOutings");

        // set the toolbar as the activity's app bar
        setSupportActionBar(toolbar);
        //logo
        getSupportActionBar().setLogo(R.drawable.ic_launcher2);


        textView = (AutoCompleteTextView)
                findViewById(R.id.autoCompleteCountry);

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions are Spanned, so toString yields plain text without HTML tags; with
                // VilleChoisie already set, Acctualise skips the digit check.
                VilleChoisie = parent.getItemAtPosition(position).toString();

                Acctualise();
            }
        });

        t1p = true;
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Drawable d = ResizeFond.resize(IndexActivity.this, "", getResources());

        mSwipeRefreshLayout.setBackground(d);

        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard runs the lookup on the typed text; returning true consumes
                // that action, while any other action keeps default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Acctualise();
                    return true;
                }

                return false;
            }
        });

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (textView.length() > 0) {
                    if (t1p) {
                        t1p = false;
                    }
                } else if (t1p == false) {
                    t1p = true;


                }


            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Pull-to-refresh rereads both lists and rebuilds the suggestion adapter
                        // over list2; the spinner is stopped right after, because the reload
                        // finishes inside this call.
                        datasource.open();
                        list2 = datasource.getAllComments1();
                        list3 = datasource.getAllComments2();
                        textView.setVisibility(View.VISIBLE);
                        adapter = new ArrayAdapter<Spanned>(getApplicationContext(), R.layout.list_item, list2);
                        adapter.setNotifyOnChange(true);
                        textView.setHint(getApplicationContext().getResources().getString(R.string.votre_ville_ou_groupe));
                        textView.setThreshold(1); //nb caractere avant liste
                        textView.setAdapter(adapter);

                        // Cancel the swipe to refresh.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });


        if (nouvellebaseville) {
            fin = false;
            aysncTask = new Connection();
            aysncTask.execute();

            int a = 0;
            // Waits on this thread up to 50 × 100 ms = 5 s for fin; a reaches 50 only when the
            // loop ran out, which counts as a timeout even if fin turned true during the last
            // sleep.
            while (!fin && a < 50) {
                SystemClock.sleep(100);
                a += 1;
            }
            if (a == 50) {

                // On timeout the keyboard is hidden, a message is shown, the task is cancelled if
                // still running and the field is hidden until a refresh makes it visible again.
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                SuperToast.SuperToastSB(IndexActivity.this, getApplicationContext().getResources().getString(R.string.das));

                if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask.cancel(true);
                }

                textView.setVisibility(View.GONE);


            } else {
                textView.setVisibility(View.VISIBLE);
                adapter = new ArrayAdapter<Spanned>(getApplicationContext(), R.layout.list_item, list2);
                adapter.setNotifyOnChange(true);
                textView.setHint(getApplicationContext().getResources().getString(R.string.votre_ville_ou_groupe));
                textView.setThreshold(1); //nb caractere avant liste
                textView.setAdapter(adapter);

                // deleteCommentAll runs before createComment receives the downloaded p and l
                // arrays, so the new arrays follow the deletion rather than adding to the old
                // rows.
                datasource.deleteCommentAll();
                datasource.createComment(p, l);


            }
        } else {
            // Database path: opens the datasource, reads both lists and attaches the list2
            // adapter, suggesting after one typed character.
            datasource.open();
            list2 = datasource.getAllComments1();
            list3 = datasource.getAllComments2();
            textView.setVisibility(View.VISIBLE);
            adapter = new ArrayAdapter<Spanned>(getApplicationContext(), R.layout.list_item, list2);
            adapter.setNotifyOnChange(true);
            textView.setHint(getApplicationContext().getResources().getString(R.string.votre_ville_ou_groupe));
            textView.setThreshold(1); //nb caractere avant liste
            textView.setAdapter(adapter);

            adapter2 = new ArrayAdapter<Spanned>(getApplicationContext(), R.layout.list_item, list3);
            adapter2.setNotifyOnChange(true);
        }


    }


    /**
     * Runs callPHP off the UI thread, but callPHP only queues the OkHttp call, so doInBackground
     * returns list2 before the response arrives; results reach the activity through its fields and
     * fin.
     */
    private class Connection extends AsyncTask<URL, Integer, List<Spanned>> {
        protected void onPreExecute() {

        }

        @Override
        protected List<Spanned> doInBackground(URL... params) {

            callPHP();
            return list2;
        }


        @Override
        protected void onPostExecute(List<Spanned> result) {

        }
    }

    /**
     * Same pattern as Connection for callPHP2; completion is signalled by fin2, not by the
     * returned list.
     */
    private class Connection2 extends AsyncTask<URL, Integer, List<Spanned>> {
        protected void onPreExecute() {

        }

        @Override
        protected List<Spanned> doInBackground(URL... params) {

            callPHP2();
            return list2;
        }


        @Override
        protected void onPostExecute(List<Spanned> result) {

        }
    }

    /**
     * Same pattern for callPHP3, which sets no completion flag.
     */
    private class Connection3 extends AsyncTask<URL, Integer, List<Spanned>> {
        protected void onPreExecute() {

        }

        @Override
        protected List<Spanned> doInBackground(URL... params) {

            callPHP3();
            return list2;
        }


        @Override
        protected void onPostExecute(List<Spanned> result) {

        }
    }

    /**
     * Requests the city list for the current field text, URL-encoded as UTF-8. The body is a bare
     * JSON array, wrapped as {"Tableau": ...} so JSONObject can parse it; each record gives "p",
     * the display name read as HTML, and "l", which picks the target list.
     */
    private void callPHP() {
        try {

            final String myUrl = "https://www.city-outings.example/android3/android_index_villes.php?codesecurite=YOUR_SECURITY_CODE&ville=" + URLEncoder.encode(textView.getText().toString(), "utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(myUrl).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();

                        // wrap the returned array so it can be parsed as an object
                        responseStr = "{\"Tableau\":" + responseStr + "}";
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            JSONArray array = obj.getJSONArray("Tableau");


                            String l2;
                            int j3 = 0;
                            int j2 = 0;

                            list2 = new ArrayList<>();
                            list3 = new ArrayList<>();
                            // Record i is written to slot i, so a response may hold at most 2000
                            // records.
                            p = new String[2000];
                            l = new String[2000];

                            // Index of the last record, e.g. 3 records give total 2, so fin turns
                            // true while handling i == 2, after both lists are filled.
                            int total = array.length() - 1;


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject rec = array.getJSONObject(i);
                                name = rec.getString("p");
                                l2 = rec.getString("l");
                                Log.e("Pass1100", "" + "name:" + name + " l2:" + l2);

                                p[i] = name;
                                l[i] = l2;


                                Spanned s1 = Html.fromHtml(name);

                                // An "l" of "0" puts the name in list2 and any other value in
                                // list3; j2 and j3 count each list, so adding at that index
                                // appends.
                                if (l2.equals("0")) {
                                    list2.add(j2, s1);
                                    j2++;
                                } else {
                                    list3.add(j3, s1);
                                    j3++;
                                }

                                if (i == total) {
                                    fin = true;
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests zone data for villearg2, which Acctualise sets just before starting Connection2,
     * and parses the same wrapped-array format. Each record overwrites name, ZoneChoisie and
     * nombredinscrits, so after the loop they hold the last record's values; a failed request, a
     * non-success status or a JSON error leaves fin2 false.
     */
    private void callPHP2() {

        try {


            final String myUrl = "https://www.city-outings.example/android2/android_index_zone.php?codesecurite=YOUR_SECURITY_CODE&ville=" + URLEncoder.encode(villearg2, "utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(myUrl).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();

                        responseStr = "{\"Tableau\":" + responseStr + "}";
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            JSONArray array = obj.getJSONArray("Tableau");


                            list2 = new ArrayList<>();


                            int total = array.length() - 1;


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject rec = array.getJSONObject(i);
                                name = rec.getString("p");

                                ZoneChoisie = rec.getString("s");
                                // getInt also accepts a numeric string; a missing or non-numeric
                                // "n" throws JSONException, ending the loop before fin2 is set.
                                nombredinscrits = rec.getInt("n");


                                Spanned s1 = Html.fromHtml(name);
                                list2.add(i, s1);


                                // Set only on the last index, after ZoneChoisie and
                                // nombredinscrits hold their final values, so Acctualise reads a
                                // complete result.
                                if (i == total) {
                                    fin2 = true;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request format and parsing as callPHP2 against another endpoint, but it sets no flag,
     * so nothing can wait on it through fin2.
     */
    private void callPHP3() {

        try {


            final String myUrl = "https://www.city-outings.example/android2/android_index_zone2.php?codesecurite=YOUR_SECURITY_CODE&ville=" + URLEncoder.encode(villearg2, "utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(myUrl).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();

                        responseStr = "{\"Tableau\":" + responseStr + "}";
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            JSONArray array = obj.getJSONArray("Tableau");


                            list2 = new ArrayList<>();


                            for (int i = 0; i < array.length(); i++) {
                                JSONObject rec = array.getJSONObject(i);
                                name = rec.getString("p");

                                ZoneChoisie = rec.getString("s");
                                nombredinscrits = rec.getInt("n");
                                Spanned s1 = Html.fromHtml(name);
                                list2.add(i, s1);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Resolves a city and routes the user. A tapped suggestion sets VilleChoisie beforehand;
     * otherwise the trimmed text is used only if it has no digit, e.g. "Lyon" passes while "Lyon
     * 2" is rejected with a message. Empty text leaves VilleChoisie empty and nothing further
     * happens.
     */
    private void Acctualise() {
        if (VilleChoisie.length() == 0) {

            // typed city names containing digits are rejected
            int p1 = textView.getText().toString().trim().indexOf("0");
            int p2 = textView.getText().toString().trim().indexOf("1");
            int p3 = textView.getText().toString().trim().indexOf("2");
            int p4 = textView.getText().toString().trim().indexOf("3");
            int p5 = textView.getText().toString().trim().indexOf("4");
            int p6 = textView.getText().toString().trim().indexOf("5");
            int p7 = textView.getText().toString().trim().indexOf("6");
            int p8 = textView.getText().toString().trim().indexOf("7");
            int p9 = textView.getText().toString().trim().indexOf("8");
            int p10 = textView.getText().toString().trim().indexOf("9");

            if (((p1 == -1) && (p2 == -1) && (p3 == -1) && (p4 == -1) && (p5 == -1) && (p6 == -1) && (p7 == -1) && (p8 == -1) && (p9 == -1) && (p10 == -1))) {
                VilleChoisie = textView.getText().toString().trim();
            } else {

                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                SuperToast.SuperToastSB(IndexActivity.this, getApplicationContext().getResources().getString(R.string.les_chiffres_ne_sont_pas_autorises));


            }
        }
        if (VilleChoisie.length() > 0) {


            // fin2 is reset before the task starts, or a true left from an earlier lookup would
            // end the wait at once with old zone data.
            fin2 = false;
            villearg2 = VilleChoisie;
            // looked up once: the next lookup reads the field or a new suggestion
            VilleChoisie = "";
            aysncTask2 = new Connection2();
            aysncTask2.execute();

            int a = 0;
            // Blocks this thread up to 100 × 100 ms = 10 s waiting for callPHP2's callback; a
            // reaching 100 is handled as a timeout.
            while (!fin2 && a < 100) {
                SystemClock.sleep(100);
                a += 1;
            }
            if (a == 100) {

                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                SuperToast.SuperToastSB(IndexActivity.this, getApplicationContext().getResources().getString(R.string.das));

                if (aysncTask2.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask2.cancel(true);
                }

            } else {


                // A blank "s" in the last record leaves the user on this screen with no message.
                if (ZoneChoisie.trim().length() > 0) {


                    if (nombredinscrits > 0) {
                        // name here is the "p" of the last zone record, not the typed text.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // setFlags replaces the flags added just above, so only
                        // FLAG_ACTIVITY_NEW_TASK remains on the intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra(VILLE, name);
                        intent.putExtra(ZONECHOISIE, ZoneChoisie);


                        someActivityResultLauncher.launch(intent);




                    } else {

                        Intent intent = new Intent(getApplicationContext(), InscriptionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        intent.putExtra(VILLE, name);
                        intent.putExtra(ZONECHOISIE, ZoneChoisie);

                        someActivityResultLauncher.launch(intent);
                        // Only this branch finishes this activity; the LoginActivity branch leaves
                        // it on the back stack.
                        IndexActivity.this.finish();

                    }
                }
            }
        }

    }



    @Override
    public void onResume() {
        // Empties the field on every return; the datasource is closed here and reopened only by
        // onCreate's database branch or a refresh.
        datasource.close();
        textView.setText("");

        super.onResume();
    }

    @Override
    public void onPause() {


        // Swaps list2 and adapter for new empty ones; setAdapter is not called, so textView keeps
        // the adapter it was given earlier.
        list2 = new ArrayList<>();
        adapter = new ArrayAdapter<Spanned>(getApplicationContext(), R.layout.list_item, list2);
        adapter.notifyDataSetChanged();
        datasource.close();
        textView.setText("");
        super.onPause();

    }


}
