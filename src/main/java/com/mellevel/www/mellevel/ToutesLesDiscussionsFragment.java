/*
 * Fetches the signed-in user's discussion list from a remote PHP endpoint and shows it in a
 * RecyclerView, with pull-to-refresh repeating the fetch. onCreateView reads the pseudo, password
 * and chosen zone from UserSessionManager and starts Connection, whose background step calls
 * callPHP to enqueue an OkHttp request. The response callback parses a JSON array into parallel
 * string lists and then sets fin. The UI thread meanwhile polls fin and, once it is set,
 * getListData zips the lists into ListItem rows for a new adapter. If fin is not set in time, a
 * toast is shown and the task is cancelled instead.
 */
package com.mellevel.www.mellevel;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class ToutesLesDiscussionsFragment extends Fragment {
    private String motdepasse;
    /**
     * Rows built from the parallel lists; rebuilt on each successful load and handed to a fresh
     * adapter.
     */
    private ArrayList<ListItem> listData;
    private String pseudo;
    /**
     * Poll counters: passage10 for the initial load, passage for pull-to-refresh.
     */
    private int passage10;
    private int passage;
    /**
     * Becomes true only in the response callback, after every JSON element has been parsed; the
     * waiting loops read it to know the lists are filled.
     */
    private Boolean fin;
    private String ville;
    private View view;
    /**
     * Parallel lists filled by callPHP: index i in each list holds a field of the same server row.
     */
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    private List<String> list4 = new ArrayList<>();
    private List<String> list5 = new ArrayList<>();
    private List<String> list6 = new ArrayList<>();
    private List<String> list7 = new ArrayList<>();
    private List<String> list8 = new ArrayList<>();
    private List<String> list9 = new ArrayList<>();
    private List<String> list10 = new ArrayList<>();
    private List<String> list11 = new ArrayList<>();
    private List<String> list12 = new ArrayList<>();
    private List<String> list13 = new ArrayList<>();
    private List<String> list14 = new ArrayList<>();
    private List<String> list15 = new ArrayList<>();
    private List<String> list16 = new ArrayList<>();
    private List<String> list21 = new ArrayList<>();
    private RecyclerView rv;
    private CustomListAdapterDiscussionsRv adaptaterrv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Key of the discussion to highlight, compared with the "t/nd/pl" string built for each row.
     */
    String discussionselectionnee = "";

    private AsyncTask<URL, Integer, List<String>> aysncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_touteslesdiscussions, container, false);

        setHasOptionsMenu(true);

        // The fragment must be created with a "discussionselectionnee" argument; getArguments() is
        // dereferenced directly.
        discussionselectionnee = (String) getArguments().getSerializable("discussionselectionnee");

        session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        pseudo = user.get(UserSessionManager.PSEUDO);
        motdepasse = user.get(UserSessionManager.MOTDEPASSE);
        ville = user.get(UserSessionManager.ZONECHOISIE);

        rv = view.findViewById(R.id.listView);

        // Wait up to 10 seconds for the download to finish
        fin = false;
        passage10 = 0;
        aysncTask = new Connection();
        aysncTask.execute();
        // Waits at most 100 passes of 100 ms, about 10 seconds, and stops early as soon as the
        // callback sets fin.
        while ((fin == false) && (passage10 < 100)) {
            SystemClock.sleep(100);
            passage10 = passage10 + 1;
        }
        if (passage10 == 100) {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);
            }
        } else {
            // Argument order matters: list2 becomes the url, list3 the reporter name, and so on,
            // ending with list21 as the Va21 highlight flag.
            listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list14, list15, list16, list21);
            adaptaterrv = new CustomListAdapterDiscussionsRv(rv, getContext(),listData);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setAdapter(adaptaterrv);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Repeats the initial load with its own counter, so a refresh that times out leaves the
        // previously attached adapter on screen.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            fin = false;
            passage = 0;
            aysncTask = new Connection();
            aysncTask.execute();
            while ((fin == false) && (passage < 100)) {
                SystemClock.sleep(100);
                passage = passage + 1;
            }
            if (passage == 100) {
                SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask.cancel(true);
                }
            } else {
                listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list14, list15, list16, list21);
                adaptaterrv = new CustomListAdapterDiscussionsRv(rv, getContext(),listData);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(adaptaterrv);
            }
            // Runs in both branches so the refresh spinner always stops, whether the load
            // succeeded or timed out.
            mSwipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Title is entry 5 of nav_item_activity_titles; getActivity() must be a MainActivity or
        // the cast throws.
        androidx.appcompat.app.ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[5]);
    }

    /**
     * Loops over url.size(); each other list must have at least that many entries, or get(i)
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<ListItem> getListData(List<String> url, List<String> reportername,List<String> date1, List<String> date2, List<String> date3, List<String> date4, List<String> date5, List<String> date6, List<String> date7, List<String> date8, List<String> date9, List<String> date10, List<String> date11, List<String> date12, List<String> date13, List<String> date14) {
        ListItem listItem = null;
        ArrayList<ListItem> listMyData = new ArrayList<ListItem>();

        for (int i=0; i<url.size();i++) {
            listItem = new ListItem();
            listItem.setUrl(url.get(i));
            listItem.setReporterName(reportername.get(i));
            listItem.setDate(date1.get(i));
            listItem.setPseudo(date2.get(i));
            listItem.set1(date3.get(i));
            listItem.set2(date4.get(i));
            listItem.setcouleurfemme(date5.get(i));
            listItem.setcouleurhomme(date6.get(i));
            listItem.setcouleuramis(date7.get(i));
            listItem.setNumdiscussion(date8.get(i));
            listItem.setDateorigine(date9.get(i));
            listItem.setDateinscr(date10.get(i));
            listItem.setNouvsortie(date11.get(i));
            listItem.setVal9(date12.get(i));
            listItem.setVal8(date13.get(i));
            listItem.setVa21(date14.get(i));
            listMyData.add(listItem);
        }
        return listMyData;
    }

    private void callPHP()
    {
        // Pseudo, password and zone are URI-encoded; the language code comes from the string
        // resource langue.
        final String GETURL = "https://api.example/android4/android_touteslesdiscussions.php?codesecurite=YOUR_SECURITY_CODE&pseudo="+Uri.encode(pseudo)+"&motdepasse="+Uri.encode(motdepasse)+"&ville="+Uri.encode(ville)+"&langue="+getContext().getResources().getString(R.string.langue);
        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(GETURL);
        client.newCall(request)
                .enqueue(new Callback() {
                    // A network failure leaves fin false, so the waiting loop runs all 100 passes
                    // and shows the timeout toast.
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        // A non-2xx response also leaves fin false and ends in the timeout path.
                        if (response.isSuccessful())
                        {
                            // The body is expected to be a bare JSON array; wrapping it under
                            // "Tableau" lets JSONObject parse it and getJSONArray read it back.
                            String C = "{\"Tableau\":"+response.body().string()+"}";
                            try {
                                final JSONObject jo = new JSONObject(C);

                                final JSONArray ja = jo.getJSONArray("Tableau");
                                list2 = new ArrayList<>();
                                for(int i = 0; i < ja.length(); ++i)
                                {

                                    // Each element needs every key read below; a missing key makes
                                    // getString throw JSONException, which skips setting fin.
                                    final JSONObject clgmt = ja.getJSONObject(i);
                                    final String t1 = clgmt.getString("i");
                                    list2.add(i,t1);
                                    list3.add(i,clgmt.getString("t"));
                                    list4.add(i,clgmt.getString("d"));
                                    list5.add(i,clgmt.getString("pd"));
                                    list6.add(i,clgmt.getString("sd"));
                                    list7.add(i,clgmt.getString("pa"));
                                    list8.add(i,clgmt.getString("cf"));
                                    list9.add(i,clgmt.getString("cm"));
                                    list10.add(i,clgmt.getString("nd"));
                                    list11.add(i,clgmt.getString("nd"));
                                    list12.add(i,clgmt.getString("t2"));
                                    list13.add(i,clgmt.getString("pl"));
                                    list14.add(i,clgmt.getString("nd2"));
                                    list15.add(i,clgmt.getString("aa"));
                                    list16.add(i,clgmt.getString("ca"));

                                    // Mark the discussion that was selected before opening this screen
                                    final String t5 = clgmt.getString("t")+"/"+clgmt.getString("nd")+"/"+clgmt.getString("pl");
                                    // For example t "abc", nd "12", pl "3" give "abc/12/3"; if
                                    // that equals discussionselectionnee, this row gets flag "1",
                                    // otherwise "0".
                                    if (t5.equals(discussionselectionnee))
                                    {
                                        list21.add(i,"1");
                                    } else {
                                        list21.add(i,"0");
                                    }
                                }
                                // Set only after the whole array is parsed, so the waiting thread
                                // never builds rows from half-filled lists.
                                fin=true;
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * doInBackground only enqueues the request and returns; the HTTP call finishes on OkHttp's own
     * thread, so fin, not the task's status, signals that data is ready.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(URL... urls) {
            callPHP();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Both are assigned in onCreateView and read again in onResume.
     */
    UserSessionManager session;
    private HashMap<String, String> user;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The background colour is read from the stored session map; user is set in onCreateView,
        // which runs before onResume.
        String couleurfond = user.get(UserSessionManager.COULEURFOND);
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(),couleurfond,getResources()));
        super.onResume();
    }

}
