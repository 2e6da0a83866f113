/*
 * Fetches the circle list from a server and shows it in a RecyclerView, with pull-to-refresh and a
 * star menu item that filters it. Each load starts a Connection task whose background step calls
 * callPHP. The OkHttp callback parses the JSON rows into six parallel lists and sets fin. The
 * caller sleeps in 100 ms steps until fin is true or 100 steps pass, then either shows a timeout
 * toast or builds ListItems with getListData and installs a fresh adapter. etat holds the filter
 * string handed to that adapter.
 */
package com.mellevel.www.mellevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CercleFragment extends Fragment {


    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The latest Connection task; each load replaces it, and a timeout cancels it if it is still
     * running.
     */
    private AsyncTask<URL, Integer, List<String>> asyncTask;
    /**
     * fin is reset to false before every request and set true by the OkHttp callback thread once
     * parsing ends; the waiting loops poll it.
     */
    boolean connecte, fin;
    private MenuItem menuItemFiltrefiltre;
    private String pseudo, motdepasse, ville;
    boolean loadFinished2;
    /**
     * Read from the "Cetat" argument, falling back to "0" when absent; only "0" and "1" are
     * assigned in this class.
     */
    private String etat = "0";
    private View view;
    UserSessionManager session;
    private HashMap<String, String> user;
    /**
     * Each counts the 100 ms sleeps of one wait; exactly 100 marks a timeout, and
     * onCreateOptionsMenu checks both values.
     */
    private int initialWait,refreshWait;
    /**
     * Parallel lists filled by callPHP: index i in each list refers to the same server row, and
     * getListData reads them by index.
     */
    private List<String> cercleIds = new ArrayList<>();
    private List<String> cercleNames = new ArrayList<>();
    private List<String> cercleDates = new ArrayList<>();
    private List<String> cercleMemberCounts = new ArrayList<>();
    private List<String> cercleMemberships = new ArrayList<>();
    /**
     * Per row, "1" when the row id equals cercleselectionnee and "0" otherwise.
     */
    private List<String> selectedFlags = new ArrayList<>();
    String cercleselectionnee ="";
    private ArrayList<ListItem> listData;
    private RecyclerView rv;
    private CustomListAdapterCerclesRv adaptaterrv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        view = inflater.inflate(R.layout.activity_cercle, container, false);
        setHasOptionsMenu(true);
        cercleselectionnee = (String) getArguments().getSerializable("cercleselectionnee");

        this.etat = (String) getArguments().getSerializable("Cetat");

        if (this.etat == null) {
            etat = "0";
        }

        session = new UserSessionManager(getContext());
        user = session.getUserDetails();

        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        rv = (RecyclerView) view.findViewById(R.id.listView);

        // fin is cleared before the task starts, so a true left by an earlier load cannot end the
        // wait at once.
        fin = false;
        initialWait = 0;
        asyncTask = new Connection();
        asyncTask.execute();
        // Wait up to 10 seconds for the server response
        while (fin == false && initialWait < 100) {
            // The sleep blocks the thread running onCreateView until the callback sets fin or the
            // count runs out.
            SystemClock.sleep(100);
            initialWait++;
        }

        // The counter equals 100 only when the loop ran out, so a response that lands during the
        // last sleep is still handled as a timeout.
        if(initialWait == 100) {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));

            // doInBackground only enqueues the request and returns, so the task has usually
            // finished by now, and the queued HTTP call is not cancelled here.
            if (asyncTask.getStatus() == AsyncTask.Status.RUNNING){
                asyncTask.cancel(true);
            }
        }

        else {
            listData = getListData(cercleIds, cercleNames, cercleDates, cercleMemberCounts, cercleMemberships, selectedFlags);
            adaptaterrv = new CustomListAdapterCerclesRv(rv, getContext(), listData);

            // A fragment opened with etat "1" starts with the filter already applied.
            if (etat.equals("1")) {
                adaptaterrv.getFilter().filter(etat);
            }
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setAdapter(adaptaterrv);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // On each pull, runs the same fetch, wait and rebind as onCreateView, then clears the
        // spinner whether or not the wait timed out.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {

            fin = false;
            refreshWait = 0;

            asyncTask = new Connection();
            asyncTask.execute();
            while (fin == false && refreshWait < 100) {
                SystemClock.sleep(100);
                refreshWait++;
            }
            if(refreshWait == 100) {
                SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));

                if (asyncTask.getStatus() == AsyncTask.Status.RUNNING){
                    asyncTask.cancel(true);
                }
            }
            else {

                listData = getListData(cercleIds, cercleNames, cercleDates, cercleMemberCounts, cercleMemberships, selectedFlags);
                adaptaterrv = new CustomListAdapterCerclesRv(rv, getContext(), listData);

                if (etat.equals("1")) {
                    adaptaterrv.getFilter().filter(etat);
                }

                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(adaptaterrv);
            }

            mSwipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){


        inflater.inflate(R.menu.menu_main_s,menu);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[4]);
        //Menu
        menuItemFiltrefiltre = menu.findItem(R.id.filtre1);

        // The filter toggle is wired only when no wait timed out, because adaptaterrv exists only
        // after a successful load.
        if (refreshWait != 100 && initialWait != 100) {

            menuItemFiltrefiltre.setOnMenuItemClickListener(menuItem -> {
                if (etat.equals("0")) {
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_cercles));

                    etat = "1";
                } else {
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);

                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.cercle2));

                    etat = "0";
                }

                adaptaterrv.getFilter().filter(etat);
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs.
                return false;
            });
        }
    }


    /**
     * Runs callPHP in a background task; completion is signalled through fin, not through
     * onPostExecute.
     */
    private class Connection extends AsyncTask <URL, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(URL... params){

            callPHP();
            return cercleDates;
        }
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected void onPostExecute(List<String> result){

        }
    }

    private void callPHP() {

        // Each user value is URL-encoded by encodeParam before it is appended to the query string.
        String URL = "https://www.events.example/android3/android_touslescercles.php"+
                "?codesecurite=YOUR_SECURITY_CODE"+
                "&pseudo="+encodeParam(pseudo)+
                "&motdepasse="+encodeParam(motdepasse)+
                "&ville="+encodeParam(ville)+
                "&langue="+encodeParam(getContext().getResources().getString(R.string.langue));

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = getHttps.formRequest(URL);

        Call call = okHttpClient.newCall(request);

        // enqueue returns at once and runs the callback on an OkHttp worker thread, so the lists
        // and fin are written off the main thread.
        call.enqueue(new Callback() {

            // Nothing is set on failure, so fin stays false and the waiting caller shows the
            // timeout toast.
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {

                    // Wrap the returned array so it can be parsed as an object
                    String jsonData = "{\"Tableau\":" + response.body().string() + "}";

                    try {
                        // For a body such as [{"i1":"7"}], the wrapped text is
                        // {"Tableau":[{"i1":"7"}]}, which JSONObject can parse.
                        JSONObject Jobject = new JSONObject(jsonData);

                        JSONArray Jarray = Jobject.getJSONArray("Tableau");

                        cercleIds= new ArrayList<>();
                        // fin is set once every row is stored, an empty array included.

                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject jnew = Jarray.getJSONObject(i);

                            // Keys i1 to i5 fill the id, name, date, member-count and membership
                            // lists in that order. A missing key throws JSONException, and control
                            // jumps to the catch.
                            cercleIds.add(i,jnew.getString("i1"));
                            cercleNames.add(i,jnew.getString("i2"));
                            cercleDates.add(i,jnew.getString("i3"));
                            cercleMemberCounts.add(i,jnew.getString("i4"));
                            cercleMemberships.add(i,jnew.getString("i5"));

                            if (jnew.getString("i1").equals(cercleselectionnee)){
                                selectedFlags.add(i,"1");
                            }
                            else{
                                selectedFlags.add(i,"0");
                            }
                        }
                        fin = true;

                    } catch (JSONException e) {
                        // After a parse error fin is never set, so the caller times out just as it
                        // would on a network failure.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
     * available, so the checked exception is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The id gives setUrl, the name setReporterName, the date setDate, then set1, set2 and
     * setVa21. Every list must be at least as long as the first.
     */
    private ArrayList<ListItem> getListData(List<String> ids, List<String> names, List<String> dates, List<String> memberCounts, List<String> memberships, List<String> flags) {
        ArrayList<ListItem> listItems = new ArrayList<>();

        for (int i = 0; i < ids.size(); i++) {
            ListItem listItem = new ListItem();

            listItem.setUrl(ids.get(i));
            listItem.setReporterName(names.get(i));
            listItem.setDate(dates.get(i));
            listItem.set1(memberCounts.get(i));
            listItem.set2(memberships.get(i));
            listItem.setVa21(flags.get(i));

            listItems.add(listItem);
        }
        return listItems;
    }

    @Override
    public void onResume() {

        // Applies the background chosen by the session's "couleurfond" value; mSwipeRefreshLayout
        // was set in onCreateView, which runs before onResume.
        String couleurfond = user.get("couleurfond");
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(), couleurfond, getResources()));

        super.onResume();
    }


}
