/*
 * Shows fifteen check boxes in five groups of three, filled from the server for the logged-in
 * user. On resume and on each swipe-to-refresh, a Connection task runs callPHP in the background.
 * callPHP decodes the reply into the shared tabj, tabm and tabe arrays and sets fin after the last
 * entry. Meanwhile the calling thread polls fin every 100 ms. If fin is set in time,
 * acctualisation copies the arrays into the boxes; if the limit passes first, a toast is shown and
 * the task is cancelled. Session values read in onCreateView feed both the request and onResume.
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
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VuPar extends Fragment{

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Groups amis, ennemis, autres, autrescache and autresext match array indexes 0 to 4, and the
     * suffixes j, m and e match tabj, tabm and tabe.
     */
    private CheckBox amisj, amism, amise, ennemisj, ennemism, ennemise, autresj, autresm, autrese, autrescachej, autrescachem, autrescachee, autresextj, autresextm, autresexte;

    private UserSessionManager session;
    private HashMap<String, String> user;
    private String pseudo, motdepasse, ville, couleurfond;

    private AsyncTask<URL, Integer, List<String> > aysncTask;

    private List<String> list3 = new ArrayList<String>();
    /**
     * Flags for columns j, m and e, written by callPHP on the background thread and read by
     * acctualisation; only indexes 0 to 4 are written or read.
     */
    private int[] tabj = new int[6];
    private int[] tabm = new int[6];
    private int[] tabe = new int[6];

    private View view;

    private Boolean connecte;

    /**
     * Set false before each task starts and set true by callPHP after the last JSON entry decodes;
     * it stays false on an empty reply or any error, so the waiting caller times out.
     */
    private Boolean fin;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.activity_vupar, container, false);

        setHasOptionsMenu(true);

        session = new UserSessionManager(getContext());

        // The map is kept in a field because onResume later reads couleurfond from it, which
        // relies on onCreateView having run first.
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        amisj = (CheckBox)view.findViewById(R.id.amisj);
        amism = (CheckBox)view.findViewById(R.id.amism);
        amise = (CheckBox)view.findViewById(R.id.amise);

        ennemisj = (CheckBox)view.findViewById(R.id.ennemisj);
        ennemism = (CheckBox)view.findViewById(R.id.ennemism);
        ennemise = (CheckBox)view.findViewById(R.id.ennemise);

        autresj = (CheckBox)view.findViewById(R.id.autresj);
        autresm = (CheckBox)view.findViewById(R.id.autresm);
        autrese = (CheckBox)view.findViewById(R.id.autrese);

        autrescachej = (CheckBox)view.findViewById(R.id.autrescachej);
        autrescachem = (CheckBox)view.findViewById(R.id.autrescachem);
        autrescachee = (CheckBox)view.findViewById(R.id.autrescachee);

        autresextj = (CheckBox)view.findViewById(R.id.autresextj);
        autresextm = (CheckBox)view.findViewById(R.id.autresextm);
        autresexte = (CheckBox)view.findViewById(R.id.autresexte);



        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Blocks this listener's thread for up to 50 polls of 100 ms, about 5 seconds; i reaches
        // 50 only when fin never became true.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            int i =0;
            fin = false;
            aysncTask = new Connection();
            aysncTask.execute();
            while(!fin && i<50)
            { SystemClock.sleep(100); i++; }
            if(i==50)
            {
                SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));

                // cancel(true) may interrupt the background thread, and whatever it had already
                // decoded into the arrays is not shown.
                if(aysncTask.getStatus() == AsyncTask.Status.RUNNING)aysncTask.cancel(true);
            }
            else
            {
                acctualisation();
            }
            // Runs in both outcomes, so the spinner always stops.
            mSwipeRefreshLayout.setRefreshing(false);
        });

        return(view);

    }

    /**
     * Only sets the action bar title, to entry 10 of the navigation title array, and adds no menu
     * items; the cast assumes the host activity is a MainActivity.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[10]);
    }

    /**
     * Copies index k of each array to group k's j, m and e boxes; a box is checked only when its
     * flag is exactly 1, so any other value unchecks it.
     */
    private void acctualisation()
    {
        if(tabj[0]==1)amisj.setChecked(true);else amisj.setChecked(false);
        if(tabm[0]==1)amism.setChecked(true);else amism.setChecked(false);
        if(tabe[0]==1)amise.setChecked(true);else amise.setChecked(false);

        if(tabj[1]==1)ennemisj.setChecked(true);else ennemisj.setChecked(false);
        if(tabm[1]==1)ennemism.setChecked(true);else ennemism.setChecked(false);
        if(tabe[1]==1)ennemise.setChecked(true);else ennemise.setChecked(false);

        if(tabj[2]==1)autresj.setChecked(true);else autresj.setChecked(false);
        if(tabm[2]==1)autresm.setChecked(true);else autresm.setChecked(false);
        if(tabe[2]==1)autrese.setChecked(true);else autrese.setChecked(false);

        if(tabj[3]==1)autrescachej.setChecked(true);else autrescachej.setChecked(false);
        if(tabm[3]==1)autrescachem.setChecked(true);else autrescachem.setChecked(false);
        if(tabe[3]==1)autrescachee.setChecked(true);else autrescachee.setChecked(false);

        if(tabj[4]==1)autresextj.setChecked(true);else autresextj.setChecked(false);
        if(tabm[4]==1)autresextm.setChecked(true);else autresextm.setChecked(false);
        if(tabe[4]==1)autresexte.setChecked(true);else autresexte.setChecked(false);
    }

    private List<String> callPHP()
    {
        String result = null;

        int result1[] = new int[6];


        try{

            String codesecurite = "YOUR_SECURITY_CODE";

            // String.valueOf turns a missing session value into the text "null", which is then
            // sent; getHttps moves this whole query into a POST body.
            String address ="https://www.app-server.example/android/android_jesuisvupar.php?codesecurite="+codesecurite
                    +"&pseudo="+URLEncoder.encode(String.valueOf(pseudo), "UTF-8")
                    +"&motdepasse="+URLEncoder.encode(String.valueOf(motdepasse), "UTF-8")
                    +"&ville="+URLEncoder.encode(String.valueOf(ville), "UTF-8");


            result = getHttps.getInternetData(address);


            // A null reply, which getHttps returns when reading fails, or non-array text fails
            // here; the catch below logs it and fin stays false.
            JSONArray jArray = new JSONArray(result);

            // index of the last entry
            int tr = jArray.length()-1;


            // Each entry overwrites the same arrays, so when there are several entries the last
            // one decides what is shown.
            for(int i=0;i<jArray.length();i++){

                JSONObject json_data = jArray.getJSONObject(i);

                // The values arrive as strings; a non-numeric one throws NumberFormatException and
                // ends the loop before fin is set.
                result1[0] = Integer.parseInt(json_data.getString("i1"));
                result1[1] = Integer.parseInt(json_data.getString("i2"));
                result1[2] = Integer.parseInt(json_data.getString("i3"));
                result1[3] = Integer.parseInt(json_data.getString("i4"));
                result1[4] = Integer.parseInt(json_data.getString("i5"));


                // each value is a bit mask: 1 = j, 2 = m, 4 = e
                for(int k=0;k<5;k++)
                {
                    // Example: 6 gives j 0, m 1, e 1. A value outside 0 to 7 matches no case and
                    // leaves index k as the previous reply set it.
                    if(result1[k]==0){tabj[k]=0; tabm[k]=0; tabe[k]=0;}

                    if(result1[k]==1){tabj[k]=1; tabm[k]=0; tabe[k]=0;}
                    if(result1[k]==2){tabj[k]=0; tabm[k]=1; tabe[k]=0;}
                    if(result1[k]==3){tabj[k]=1; tabm[k]=1; tabe[k]=0;}

                    if(result1[k]==4){tabj[k]=0; tabm[k]=0; tabe[k]=1;}
                    if(result1[k]==5){tabj[k]=1; tabm[k]=0; tabe[k]=1;}
                    if(result1[k]==6){tabj[k]=0; tabm[k]=1; tabe[k]=1;}
                    if(result1[k]==7){tabj[k]=1; tabm[k]=1; tabe[k]=1;}
                }

                // fin flips only after every entry has decoded, so a failure on any entry leaves
                // it false.
                if(i==tr)
                {
                    fin = true;
                }


                }

        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }

        return list3;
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
    public void onDestroy()
    {
        if(aysncTask.getStatus() == AsyncTask.Status.RUNNING)aysncTask.cancel(true);
        super.onDestroy();
    }

    public void onResume() {

        //recuperation de la couleur de fond
        couleurfond = user.get("couleurfond");

        // couleurfond comes from the session map loaded in onCreateView, so the background follows
        // that stored setting.
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(),couleurfond, getResources()));

        int i =0;
        fin = false;
        aysncTask = new Connection();
        aysncTask.execute();
        // The same wait as a refresh but with twice the limit, 100 polls or about 10 seconds, and
        // it finishes before super.onResume runs.
        while(!fin && i<100)
        { SystemClock.sleep(100); i++; }
        if(i==100)
        {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));

            if(aysncTask.getStatus() == AsyncTask.Status.RUNNING)aysncTask.cancel(true);
        }
        else
        {
            acctualisation();
        }

        super.onResume();
    }

    /**
     * Only doInBackground does work, and the URL parameters are ignored; the polling callers, not
     * onPostExecute, update the check boxes.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String> >{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... params) {

            callPHP();

            return list3;
        }

        @Override
        protected void onPostExecute(List<String> list2) {
        }



    }

}
