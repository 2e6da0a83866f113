/*
 * Shows four on/off switches whose states are fetched from a server for the user's name, password
 * and chosen zone, all read from UserSessionManager. Both the swipe-to-refresh listener and
 * onResume start a Connection task, whose doInBackground calls callPHP. callPHP writes the four
 * tab* strings and raises the shared fin flag once it has read the last JSON element. Meanwhile
 * the calling thread polls fin every 100 ms: if fin rises in time, acctualisation copies the
 * strings onto the switches; if not, a toast from R.string.das is shown and a still-running task
 * is cancelled.
 */
package com.mellevel.www.mellevel;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactePar extends Fragment {


    /**
     * Session values read in onCreateView; callPHP sends the first three as query parameters, and
     * onResume reads couleurfond for the background.
     */
    private String pseudo, ville, motdepasse, couleurfond;
    private View view;
    private List<String> list3 = new ArrayList<>();
    private Switch regleamis, regleennemis, reglerencontres, regleautres;
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    /**
     * Server values for the four switches, written by callPHP on the task's thread and read by
     * acctualisation; only the exact string "on" checks a switch, so the default "off" leaves them
     * unchecked.
     */
    private String tabregleamis = "off";
    private String tabregleennemis = "off";
    private String tabreglerencontres = "off";
    private String tabregleautres = "off";
    /**
     * fin is the completion signal polled by the refresh listener and onResume: it is reset to
     * false before each task starts and set to true by callPHP only after the last array element
     * is read.
     */
    boolean fin, connecte;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UserSessionManager session;
    private HashMap<String, String> user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_contactepar, container, false);
        setHasOptionsMenu(true);

        session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        regleamis = view.findViewById(R.id.regleamis);
        regleennemis = view.findViewById(R.id.regleennemis);
        reglerencontres = view.findViewById(R.id.reglerencontres);
        regleautres = view.findViewById(R.id.regleautres);

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // Waits for at most 50 polls of 100 ms, about 5 seconds; ii reaches 50 only if
                    // fin never rose, which also happens when the server returns an empty array or
                    // callPHP hits an exception.
                    int ii=0;
                    fin=false;

                    aysncTask = new Connection().execute();
                    while (ii < 50 && fin==false) {
                        SystemClock.sleep(100);
                        ii++;
                    }
                    if (ii ==50) {
                        SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
                        if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            aysncTask.cancel(true);
                        }
                    } else {
                        acctualisation();
                    }
                    // Ends the refresh spinner on both the timeout path and the success path.
                    mSwipeRefreshLayout.setRefreshing(false);
                    }
        );

        return view;
    }

    /**
     * Takes the action bar title from index 11 of nav_item_activity_titles; the hosting activity
     * must be a MainActivity for the cast to succeed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[11]);
    }

    /**
     * Maps each tab* string to its switch: "on" checks it, and any other value, including the
     * default "off", unchecks it.
     */
    private void acctualisation() {

        if (tabregleamis.equals("on")) {
            regleamis.setChecked(true);
        } else regleamis.setChecked(false);
        if (tabregleennemis.equals("on")) {
            regleennemis.setChecked(true);
        } else regleennemis.setChecked(false);
        if (tabreglerencontres.equals("on")) {
            reglerencontres.setChecked(true);
        } else reglerencontres.setChecked(false);
        if (tabregleautres.equals("on")) {
            regleautres.setChecked(true);
        } else regleautres.setChecked(false);
    }

    /**
     * Runs callPHP off the main thread; the callers never read the returned list and instead wait
     * on the fin flag and the tab* fields.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        protected void onPreExecute() {
        }

        protected List<String> doInBackground(final URL... args) {

            callPHP();
            return list3;
        }

        @Override
        protected void onPostExecute(List<String> result) {


        }
    }

    private void callPHP() {

        try {

            // Each user value goes through Uri.encode, so spaces or an & in a name or password
            // cannot split the query string.
            String result =getHttps.getInternetData("https://api.example/android/android_contactepar.php?codesecurite=SECURITY_CODE_PLACEHOLDER" + "&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville));

            JSONArray jArray = new JSONArray(result);

            // Index of the last element; with an empty array this is -1, the loop never runs and
            // fin stays false, so the waiting caller times out.
            int jj= jArray.length()-1;

            for (int ji = 0; ji < jArray.length(); ji++) {
                JSONObject json_data = jArray.getJSONObject(ji);

                // Each element overwrites all four fields, so when the array has several elements
                // the switches show the last element's i1 to i4 values.
                tabregleamis = json_data.getString("i1");
                tabregleennemis = json_data.getString("i2");
                tabreglerencontres = json_data.getString("i3");
                tabregleautres = json_data.getString("i4");

                if (ji==jj) {
                    fin =true;
                }

            }

        } catch (Exception e) {
            // A network, parse or missing-key failure is only logged here; fin is still false at
            // that point, so the caller reports a timeout.
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops a fetch that is still running when the fragment is destroyed.
        if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
            aysncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {

        couleurfond = user.get("couleurfond");

        // Background built by ResizeFond from the colour stored in the session.
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(), couleurfond, getResources()));

            // Same fetch-and-wait as the refresh listener, but with 100 polls of 100 ms, about 10
            // seconds, before the timeout toast and cancel.
            int ii=0;
            fin=false;

            aysncTask = new Connection().execute();
            while (ii < 100 && fin==false) {
                SystemClock.sleep(100);
                ii++;
            }
            if (ii == 100) {
                SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
                if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask.cancel(true);
                }

            } else acctualisation();

        super.onResume();
    }
}
