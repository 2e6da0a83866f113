/*
 * Loads the logged-in user's member list from a server and shows it in a RecyclerView with
 * swipe-to-refresh, a search box and two toggle filters in the action bar. onCreateView and the
 * refresh listener each start a Connection task. Its doInBackground calls callPHP, which enqueues
 * an OkHttp request; the response callback splits each record into the parallel list fields and
 * sets fin. The caller polls fin every 100 ms, then zips the lists into ListItem objects with
 * getListData and gives them to CustomListAdapterMembresRv. The filter state lives in etat,
 * etatenligne and rech, which are concatenated into one string passed to the adapter's filter
 * whenever the menu listeners change them.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.view.MenuItemCompat;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TousLesMembresFragment extends Fragment {

    private View view;

    /**
     * Parallel lists in which index i across all of them describes one member; callPHP appends to
     * them and getListData reads them in the same order, so every list needs at least as many
     * entries as list2.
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
    private List<String> list21 = new ArrayList<>();

    private ArrayList<ListItem> listData;
    private CustomListAdapterMembresRv adaptaterrv;

    private MenuItem menuItemFiltrefiltre, menuItemEnLigne;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UserSessionManager session;
    private HashMap<String, String> user;

    private String pseudo, motdepasse, ville, couleurfond, couleurhomme, couleurfemme, couleuramis;
    /**
     * Counters of 100 ms polling ticks for the refresh load (passage) and the first load
     * (passage10); reaching the limit means fin never turned true.
     */
    private int passage, passage10;

    /**
     * Lowercased search text; the filter string is etat + etatenligne + rech, e.g. "10abc" for the
     * star filter on, the online filter off and search "abc".
     */
    private String rech = "";
    private String etat = "0";
    private String etatenligne = "0";
    private EditText edtActionView;
    private Animation animation3;
    /**
     * Compared with each record's first field; the matching row gets "1" in list21, all others
     * "0".
     */
    String membreselectionnee = "";

    private AsyncTask<URL, Integer, List<String>> aysncTask;
    /**
     * Set to true from the OkHttp callback thread once all records are parsed, and read by the
     * polling loops in onCreateView and the refresh listener.
     */
    private boolean fin;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_touslesmembres, container, false);
        setHasOptionsMenu(true);

        // Arguments are read as Serializable Strings, so getArguments() must be non-null; absent
        // keys give null, which the defaults below replace so the later equals and length calls
        // work.
        membreselectionnee =
                (String) getArguments().getSerializable("membreselectionnee");
        etat =
                (String) getArguments().getSerializable("Metat");
        etatenligne =
                (String) getArguments().getSerializable("Metatenligne");
        rech =
                (String) getArguments().getSerializable("Md");
        if (etat == null){
            etat = "0";
        }
        if (etatenligne == null){
            etatenligne = "0";
        }
        if (rech == null){
            rech = "";
        }
        session = new UserSessionManager(getContext());
        // The user map is kept in a field because onResume reads its colours again.
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");
        couleurhomme = user.get("couleurhomme");
        couleurfemme = user.get("couleurfemme");
        couleuramis = user.get("couleuramis");
        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);

        // Reset before starting the task so the loop below waits for this load and not an earlier
        // one.
        fin = false;
        passage10 = 0;
        // The task only enqueues the request and finishes at once; the data arrives later on
        // OkHttp's thread, so fin, not the task status, signals completion.
        aysncTask = new TousLesMembresFragment.Connection();
        aysncTask.execute();

        // Wait up to 10 seconds for the member list to be loaded
        while (!fin && passage10 < 100) {
            SystemClock.sleep(100);
            passage10++;
        }

        // passage10 is exactly 100 only when the loop hit its limit. On that path no adapter is
        // created, which is why onCreateOptionsMenu skips its listeners in this case.
        if (passage10 == 100){
            SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);
            }
        }else {
            listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9,
                    list10, list11, list12, list21);
            adaptaterrv = new CustomListAdapterMembresRv(getContext(), listData);
            // The filter runs only when a flag or search text is set; with etat "1", etatenligne
            // "0" and rech "" it receives "10".
            if (etat.equals("1") || etatenligne.equals("1") || (rech.length() > 0)) {
                adaptaterrv.getFilter().filter(etat + etatenligne + rech);
            }
            RecyclerView recyclerView = view.findViewById(R.id.listView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adaptaterrv);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Repeats the load with a 50-tick (5 second) limit counted in passage, then builds a new
        // adapter so the current filters apply to the fresh data.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            fin = false;
            passage = 0;
            aysncTask = new Connection();
            aysncTask.execute();
            // Wait up to 5 seconds for the member list to be reloaded
            while (!fin && passage < 50) {
                SystemClock.sleep(100);
                passage++;
            }

            if (passage == 50){
                SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
                if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask.cancel(true);
                }
            }else {
                listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9,
                list10, list11, list12, list21);
                adaptaterrv = new CustomListAdapterMembresRv(getContext(), listData);
                if (etat.equals("1") || etatenligne.equals("1") || (rech.length() > 0)) {
                    adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                }
                RecyclerView recyclerView = view.findViewById(R.id.listView);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adaptaterrv);
            }
            // The refresh indicator is cleared whether the load succeeded or timed out.
            mSwipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_r, menu);
        MenuItem searchItem = menu.findItem(R.id.recherche);
        menuItemFiltrefiltre = menu.findItem(R.id.filtre);
        menuItemEnLigne = menu.findItem(R.id.enligne);

        animation3 = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
        // The search item's action view must be a RelativeLayout containing edtActionView.
        RelativeLayout r = (RelativeLayout) MenuItemCompat.getActionView(searchItem);
        edtActionView = r.findViewById(R.id.edtActionView);

        if(etat==null){
            etat = "0";
        }
        if(etatenligne==null){
            etatenligne = "0";
        }

        if(rech==null){
            rech = "";
        }

        // The title is set by both blocks, and the online block runs second, so its title wins:
        // with etat "1" and etatenligne "0" the star shows on but the title is the membres string.
        if (etat.equals("0")){
            menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.membres));
        }else{
            menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_amis));
        }
        if (etatenligne.equals("0")){
            menuItemEnLigne.setIcon(R.drawable.membesenligne);
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.membres));
        }else{
            menuItemEnLigne.setIcon(R.drawable.membesenligne2);
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.en_ligne));
        }

        // Restores search text passed in the arguments, expanding the search box and placing the
        // caret after the text.
        if (rech.length() > 0) {
            searchItem.expandActionView();
            edtActionView.requestFocus();
            edtActionView.setText(rech);
            edtActionView.setSelection(rech.length());
        }

        // The listeners below all call adaptaterrv, which is only created when neither load timed
        // out.
        if (passage != 100 && passage10 != 100) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search clears the search text and both flags, so the filter
                    // receives "00"; only the star icon is reset here.
                    etat = "0";
                    etatenligne = "0";
                    rech = "";
                    edtActionView.setText("");
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                    adaptaterrv.getFilter().filter(etat+etatenligne+rech);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtActionView.getWindowToken(), 0);
                    // clearFocus is posted so it runs after the collapse has been handled, once
                    // the keyboard hide request is made.
                    edtActionView.post(() -> edtActionView.clearFocus());
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    edtActionView.startAnimation(animation3);
                    edtActionView.requestFocus();
                    return true;
                }
            });

            edtActionView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field's current text and lowercases it with the default locale
                    // before rebuilding the filter string.
                    rech = edtActionView.getText().toString().toLowerCase(Locale.getDefault());
                    adaptaterrv.getFilter().filter(etat+etatenligne+rech);
                }

                @Override
                public void afterTextChanged(Editable s){
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){
                }
            });

            // Flips etat between "0" and "1", swaps icon and title, then reapplies the filter.
            // Returning false leaves the click to the normal menu handling.
            menuItemFiltrefiltre.setOnMenuItemClickListener(item -> {
                if (etat.equals("0")){
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_amis));
                    etat = "1";
                }else{
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.membres));
                    etat = "0";
                }

                adaptaterrv.getFilter().filter(etat+etatenligne+rech);

                return false;
            });

            // Same toggle as the star item, applied to etatenligne and the online icon.
            menuItemEnLigne.setOnMenuItemClickListener(item -> {
                if (etatenligne.equals("0")){
                    menuItemEnLigne.setIcon(R.drawable.membesenligne2);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.en_ligne));
                    etatenligne = "1";
                }else{
                    menuItemEnLigne.setIcon(R.drawable.membesenligne);
                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.membres));
                    etatenligne = "0";
                }

                adaptaterrv.getFilter().filter(etat+etatenligne+rech);

                return false;
            });
        }
    }

    /**
     * Parameters are shifted by one from the fields passed in: parameter list receives field
     * list2, parameter list2 receives field list3, and so on, with list21 passed through
     * unchanged. The loop runs over list.size() entries.
     */
    private ArrayList<ListItem> getListData(List<String> list, List<String> list2, List<String> list3, List<String> list4, List<String> list5, List<String> list6,
                                            List<String> list7, List<String> list8, List<String> list9, List<String> list10, List<String> list11, List<String> list21) {
        ArrayList<ListItem> listData = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            ListItem item = new ListItem();
            item.setUrl(list.get(i));
            item.setReporterName(list2.get(i));
            item.setDate(list3.get(i));
            item.setPseudo(list4.get(i));
            item.set1(list5.get(i));
            item.set2(list6.get(i));
            item.setcouleurfemme(list7.get(i));
            item.setcouleurhomme(list8.get(i));
            item.setcouleuramis(list9.get(i));
            item.setDateinscr(list10.get(i));
            item.setVal8(list11.get(i));
            item.setVa21(list21.get(i));

            listData.add(item);
        }

        return listData;
    }

    private void callPHP(){

        // Credentials, city and language go in the query string, deb is fixed at "0", and each
        // user value is URL-encoded with Uri.encode.
        String url = "https://www.app-backend.example/android3/android_touslesmemmbres.php?codesecurite=SECURITY_CODE_PLACEHOLDER&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville) + "&deb=" + "0" + "&langue=" + getContext().getResources().getString(R.string.langue);
        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(url);

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so the code
        // below runs in parallel with the polling loop.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Unsuccessful responses also leave fin false.
                if (response.isSuccessful()) {
                    String myResponse = response.body().string();
                    // The body is wrapped as the value of "Tableau" so it can be parsed as a
                    // JSONObject and read back as an array.
                    myResponse = "{\"Tableau\":"+ myResponse +"}";
                    try {
                        JSONObject obj = new JSONObject(myResponse);
                        JSONArray arr = obj.getJSONArray("Tableau");
                        list2 = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {

                            // The "p" field holds the member's fields separated by '*'
                            JSONObject obj1 = arr.getJSONObject(i);
                            // The split uses an escaped '*' because split takes a regex; each
                            // record needs at least seven parts (indices 0 to 6). Part 1 equal to
                            // "H" gives "Homme", any other value gives "Femme".
                            String[] pseudo1 = obj1.getString("p").split("\\*");
                            String str = "Homme";
                            if (!pseudo1[1].equals("H")){
                                str = "Femme";
                            }

                            // list2 gets one blank entry per member, and the three colour lists
                            // get the same session colour for every row.
                            list2.add(i, " ");
                            list3.add(i, pseudo1[0]);
                            list4.add(i, str);
                            list5.add(i, pseudo1[2]);
                            list6.add(i, pseudo1[3]);
                            list7.add(i, pseudo1[4]);
                            list8.add(i, couleurfemme);
                            list9.add(i, couleurhomme);
                            list10.add(i, couleuramis);
                            list11.add(i, pseudo1[5]);
                            list12.add(i, pseudo1[6]);
                            if (pseudo1[0].equals(membreselectionnee)){
                                list21.add(i, "1");
                            }else {
                                list21.add(i, "0");
                            }
                        }
                        // Set only after every record has been appended; a JSONException skips it,
                        // and the wait then ends by timeout.
                        fin = true;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }


        });
    }

    /**
     * The task exists only to run callPHP off the calling thread; its returned list4 is ignored by
     * onPostExecute.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            callPHP();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Colours come from the user map read in onCreateView, and the background is built by
        // ResizeFond.resize from couleurfond.
        couleurfond = user.get("couleurfond");
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(), couleurfond, getResources()));
        couleurhomme = user.get("couleurhomme");
        couleurfemme = user.get("couleurfemme");
        couleuramis = user.get("couleuramis");
        super.onResume();
    }

}
