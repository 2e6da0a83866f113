/*
 * Shows a grid of member photos loaded from a server, with a friends filter, an online filter and
 * a text search. Both onResume and the pull-to-refresh listener start a Connection, whose
 * background step calls callPHP to enqueue an OkHttp request. The response callback rebuilds
 * eleven parallel lists and sets fin, while the caller polls fin for up to about ten seconds
 * before getListData turns the lists into ListItem objects for a new CustomGridAdpaterPhotosRv.
 * The filter fields etat, etatenligne and rech are shared: the menu listeners change them, and
 * every filter call passes them joined into one string.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.graphics.Color;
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TousLesMembresPhotosFragment extends Fragment {
    private EditText edtActionView;
    /**
     * The Connection started by the latest load; each load replaces it, and it is cancelled if it
     * is still running when the wait times out.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    private CustomGridAdpaterPhotosRv adaptaterrv;
    /**
     * Parallel lists: index i in every list describes the same member, so getListData can read
     * them side by side; onResponse replaces each one with a fresh list before filling them
     * together.
     */
    private List<String> photoUrls = new ArrayList<>();
    private List<String> reporterNames = new ArrayList<>();
    private List<String> sexes = new ArrayList<>();
    private List<String> prenoms = new ArrayList<>();
    private List<String> ages = new ArrayList<>();
    private List<String> amis = new ArrayList<>();
    /**
     * These three lists repeat the session's colour settings once per row, so each ListItem
     * carries its own copy.
     */
    private List<String> femaleColors = new ArrayList<>();
    private List<String> maleColors = new ArrayList<>();
    private List<String> friendColors = new ArrayList<>();
    private List<String> imageIds = new ArrayList<>();
    private List<String> enligne = new ArrayList<>();
    private String pseudo;
    private String motdepasse;
    /**
     * First '*'-separated field of the last parsed row; the grid is rebuilt only when it is not
     * "-", and its initial null also passes that test.
     */
    private String image;
    private String ville;
    private MenuItem menuItemFiltrefiltre;
    private MenuItem menuItemEnLigne;
    /**
     * "0" or "1" for the friends filter; the filter key is etat + etatenligne + rech, so friends
     * on, online off and search "ma" gives "10ma".
     */
    private String etat = "0";
    private String etatenligne = "0";
    private String rech = "";
    private String couleurhomme;
    private String couleurfemme;
    private String couleuramis;
    private View view;
    /**
     * Counters of 100 ms waits for the refresh load and the onResume load; a value of 100 marks a
     * timeout, and onCreateOptionsMenu reads both before wiring its listeners.
     */
    private int passage;
    private int passage3;
    /**
     * Set to true by the response callback only after every row has parsed, and reset to false
     * before each load.
     */
    private Boolean fin;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_touslesmembresphotos, container, false);
        setHasOptionsMenu(true);
        // Informations du membre enregistrées dans la session
        UserSessionManager session = new UserSessionManager(getContext());
        // Session values read once here; callPHP sends them in the query string and copies the
        // colours into every row.
        HashMap<String, String> user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");
        couleurhomme = user.get("couleurhomme");
        couleurfemme = user.get("couleurfemme");
        couleuramis = user.get("couleuramis");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // A pull-to-refresh repeats the onResume load: start the request, wait, then rebuild the
        // grid.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    fin = false;
                    passage = 0;
                    aysncTask = new Connection();
                    aysncTask.execute();
                    // Attente de la réponse du serveur, 10 secondes au plus
                    while (!fin && passage < 100) {
                        SystemClock.sleep(100);
                        passage++;
                    }
                    // The counter reaches 100 only when fin never became true, for example after a
                    // failed request or a JSON error, so the message is shown and the grid is left
                    // as it was.
                    if (passage == 100) {
                        SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                        if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            aysncTask.cancel(true);
                        }
                    } else {
                        if (!"-".equals(image))
                            {
                                // A new adapter is built on every load, so the active filters are
                                // applied again; with "0", "0" and an empty search, the unfiltered
                                // list is shown as is.
                                ArrayList<ListItem> listItems = getListData(photoUrls, reporterNames, sexes, prenoms, ages,amis,femaleColors,maleColors,friendColors,imageIds,enligne);
                                adaptaterrv = new CustomGridAdpaterPhotosRv(getContext(), listItems);
                                if (etat.equals("1") || etatenligne.equals("1") || rech.length() > 0) {
                                    adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                                }
                                RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
                                // The column count comes from Utility.calculateNoOfColumns for the
                                // current context.
                                int mNoOfColumns = Utility.calculateNoOfColumns(requireContext());
                                listView.setLayoutManager(new GridLayoutManager(getContext(), mNoOfColumns));
                                listView.setAdapter(adaptaterrv);
                            }
                    }
                    // Arrêt de l'indicateur de rafraîchissement
                    mSwipeRefreshLayout.setRefreshing(false);
                }
        );
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main_r, menu);
        final MenuItem item = menu.findItem(R.id.recherche);
        menuItemFiltrefiltre = menu.findItem(R.id.filtre);
        menuItemEnLigne = menu.findItem(R.id.enligne);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[6]);
        RelativeLayout rl = (RelativeLayout) MenuItemCompat.getActionView(item);
        edtActionView = (EditText) rl.findViewById(R.id.edtActionView);
        // The listeners all call adaptaterrv, so they are set only when an adapter exists and
        // neither wait has timed out.
        if (passage != 100 && passage3 != 100 && adaptaterrv != null)
            {
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search clears all three filter fields, resets the star
                        // icon and filters with "00"; the keyboard is then hidden.
                        etat = "0";
                        etatenligne = "0";
                        rech = "";
                        edtActionView.setText("");
                        menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                        adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtActionView.getWindowToken(), 0);
                        // clearFocus is posted so it runs after the current collapse event has
                        // finished.
                        edtActionView.post(() -> edtActionView.clearFocus());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
                        edtActionView.startAnimation(ani);
                        // Expanding the search plays the scale animation and moves focus into the
                        // text field.
                        edtActionView.requestFocus();
                        return true;
                    }
                });
                edtActionView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The search text is lower-cased with the default locale on each change,
                        // and the full key is re-sent to the filter.
                        rech = edtActionView.getText().toString().toLowerCase(Locale.getDefault());
                        adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                menuItemFiltrefiltre.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Toggles the friends filter between "0" and "1", updating the
                                // star icon and the action bar title to match.
                                if (etat.equals("0")) {
                                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
                                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.mes_amis));
                                    etat = "1";
                                } else {
                                    menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
                                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.photos_membres));
                                    etat = "0";
                                }
                                adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                                // Returning false lets the normal menu item handling continue
                                // after this listener.
                                return false;
                            }
                        }
                );
                menuItemEnLigne.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Toggles the online filter in the same way, switching between the
                                // two online icons.
                                if (etatenligne.equals("0")) {
                                    menuItemEnLigne.setIcon(R.drawable.membesenligne2);
                                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.en_ligne));
                                    etatenligne = "1";
                                } else {
                                    menuItemEnLigne.setIcon(R.drawable.membesenligne);
                                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.photos_membres));
                                    etatenligne = "0";
                                }
                                adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                                return false;
                            }
                        }
                );
            }
    }

    /**
     * doInBackground only enqueues the OkHttp call and returns right away, so completion is
     * signalled through fin rather than through onPostExecute, which does nothing.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            callPHP();
            return sexes;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    /**
     * Builds one ListItem per index of photoUrls, reading the same index from each other list, so
     * those lists must be at least as long. Values go in through the setters as called: the sex
     * label through setDate, the first name through setPseudo, age and friend through set1 and
     * set2, and the image id through setDateinscr.
     */
    private ArrayList<ListItem> getListData(List<String> photoUrls, List<String> reporterNames, List<String> sexes, List<String> prenoms, List<String> ages, List<String> amis,List<String> femaleColors,List<String> maleColors,List<String> friendColors,List<String> imageIds,List<String> enligne) {
        ArrayList<ListItem> listItems = new ArrayList<>();
        for (int i = 0; i < photoUrls.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.setUrl(photoUrls.get(i));
            listItem.setReporterName(reporterNames.get(i));
            listItem.setDate(sexes.get(i));
            listItem.setPseudo(prenoms.get(i));
            listItem.set1(ages.get(i));
            listItem.set2(amis.get(i));
            listItem.setcouleurfemme(femaleColors.get(i));
            listItem.setcouleurhomme(maleColors.get(i));
            listItem.setcouleuramis(friendColors.get(i));
            listItem.setDateinscr(imageIds.get(i));
            listItem.setVal8(enligne.get(i));
            listItems.add(listItem);
        }
        return listItems;
    }

    // Encodage d'un paramètre de requête
    private static String encode(String value) {
        // A null value is sent as the literal text "null"; otherwise UTF-8 form encoding turns
        // "Jean Luc" into "Jean+Luc".
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void callPHP() {
        // The query carries the session name, password and zone plus the language string from
        // resources, each passed through encode.
        String   adresse = "https://www.app-host.example/android4/android_touslesmemmbresphotos.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + encode(pseudo) + "&motdepasse=" + encode(motdepasse) + "&ville=" + encode(ville) + "&langue=" + encode(getContext().getResources().getString(R.string.langue));
        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(adresse);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The lists are replaced before the status check, so a non-successful response
                // leaves them empty and leaves fin false.
                photoUrls = new ArrayList<>();
                reporterNames = new ArrayList<>();
                sexes = new ArrayList<>();
                prenoms = new ArrayList<>();
                ages = new ArrayList<>();
                amis = new ArrayList<>();
                femaleColors = new ArrayList<>();
                maleColors = new ArrayList<>();
                friendColors = new ArrayList<>();
                imageIds = new ArrayList<>();
                enligne = new ArrayList<>();
                if (response.isSuccessful()) {
                    // The body is a bare JSON array; wrapping it as the value of "Tableau" lets it
                    // be parsed through JSONObject.
                    String json = "{\"Tableau\":" + response.body().string() + "}";
                    try {
                        JSONArray array = new JSONObject(json).getJSONArray("Tableau");
                        photoUrls = new ArrayList<>();
                        // arraylength + 1 equals array.length(), so the loop visits every element.
                        int arraylength = array.length() - 1;
                        for (int i = 0; i < arraylength + 1; i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each element's "i" field holds seven '*'-separated parts: image
                            // code, reporter name, sex letter, first name, age, friend value and
                            // online value. A record with fewer parts throws
                            // ArrayIndexOutOfBoundsException, which the JSONException handler does
                            // not catch, so fin is not set.
                            String[] parts = object.getString("i").split("\\*");
                            image = parts[0];
                            // Splits the image code after its first character: "n42" gives "n" and
                            // "42", and an "n" picks the small-photo folder, while any other first
                            // character picks the very-small-photo folder.
                            String image1 = (String) image.subSequence(0, 1);
                            String image2 = (String) image.subSequence(1, image.length());
                            //petites ou très petites photos
                            String lienphoto = (image1.equals("n"))
                                    ?
                                    "https://www.app-host.example/petitesphotos/" + ville + "-actifs-" + image2 + ".jpg"
                                    :
                                    "https://www.app-host.example/trespetitesphotos/" + ville + "-actifs-" + image2 + ".jpg";
                            //H ou F
                            String sexe = (parts[2].equals("H"))
                                    ?
                                    "Homme"
                                    :
                                    "Femme";
                            // add(i, ...) on a list of size i appends, so each list grows in step
                            // with the loop.
                            photoUrls.add(i, lienphoto);
                            reporterNames.add(i, parts[1]);
                            sexes.add(i, sexe);//sexe
                            prenoms.add(i, parts[3]);//prenom
                            ages.add(i, parts[4]);
                            amis.add(i, parts[5]);
                            femaleColors.add(i, couleurfemme);//couleurfemme
                            maleColors.add(i, couleurhomme);//couleurhomme
                            friendColors.add(i, couleuramis);//couleuramis
                            imageIds.add(i, image2);
                            enligne.add(i, parts[6]);
                        }
                        // Set only after every row has parsed; a JSONException leaves fin false,
                        // so the waiting caller times out.
                        fin = true;
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Sets a white background before the load starts.
        mSwipeRefreshLayout.setBackgroundColor(Color.WHITE);
        // Resets the flag and this load's counter, then waits on fin the same way the refresh
        // does, up to 100 polls of 100 ms.
        fin = false;
        passage3 = 0;
        aysncTask = new Connection();
        aysncTask.execute();
        // Attente de la réponse du serveur, 10 secondes au plus
        while (!fin && passage3 < 100) {
            SystemClock.sleep(100);
            passage3++;
        }
        // 100 means no complete response arrived in time: the message is shown and a still-running
        // task is cancelled.
        if (passage3 == 100) {
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);
            }
        } else {
            if (!"-".equals(image))
                {
                    // The same rebuild as the refresh path: new items, a new adapter, the current
                    // filters applied again, and a grid layout sized to the screen.
                    ArrayList<ListItem> listItems = getListData(photoUrls, reporterNames, sexes, prenoms, ages,amis,femaleColors,maleColors,friendColors,imageIds,enligne);
                    adaptaterrv = new CustomGridAdpaterPhotosRv(getContext(), listItems);
                    if (etat.equals("1") || etatenligne.equals("1") || rech.length() > 0) {
                        adaptaterrv.getFilter().filter(etat + etatenligne + rech);
                    }
                    RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
                    int mNoOfColumns = Utility.calculateNoOfColumns(requireContext());
                    listView.setLayoutManager(new GridLayoutManager(getContext(), mNoOfColumns));
                    listView.setAdapter(adaptaterrv);
                }
        }
        super.onResume();
    }
}
