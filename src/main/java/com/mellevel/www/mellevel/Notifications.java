/*
 * Shows a screen with one switch whose state is loaded from the server each time the fragment
 * resumes. onCreateView reads the name, motdepasse and zonechoisie values from the user session
 * and finds the views. onResume applies the chosen background, starts the Connection task, and
 * then blocks in a polling loop until the background callPHP sets the shared fin flag or about ten
 * seconds pass. callPHP stores the parsed sw1 and sw2 values in fields, and acctualisation then
 * copies sw1 onto the switch. On timeout a toast is shown and a still-running task is cancelled
 * instead of updating the switch.
 */
package com.mellevel.www.mellevel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends Fragment {

    private Switch switch1;
    private View view;
    private List<String> list3 = new ArrayList<>();
    /**
     * Set false in onResume before the task starts and true by callPHP once it reaches the last
     * array element; onResume polls it.
     */
    private Boolean fin;
    private String couleurfond,pseudo,motdepasse,ville;
    private HashMap<String, String> user;
    private UserSessionManager session;
    private LinearLayout fond;
    /**
     * Hold the values from the last element of the server array, since each loop pass overwrites
     * them.
     */
    private int sw1, sw2;
    private Boolean connecte;
    /**
     * Started in onResume; onDestroy cancels it if it is still running.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_notification,
                container, false);
        setHasOptionsMenu(true);

        session = new UserSessionManager(getContext());

        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        fond = view.findViewById(R.id.fond);

        switch1 = view.findViewById(R.id.sw1);

        return view;
    }

    /**
     * Only sets the action bar title, to entry 12 of nav_item_activity_titles; the host activity
     * must be a MainActivity for the cast to work.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[12]);

    }



    /**
     * String.valueOf turns a null into the text "null" before encoding; UTF-8 URL-encoding turns
     * "a b&c" into "a+b%26c", so a value cannot split the query string.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private List<String> callPHP() {
        try {
            String urlThing = "https://www.app-server.example/android/android_notifications.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + encodeParam(pseudo) + "&motdepasse=" + encodeParam(motdepasse) + "&ville=" + encodeParam(ville);
            String result = getHttps.getInternetData(urlThing);
            JSONArray jArray = new JSONArray(result);
            // For an empty array last is -1, so the loop never sets fin and onResume times out; a
            // network or JSON error likewise skips fin.
            int last = jArray.length() - 1;
            // looping through All Posts
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject json_data = jArray.getJSONObject(i);
                String sw1v = json_data.getString("sw1");
                String sw2v = json_data.getString("sw2");


                // parseInt throws on non-numeric text, which jumps to the catch block before fin
                // is set.
                sw1 = Integer.parseInt(sw1v);
                sw2 = Integer.parseInt(sw2v);

                if (i == last) {
                    fin = true;
                }
            }

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        return list3;
    }



    private void acctualisation() {
        // Only the value 1 checks the switch; anything else, including the initial 0, unchecks it.
        if (sw1 == 1) {
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
            aysncTask.cancel(true);
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Read on every resume; ResizeFond calls equals on it, so it must not be null.
        couleurfond = user.get("couleurfond");
        fond.setBackground(ResizeFond.resize(getActivity(), couleurfond,getResources()));
        // Reset before execute so that a true left from an earlier resume cannot end the wait at
        // once.
        fin = false;
        aysncTask = new Connection();
        aysncTask.execute();
        // wait up to 100 x 100 ms for the background request to finish
        int passage2=0;
        while (fin == false) {
            SystemClock.sleep(100);
            // 100 polls of 100 ms cap the wait at about ten seconds.
            passage2++;if (passage2>=100){break;}
        }

        // passage2 reaches 100 only when the loop ran out, which tells a timeout from a finished
        // fetch.
        if (passage2>=100) {
            SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);

            }
        }
        else {
            acctualisation();
        }
        super.onResume();
    }

    private class Connection extends AsyncTask<URL, Integer, List<String>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            // Results reach the fragment through the sw1, sw2 and fin fields, not through the
            // returned list, which onPostExecute ignores.
            callPHP();
            // Return the value to be passed to onPostExecute
            return list3;
        }

        protected void onPostExecute(List<String> result) {

        }
    }

}
