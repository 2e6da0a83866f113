/*
 * Shows a list of outings fetched from a server in a RecyclerView, with three "0"/"1" filter flags
 * toggled from the menu and passed together as the adapter's filter key. onCreateView starts
 * Connection, whose callPHP enqueues an OkHttp request; the response callback splits each record
 * into the parallel column lists list2..list21 and sets fin10, while onCreateView polls fin10
 * every 100 ms before turning the columns into ListItems with getListData. Scrolling to the end
 * runs onLoadMore, which fetches page "suite" through Connection2/callPHP2 into the "a" lists,
 * waits on fin2 and appends with getListDataadd. Swipe-to-refresh repeats the first load and
 * rebuilds the adapter, and the column lists and flags are shared between the network callback
 * thread and the thread that runs the polling.
 */
package com.mellevel.www.mellevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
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

/**
 * Holds the fetched columns, the paging state and the filter flags across the initial load, swipe
 * refreshes and load-more calls.
 */
public class SortiesPrevuesFragment extends Fragment {
    private int mPosition = -1;//pour permettre de garder en mémoire la position dans la liste
    private View view;

    /**
     * Filter flags, each "0" or "1", joined as etat+etatp+etatc to form the adapter's filter key,
     * so etat="1", etatp="0", etatc="0" gives "100". When set to "1", etat selects the mes_sorties
     * title, etatp the sorties_passes title and etatc the cinquante_km title.
     */
    private String etat = "0";
    private String etatp = "0";
    private String etatc = "0";
    private LinearLayoutManager mLayoutManager;
    private MenuItem menuItemFiltrefiltre;
    private MenuItem menuItemFiltrepassees;
    private MenuItem menuItemFitreCinquantekm;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rv;
    private CustomListAdapterRv adaptaterrv;
    /**
     * Polling counters for the waits; a value of 100 means the wait ran out without a response,
     * and onCreateOptionsMenu checks passage and passage10 for that value.
     */
    private int passage;
    private int passage2;
    private int passage10;
    /**
     * Set to true only by the response callbacks once a response has been parsed, and read by the
     * polling loops.
     */
    private Boolean fin2;
    private Boolean fin10;
    /**
     * Index of the last record in the latest response, e.g. 5 records give 4; callPHP2 uses it to
     * set fin2 on the last record.
     */
    private int max;
    private UserSessionManager session;
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    private AsyncTask<URL, Integer, List<String>> aysncTask2;
    /**
     * After getListData, listData and listItems refer to the same list, the one given to the
     * adapter, so getListDataadd appends to the list the adapter already holds.
     */
    private ArrayList<ListItem> listData;
    private ArrayList<ListItem> listItems;
    private String pseudo ;
    private String motdepasse ;
    private String ville ;
    private HashMap<String, String> user;
    /**
     * Parallel columns for the first page: index i of every list belongs to the same record, in
     * the field order split out in callPHP.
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
    private List<String> list17 = new ArrayList<>();
    private List<String> list18 = new ArrayList<>();
    private List<String> list19 = new ArrayList<>();
    private List<String> list20 = new ArrayList<>();
    private List<String> list21 = new ArrayList<>();

    /**
     * Same columns for a continuation page, filled by callPHP2 and read by getListDataadd.
     */
    private List<String> list2a = new ArrayList<>();
    private List<String> list3a = new ArrayList<>();
    private List<String> list4a = new ArrayList<>();
    private List<String> list5a = new ArrayList<>();
    private List<String> list6a = new ArrayList<>();
    private List<String> list7a = new ArrayList<>();
    private List<String> list8a = new ArrayList<>();
    private List<String> list9a = new ArrayList<>();
    private List<String> list10a = new ArrayList<>();
    private List<String> list11a = new ArrayList<>();
    private List<String> list12a = new ArrayList<>();
    private List<String> list13a = new ArrayList<>();
    private List<String> list14a = new ArrayList<>();
    private List<String> list15a = new ArrayList<>();
    private List<String> list16a = new ArrayList<>();
    private List<String> list17a = new ArrayList<>();
    private List<String> list18a = new ArrayList<>();
    private List<String> list19a = new ArrayList<>();
    private List<String> list20a = new ArrayList<>();
    private List<String> list21a = new ArrayList<>();
    /**
     * Page number sent as the s parameter. The first load-more asks for s=1 and the counter is
     * raised only after that page is appended, so the next call asks for 2; a successful refresh
     * sets it back to 1.
     */
    private int suite=1;
    /**
     * Set to true by callPHP2 when a record's field 9 holds the server's end value; while true,
     * later pages are not appended. Reset to false whenever the adapter is rebuilt.
     */
    private Boolean plusDeDonnees=false;
    /**
     * Outing number from the "key" argument; the record whose field 11 equals it gets "1" in its
     * last column, and every other record gets "0".
     */
    String sortieselectionnee="";
    Bundle args=null;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public SortiesPrevuesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sortiesprevues, container, false);

        setHasOptionsMenu(true);
        // Requires the fragment to have an arguments Bundle; the flag keys may be missing, in
        // which case they read as null until onCreateOptionsMenu replaces them with "0".
        sortieselectionnee=(String)getArguments().getSerializable("key");
        etat=(String) getArguments().getSerializable("etat");
        etatc=(String) getArguments().getSerializable("etatc");
        etatp=(String) getArguments().getSerializable("etatp");
        mLayoutManager = new LinearLayoutManager(getContext());
        session = new UserSessionManager(getContext());
        // Session map read here and again in onResume, which uses its "couleurfond" entry.
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        rv = (RecyclerView) view.findViewById(R.id.listView);
        fin10=false;
        // Connection only enqueues the request; the response arrives on another thread, which
        // signals completion through fin10.
        aysncTask = new SortiesPrevuesFragment.Connection().execute();
        passage10 = 0;
        // Waits on the thread that called onCreateView. fin10 becomes true only after a
        // successful, parsed response, so a network failure or JSON error leaves it false and the
        // loop runs all 100 rounds.
        while (fin10 == false & passage10 < 100) {//on place un critère de boucle pour laisser 10 seconde à l'appli d'aller chercher sur le serveur.
            SystemClock.sleep(100);
            passage10++;
        }
        // Reaching 100 means the wait ran out: a toast is shown, no adapter is created and
        // adaptaterrv stays unset.
        if (passage10 == 100) {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);
            }
        } else {
            // Builds ListItems from the first-page columns; this also replaces listItems, which
            // later appends extend.
            listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list14, list15, list16, list17, list18, list19, list20, list21);
            rv.setLayoutManager(mLayoutManager);
            adaptaterrv = new CustomListAdapterRv(rv, getContext(), listData);
            // The filter is applied before setAdapter, so the first display is already filtered by
            // the current flags.
            adaptaterrv.getFilter().filter(etat+etatp+etatc);
            rv.setAdapter(adaptaterrv);
            plusDeDonnees=false;
            // Called by the adapter when the list is scrolled to its end; setLoaded at the end of
            // the handler lets it fire again.
            adaptaterrv.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Stops paging once more than 10000 items are loaded.
                    if(listData.size()>10000){
                        return;
                    }
                    // Adds a null row at the tail and removes it again, so the adapter gets an
                    // insertion and a removal at the same index; with 20 items, row 20 is inserted
                    // and then removed.
                    listData.add(null);
                    adaptaterrv.notifyItemInserted(listData.size() - 1);
                    listData.remove(listData.size() - 1);
                    adaptaterrv.notifyItemRemoved(listData.size());
                    // In this listener a page is fetched only if the first load finished.
                    if(fin10){
                        fin2=false;
                    aysncTask2 = new SortiesPrevuesFragment.Connection2().execute();
                    passage2 = 0;
                    // Same 100 × 100 ms wait as the first load, this time on fin2.
                    while (fin2 == false & passage2 < 100) {//on place un critère de boucle pour laisser 10 seconde à l'appli d'aller chercher sur le serveur.
                        SystemClock.sleep(100);
                        passage2++;
                    }
                    // On a timeout nothing is appended, but the filter and setLoaded below still
                    // run, so a later scroll can try again.
                    if (passage2 == 100) {
                        SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                        if (aysncTask2.getStatus() == AsyncTask.Status.RUNNING) {
                            aysncTask2.cancel(true);
                        }
                    }else{
                        //si on récupère des données, c'est à ce moment qu'il faut rajouter les données à listData
                        if(plusDeDonnees==false) {
                            // Appends the new page to the list the adapter holds and moves on to
                            // the next page number; the filter call below then shows the new rows.
                            suite++;
                            listData = getListDataadd(list2a, list3a, list4a, list5a, list6a, list7a, list8a, list9a, list10a, list11a, list12a, list13a, list14a, list15a, list16a, list17a, list18a, list19a, list20a, list21a);
                        }

                    }

                    //on va utiliser le filtre et changer la variable data c'est données prend les données du filtre
                    adaptaterrv.getFilter().filter(etat+etatp+etatc);
                    //On change la variable loaded du adaptater recVue afin de permettre un nouveau passage dans le listener
                    adaptaterrv.setLoaded();
                }

                }
            });

        }
        // Replaces the field with a new manager; only the refresh handler attaches this instance
        // to rv, when it rebuilds the adapter.
        mLayoutManager = new LinearLayoutManager(getContext());
        mPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        rv = (RecyclerView) view.findViewById(R.id.listView);
        // Swipe-to-refresh repeats the first load: new fetch, new ListItems, new adapter and new
        // load-more listener.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Cleared before the fetch so the loop below waits for this response and
                        // not the earlier one.
                        fin10=false;
                        aysncTask = new SortiesPrevuesFragment.Connection().execute();
                        passage = 0;
                        while (fin10 == false & passage < 100) {//on place un critère de boucle pour laisser 10 seconde à l'appli d'aller chercher sur le serveur.
                            SystemClock.sleep(100);
                            passage++;
                        }
                        if (passage == 100) {
                            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                                aysncTask.cancel(true);
                            }
                        } else {
                            listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list14, list15, list16, list17, list18, list19, list20, list21);
                            rv.setLayoutManager(mLayoutManager);
                            adaptaterrv = new CustomListAdapterRv(rv, getContext(), listData);
                            adaptaterrv.getFilter().filter(etat+etatp+etatc);
                            rv.setAdapter(adaptaterrv);
                            plusDeDonnees=false;
                            adaptaterrv.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    if(listData.size()>10000){
                                        return;
                                    }
                                    listData.add(null);
                                    adaptaterrv.notifyItemInserted(listData.size() - 1);
                                    listData.remove(listData.size() - 1);
                                    adaptaterrv.notifyItemRemoved(listData.size());

                                    // Unlike the listener in the first load, this one does not
                                    // check fin10 before fetching.
                                    fin2=false;
                                    aysncTask2 = new SortiesPrevuesFragment.Connection2().execute();
                                    passage2 = 0;
                                    while (fin2 == false & passage2 < 100) {//on place un critère de boucle pour laisser 10 seconde à l'appli d'aller chercher sur le serveur.
                                        SystemClock.sleep(100);
                                        passage2++;
                                    }
                                    if (passage2 == 100) {
                                        SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                                        if (aysncTask2.getStatus() == AsyncTask.Status.RUNNING) {
                                            aysncTask2.cancel(true);
                                        }
                                    }else{
                                        //si on récupère des données, c'est à ce moment qu'il faut rajouter les données à listData
                                        if(plusDeDonnees==false) {
                                            suite++;
                                            listData = getListDataadd(list2a, list3a, list4a, list5a, list6a, list7a, list8a, list9a, list10a, list11a, list12a, list13a, list14a, list15a, list16a, list17a, list18a, list19a, list20a, list21a);
                                        }

                                    }

                                    //on va utiliser le filtre et changer la variable data c'est données prend les données du filtre
                                    adaptaterrv.getFilter().filter(etat+etatp+etatc);
                                    //On change la variable loaded du adaptater recVue afin de permettre un nouveau passage dans le listener
                                    adaptaterrv.setLoaded();
                                }
                            });

                            // Only a refresh that finished resets paging, so the next load-more
                            // asks for page 1 again.
                            suite=1;
                        }


                        // Hides the refresh spinner whether the load finished or timed out.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                }
        );
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Looks up the three filter items so their icons, visibility and listeners can be set from
        // the current flags.
        menuInflater.inflate(R.menu.menu_main_s2, menu);
        menuItemFiltrefiltre = menu.findItem(R.id.filtre1);
        menuItemFiltrepassees = menu.findItem(R.id.passees);
        menuItemFitreCinquantekm = menu.findItem(R.id.cinqantekm);
        // Flags missing from the arguments are treated as "0".
        if(etat==null){
            etat="0";
        }
        if(etatc==null){
            etatc="0";
        }
        if(etatp==null){
            etatp="0";
        }

        // The title is set three times in a row, so the last flag that is "1" decides it:
        // etatp="1" with etat="1" ends with the mes_sorties title. etat="1" hides the 50 km item
        // and etatc="1" hides the star item.
        if(etatp.equals("1")){
            menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_ff);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_passes)) ;
        }else{
            menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_rew);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_prevues)) ;
        }

        if(etatc.equals("1")){
            menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmj);
            menuItemFiltrefiltre.setVisible(false);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.cinquante_km)) ;
        }else{
            menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmg);
            menuItemFiltrefiltre.setVisible(true);
        }

        if(etat.equals("1")){
            menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
            menuItemFitreCinquantekm.setVisible(false);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_sorties)) ;
        }else{
            menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
            menuItemFitreCinquantekm.setVisible(true);
        }
        // adaptaterrv exists only after a load that finished, so when the first load or a refresh
        // timed out no click listeners are added and the filter is never called on a missing
        // adapter.
        if(passage==100||passage10==100) {
            return;
        }
        // The star item toggles etat. Turning it off brings the 50 km item back and picks the
        // title from etatp.
        menuItemFiltrefiltre.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(etat.equals("0")){
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
                    menuItemFitreCinquantekm.setVisible(false);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_sorties)) ;
                    etat="1";
                }else{
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                    menuItemFitreCinquantekm.setVisible(true);
                    if(etatp.equals("0")) {
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_prevues));
                    }else{
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_passes)) ;

                    }
                    etat="0";
                }
                adaptaterrv.getFilter().filter(etat+etatp+etatc);
                // Returning false does not consume the click, so normal menu item handling still
                // runs after this listener.
                return false;
            }
        });
        // Toggles etatp and always sets the past or planned title, even when etat or etatc is "1".
        menuItemFiltrepassees.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(etatp.equals("0")){
                    menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_ff);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_passes)) ;
                    etatp="1";
                }else{
                    menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_rew);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_prevues)) ;
                    etatp="0";
                }
                adaptaterrv.getFilter().filter(etat+etatp+etatc);
                return false;
            }
        });
        // Toggles etatc. Turning it on hides the star item; turning it off shows it again and
        // picks the title from etatp.
        menuItemFitreCinquantekm.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(etatc.equals("0")){
                    menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmj);
                    menuItemFiltrefiltre.setVisible(false);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.cinquante_km)) ;
                    etatc="1";
                }else{
                    menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmg);
                    menuItemFiltrefiltre.setVisible(true);
                    if(etatp.equals("0")) {
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_prevues));
                    }else{
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.sorties_passes)) ;

                    }
                    etatc="0";
                }
                adaptaterrv.getFilter().filter(etat+etatp+etatc);
                return false;
            }
        });
    }

    /**
     * Makes a new listItems with one ListItem per entry of list2, reading index i from every
     * column. Every other list must have at least as many entries as list2, otherwise get(i)
     * throws IndexOutOfBoundsException. The parameters hide the fields of the same names, so the
     * caller decides which columns are read.
     */
    private ArrayList<ListItem> getListData(List<String> list2, List<String> list3, List<String> list4, List<String> list5, List<String> list6, List<String> list7, List<String> list8, List<String> list9, List<String> list10, List<String> list11, List<String> list12, List<String> list13, List<String> list14, List<String> list15, List<String> list16, List<String> list17, List<String> list18, List<String> list19, List<String> list20, List<String> list21) {

        listItems = new ArrayList<ListItem>();
        for (int i = 0; i < list2.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.setUrl(list2.get(i));
            listItem.setReporterName(list3.get(i));
            listItem.setDate(list4.get(i));
            listItem.setPseudo(list5.get(i));
            listItem.set1(list6.get(i));
            listItem.set2(list7.get(i));
            listItem.setcouleurfemme(list8.get(i));
            listItem.setcouleurhomme(list9.get(i));
            listItem.setcouleuramis(list10.get(i));
            listItem.setDateorigine(list11.get(i));
            listItem.setNouvsortie(list12.get(i));
            listItem.setNumsortie(list13.get(i));
            listItem.set3(list14.get(i));
            listItem.set4(list15.get(i));
            listItem.setVal5(list16.get(i));
            listItem.setVal7(list17.get(i));
            listItem.setVal8(list18.get(i));
            listItem.setVal9(list19.get(i));
            listItem.setVa20(list20.get(i));
            listItem.setVa21(list21.get(i));
            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * Unlike getListData, adds to the listItems field and returns that same object, so getListData
     * must have run first for listItems to exist, and the adapter's list grows in place.
     */
    private ArrayList<ListItem> getListDataadd(List<String> list2, List<String> list3, List<String> list4, List<String> list5, List<String> list6, List<String> list7, List<String> list8, List<String> list9, List<String> list10, List<String> list11, List<String> list12, List<String> list13, List<String> list14, List<String> list15, List<String> list16, List<String> list17, List<String> list18, List<String> list19, List<String> list20, List<String> list21) {

        for (int i = 0; i < list2.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.setUrl(list2.get(i));
            listItem.setReporterName(list3.get(i));
            listItem.setDate(list4.get(i));
            listItem.setPseudo(list5.get(i));
            listItem.set1(list6.get(i));
            listItem.set2(list7.get(i));
            listItem.setcouleurfemme(list8.get(i));
            listItem.setcouleurhomme(list9.get(i));
            listItem.setcouleuramis(list10.get(i));
            listItem.setDateorigine(list11.get(i));
            listItem.setNouvsortie(list12.get(i));
            listItem.setNumsortie(list13.get(i));
            listItem.set3(list14.get(i));
            listItem.set4(list15.get(i));
            listItem.setVal5(list16.get(i));
            listItem.setVal7(list17.get(i));
            listItem.setVal8(list18.get(i));
            listItem.setVal9(list19.get(i));
            listItem.setVa20(list20.get(i));
            listItem.setVa21(list21.get(i));
            this.listItems.add(listItem);
        }

        return this.listItems;
    }

    /**
     * Builds a GET request carrying the encoded pseudo, motdepasse, ville and language string,
     * then enqueues it, so this method returns before any response arrives. The callback runs on
     * an OkHttp thread and writes the shared column lists.
     */
    private void callPHP() {
        String url="https://www.outings-app.example/android11/android_sortiesprevues.php?codesecurite=YOUR_SECURITY_CODE&pseudo="+encodeParam(pseudo)+"&motdepasse="+encodeParam(motdepasse)+"&ville="+encodeParam(ville)+"&langue="+encodeParam(getContext().getResources().getString(R.string.langue));
        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(url);
        client.newCall(request).enqueue(new Callback() {
            // A failed request is ignored; fin10 stays false and the wait in onCreateView runs to
            // its limit.
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response reponse) throws IOException {

                if (reponse.isSuccessful()) {
                    String res = reponse.body().string();
                    // The body is expected to be a bare JSON array; wrapping it as {"Tableau":
                    // ...} lets JSONObject parse it and getJSONArray read it back, so "[{...}]"
                    // becomes {"Tableau":[{...}]}.
                    res = "{\"Tableau\":" + res + "}";

                    try {
                        JSONObject response = new JSONObject(res);
                        JSONArray details = response.getJSONArray("Tableau");

                        // Only list2 is given a new list here; the other columns are the existing
                        // lists, and add(i, ...) inserts into them at index i.
                        list2 = new ArrayList<>();//on vide la liste des images
                        max = details.length() - 1;
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject d1 = details.getJSONObject(i);
                            String testim = d1.getString("im");//on sépare l'image des données
                            // split takes a regex, so the star is escaped to be matched as a plain
                            // character. split drops trailing empty pieces, and a record with
                            // fewer than 19 pieces throws ArrayIndexOutOfBoundsException, which
                            // the JSONException catch does not handle.
                            String[] separant = testim.split("\\*");
                            list2.add(i, separant[0]);//image
                            list3.add(i, separant[1]);//titre
                            list4.add(i, separant[2]);//date cascade
                            list5.add(i, separant[3]);//nombre photos
                            list6.add(i, separant[4]);//sexe
                            list7.add(i, separant[5]);//heure
                            list8.add(i, separant[6]);//couleurfemme
                            list9.add(i, separant[7]);//couleurhpmme
                            list10.add(i, separant[8]);//couleurami
                            list11.add(i, separant[9]);//dateorigine
                            list12.add(i, separant[10]);//nouvellesortie
                            list13.add(i, separant[11]);//numsortie
                            list14.add(i, separant[12]);//val3
                            list15.add(i, separant[13]);//val4
                            list16.add(i, separant[14]);//val5
                            list17.add(i, separant[15]);//val7
                            list18.add(i, separant[16]);//val8
                            list19.add(i, separant[17]);//val9
                            list20.add(i, separant[18]);//val20
                            // Field 11 is the outing number; a match with the "key" argument flags
                            // this record with "1".
                            if(separant[11].equals(sortieselectionnee)) {
                                list21.add(i, "1");
                            }else{
                                list21.add(i, "0");
                            }
                        }
                        // Set only after every record is stored, so the waiting code never reads
                        // half-filled columns. An empty array still sets it and gives an empty
                        // list.
                        fin10 = true;
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }
        });
    }

    /**
     * Same as callPHP but for a continuation page: adds s=suite to the query and fills the "a"
     * columns, signalling through fin2.
     */
    private void callPHP2() {
        String url="https://www.outings-app.example/android2/android_sortiesprevuessuite.php?codesecurite=YOUR_SECURITY_CODE&pseudo="+encodeParam(pseudo)+"&motdepasse="+encodeParam(motdepasse)+"&ville="+encodeParam(ville)+"&langue="+encodeParam(getContext().getResources().getString(R.string.langue))+"&s="+suite;
        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response reponse) throws IOException {

                if (reponse.isSuccessful()) {
                    String res = reponse.body().string();
                    res = "{\"Tableau\":" + res + "}";
                    try {
                        JSONObject response = new JSONObject(res);
                        JSONArray details = response.getJSONArray("Tableau");

                        list2a = new ArrayList<>();//on vide la liste des images
                        // For 3 records max is 2, so fin2 is set while storing the record at i ==
                        // 2.
                        max = details.length() - 1;
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject d1 = details.getJSONObject(i);
                            String testim = d1.getString("im");//on sépare l'image des données
                            String[] separant = testim.split("\\*");
                            list2a.add(i, separant[0]);//image
                            list3a.add(i, separant[1]);//titre
                            list4a.add(i, separant[2]);//date cascade
                            list5a.add(i, separant[3]);//nombre photos
                            list6a.add(i, separant[4]);//sexe
                            list7a.add(i, separant[5]);//heure
                            list8a.add(i, separant[6]);//couleurfemme
                            list9a.add(i, separant[7]);//couleurhpmme
                            list10a.add(i, separant[8]);//couleurami
                            // Field 9 must be an integer; a non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle, and fin2 then stays false.
                            int int_random = Integer.parseInt(separant[9]);
                            //valeur sentinelle envoyée par le serveur : plus de données à charger
                            if(int_random==2121329528){
                                plusDeDonnees=true;
                            }
                            list11a.add(i, separant[9]);//dateorigine
                            list12a.add(i, separant[10]);//nouvellesortie
                            list13a.add(i, separant[11]);//numsortie
                            list14a.add(i, separant[12]);//val3
                            list15a.add(i, separant[13]);//val4
                            list16a.add(i, separant[14]);//val5
                            list17a.add(i, separant[15]);//val7
                            list18a.add(i, separant[16]);//val8
                            list19a.add(i, separant[17]);//val9
                            list20a.add(i, separant[18]);//val20

                            if(separant[11].equals(sortieselectionnee)) {
                                list21a.add(i, "1");
                            }else{
                                list21a.add(i, "0");
                            }
                            // fin2 is set only on the last record, so an empty array never sets it
                            // and the load-more wait runs its full 10 seconds.
                            if (i == max) {
                                fin2 = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }
        });
    }
    /**
     * Encodes one query value as UTF-8 form data, with spaces turned into "+": "Saint Étienne"
     * becomes "Saint+%C3%89tienne". String.valueOf turns a null session value into the text
     * "null". UTF-8 is always supported, so the empty fallback is not reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();// Ne jamais supprimer cette ligne
    }

    /**
     * Runs after onCreateView, so user and mSwipeRefreshLayout are already set. It applies the
     * background chosen by the "couleurfond" entry and sets the badge count to 0.
     */
    @Override
    public void onResume(){
        super.onResume();
        String zonefondchoisie=user.get("couleurfond");
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(),zonefondchoisie,getResources()));
        BadgeUtils.setBadge(getContext(), 0);
    }


    /**
     * Runs callPHP off the calling thread. doInBackground returns list4 as soon as the request is
     * enqueued, before any response, so the end of the load is signalled by fin10 and not by
     * onPostExecute.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {
        // doInBackground s'exécute automatiquement à l'appel de execute();

        @Override
        protected void onPreExecute() {
            // cette méthode est appelée au début de l'exécution de l'AsyncTask
        }

        @Override
        protected List<String> doInBackground(URL... params) {
            callPHP();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Logs at error level when the task ends, which happens just after the request is
            // enqueued and not when its response arrives.
            Log.e("Pass1000","il vient de terminer...");
        }
    }

    /**
     * Same pattern as Connection for continuation pages: callPHP2 is enqueued and completion is
     * signalled through fin2.
     */
    private class Connection2 extends AsyncTask<URL, Integer, List<String>> {
        // doInBackground s'exécute automatiquement à l'appel de execute();

        @Override
        protected void onPreExecute() {
            // cette méthode est appelée au début de l'exécution de l'AsyncTask
        }

        @Override
        protected List<String> doInBackground(URL... params) {
            callPHP2();
            return list4;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            //do nothing
        }
    }
}
