/*
 * Shows a grid of photo entries fetched from the server for the session's user and zone. The fetch
 * runs in the Connection task, whose callPHP fills ten parallel lists column by column and then
 * sets the shared fin flag. onResume and the swipe-to-refresh listener both start that task and
 * block, polling fin for about ten seconds. On success they zip the lists into ListItems, build a
 * new adapter and put it in a grid; on timeout they show a toast and cancel the task. A star menu
 * item toggles etat between "0" and "1" and passes it to the adapter's filter, and each rebuilt
 * adapter is filtered again when etat is "1".
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.graphics.Color;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosSortiesFragment extends Fragment {

    /**
     * Replaced by a new Connection on each resume or refresh; the fragment cancels it only when a
     * wait times out.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    /**
     * list2 to list11 are read by index: entry i of every list describes the same photo row, so
     * they must stay the same length up to list2.size().
     */
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    private List<String> list4 = new ArrayList<>();
    private List<String> list5 = new ArrayList<>();
    private List<String> list6= new ArrayList<>();
    private List<String> list7 = new ArrayList<>();
    private List<String> list8= new ArrayList<>();
    private List<String> list9 = new ArrayList<>();
    private List<String> list10 = new ArrayList<>();
    private List<String> list11 = new ArrayList<>();
    private HashMap<String, String> user;
    private Boolean fin;
    private String pseudo, motdepasse, ville;
    /**
     * Filter state sent to the adapter's filter: "0" with the star off, "1" with it on.
     */
    private String etat = "0";
    private View view;
    private CustomListAdapterPhotosSortiesRv adaptaterrv;
    /**
     * Poll counters for the refresh wait (passage) and the resume wait (passage3); a value of 100
     * marks a timeout.
     */
    private int passage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MenuItem menuItemFiltrefiltre;
    private String couleurhomme;
    private String couleurfemme;
    private String couleuramis;
    private int passage3;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photossorties,
                container, false);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_s, menu);
        menuItemFiltrefiltre = menu.findItem(R.id.filtre1);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[7]);
        // A counter equals 100 only after a load timed out and built no new adapter, so the
        // listener that calls adaptaterrv is attached only when neither load timed out.
        if (passage != 100 && passage3 != 100) {
            menuItemFiltrefiltre.setOnMenuItemClickListener(menuItem -> {
                if (etat.equals("0")) {
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.photos_de_mes_amis));
                    etat = "1";
                } else {
                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.photos_sorties));
                    etat = "0";
                }
                adaptaterrv.getFilter().filter(etat);
                // Returning false leaves the click to the menu's normal handling as well.
                return false;
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Session values are read here so that onResume and later refreshes can put them in the
        // request URL.
        UserSessionManager session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        // Initial hex colours; onResume replaces them with the session values before its fetch.
        couleurhomme = "3333ff";
        couleurfemme = "ff00ff";
        couleuramis = "00cc33";

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout2);
        // A refresh repeats the resume sequence: reset fin and its own counter, start a fresh
        // task, then wait up to 100 x 100 ms.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            fin = false;
            passage = 0;
            aysncTask = new Connection();
            aysncTask.execute();
            // wait up to 100 x 100 ms for the background request to finish
            while (fin == false) {
                SystemClock.sleep(100);
                passage++;
                if (passage >= 100) {
                    break;
                }
            }
            if (passage >= 100) {
                SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    aysncTask.cancel(true);

                }
            } else {
                // A new adapter is built on each successful load, and the filter is reapplied so a
                // star that is on stays in effect after a reload.
                ArrayList<ListItem> image_details = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11);
                adaptaterrv = new CustomListAdapterPhotosSortiesRv(getContext(), image_details);
                if (etat.equals("1")) {
                    adaptaterrv.getFilter().filter(etat);
                }

                RecyclerView recyclerViewlistView = view.findViewById(R.id.listView);
                Context mContext = getContext();

                // Column count comes from Utility for this context; requireNonNull fails fast if
                // the fragment has no context.
                int mNoOfColumns = Utility.calculateNoOfColumns(Objects.requireNonNull(mContext));
                recyclerViewlistView.setLayoutManager(new GridLayoutManager(getContext(), mNoOfColumns));
                recyclerViewlistView.setAdapter(adaptaterrv);
            }

            // The spinner is stopped on both the timeout and the success path.
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }


    /**
     * list2's size sets the item count, and every other list must have at least that many entries.
     * For example, a fetch that keeps 3 rows yields 3 ListItems built from indices 0, 1 and 2.
     */
    private ArrayList<ListItem> getListData(List<String> list2, List<String> list3, List<String> list4, List<String> list5, List<String> list6, List<String> list7, List<String> list8, List<String> list9, List<String> list10, List<String> list11) {
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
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
            listItem.setDateinscr(list11.get(i));
            listItems.add(listItem);

        }
        return listItems;

    }

    /**
     * String.valueOf turns a null into the text "null"; the rest is UTF-8 URL-encoding, so "a b"
     * becomes "a+b".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private void callPHP() {
        try {
            String urlThing = "https://www.app-server.example/android3/android_photosorties.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + encodeParam(pseudo) + "&motdepasse=" + encodeParam(motdepasse) + "&ville=" + encodeParam(ville) + "&langue=" + getContext().getResources().getString(R.string.langue);
            String result = getHttps.getInternetData(urlThing);
            JSONArray jArray = new JSONArray(result);
            // Only list2 gets a fresh list; the other nine keep earlier rows. Inserting at n puts
            // this fetch's rows ahead of those, so indices 0 to list2.size()-1 match across all
            // ten lists.
            list2 = new ArrayList<>();
            // looping through All Posts
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);

                // Keys map to lists as i to list2, p to list3, n to list4, d to list5, s to list6,
                // a to list7 and ns to list11; a missing key throws, which skips fin.
                String urlphoto = json_data.getString("i");
                String pseudo = json_data.getString("p");
                String nom_prenom = json_data.getString("n");
                String date = json_data.getString("d");
                String s = json_data.getString("s");
                String a = json_data.getString("a");
                String ns = json_data.getString("ns");

                // Rows whose "i" value is empty or a single character are dropped, so "" or "0"
                // adds nothing to any list.
                if (urlphoto.length()>1) {
                    // rows without a photo are skipped, so a kept row goes right after the rows kept before it
                    int n = list2.size();
                    list2.add(n, urlphoto);
                    list3.add(n, pseudo);
                    list4.add(n, nom_prenom);
                    list5.add(n, date);
                    list6.add(n, s);
                    list7.add(n, a);
                    list8.add(n, couleurfemme);
                    list9.add(n, couleurhomme);
                    list10.add(n, couleuramis);
                    list11.add(n,ns);
                }
            }
            // Reached even for an empty array, which then gives an empty grid instead of a
            // timeout; any exception above skips it.
            fin = true;

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }


    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Colours are reloaded from the session on each resume, before the fetch.
        mSwipeRefreshLayout.setBackgroundColor(Color.WHITE);
        couleurhomme=user.get("couleurhomme");
        couleurfemme= user.get("couleurfemme");
        couleuramis= user.get("couleuramis");
        fin = false;
        passage3 = 0;
        aysncTask = new Connection();
        aysncTask.execute();

        // Blocks for up to 100 polls of 100 ms, about ten seconds, waiting for callPHP to set fin.
        while (fin == false) {
            SystemClock.sleep(100);
            passage3++;
            if (passage3 >= 100) {
                break;
            }
        }
        // passage3 reaches 100 only when the loop ran out, so this separates a timeout from a
        // finished fetch.
        if (passage3 >= 100) {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);

            }
        } else {
            ArrayList<ListItem> image_details = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11);
            adaptaterrv = new CustomListAdapterPhotosSortiesRv(getContext(), image_details);
            if (etat.equals("1")) {
                adaptaterrv.getFilter().filter(etat);
            }

            RecyclerView recyclerViewlistView = view.findViewById(R.id.listView);
            Context mContext = getContext();

            int mNoOfColumns = Utility.calculateNoOfColumns(Objects.requireNonNull(mContext));
            recyclerViewlistView.setLayoutManager(new GridLayoutManager(getContext(), mNoOfColumns));
            recyclerViewlistView.setAdapter(adaptaterrv);
        }
        super.onResume();
    }

    private class Connection extends AsyncTask<URL, Integer, List<String>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            // Results reach the fragment through the shared lists and fin; the returned list4 is
            // ignored by onPostExecute.
            callPHP();
            // Return the value to be passed to onPostExecute
            return list4;
        }

        protected void onPostExecute(List<String> result) {

        }
    }

}
