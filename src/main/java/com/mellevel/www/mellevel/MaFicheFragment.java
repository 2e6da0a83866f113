/*
 * Shows the signed-in member's own profile sheet, filled from two server requests. onCreateView
 * inflates the layout, reads the session details from UserSessionManager and binds every widget to
 * a field. onResume starts a Connection task, whose background thread runs callPHP for the profile
 * fields and then callPHP4 for three outing lists. onResume then polls the fin and fin4 flags on
 * its own thread before writing the results into the views. The edit item in the options menu
 * replaces this fragment with FichePersoFragment.
 */
package com.mellevel.www.mellevel;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaFicheFragment extends Fragment {
    /**
     * list1 to list9 form three groups of parallel lists of title, date and outing number; list1
     * to list3 take rows of type "4" from callPHP4.
     */
    private List<String> list1 = new ArrayList<>();

    private ImageView imageprofil;
    private String imagemembre;
    private TextView lecontacter;

    private String motdepasse;
    /**
     * Reference to the running Connection, kept so onResume can cancel it when its wait times out.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    private String okcontact;
    private String jsuisennemi;
    private String photoperso;

    private String stringsexemembre;
    private TextView prenommembre;
    private TextView age;
    private TextView sexe;
    private TextView inscr;
    private TextView dv;
    private TextView textpresentationtxt;
    private TextView textcentredinterettxt;
    private TextView textlimitestxt;
    private TextView textdisponibilitestxt;
    private String stringpresentation;
    private String stringcentredinteret;
    private String stringlimites;
    private TextView textamis;
    private TextView textennemi;
    private CheckBox checkboxamis;
    private CheckBox checkboxennemi;
    private String stringdisponibilites;
    private NonScrollListView sortiesprevues;
    private NonScrollListView sortiesrealiseesenmapresence;
    private NonScrollListView messortiesrealisees;
    private EditText textmessage;
    private String intutule;
    private String datesortie;
    private String numesortie;
    private EditText objet;
    private TableRow cadreprofil2;
    private String stringmembreami;
    private String stringmembreennemi;
    private String stringcouleuramis;
    private TextView textsrp;
    private TextView textsr;
    private RelativeLayout blocksortiesrealises;
    private RelativeLayout blockmessortiesrealises;
    private RelativeLayout blockcommentaires;
    private TextView textsp;
    private RelativeLayout blocksortiesprevues;
    private CoordinatorLayout fond;
    private ImageView alerte;
    private String datedernierajout;
    private HashMap<String, String> user;

    private View view;
    private String prenom;
    private UserSessionManager session;

    private MenuItem menuItemMod;

    private String stringprenommembre;
    private String pseudo;
    private String stringagemembre;
    private String stringdateinscrmembre;
    private String stringderniereinscrptionmembre;
    private String ch;
    private String ch2;
    /**
     * list4 to list6 take rows of type "5" and list7 to list9 rows of type "6"; entries with the
     * same index in a group belong to the same outing.
     */
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    private List<String> list4 = new ArrayList<>();
    private List<String> list5 = new ArrayList<>();
    private List<String> list6 = new ArrayList<>();
    private List<String> list7 = new ArrayList<>();
    private List<String> list8 = new ArrayList<>();
    private List<String> list9 = new ArrayList<>();
    private String ville;
    private String villeformate;
    private String membre;
    /**
     * fin is set by callPHP and fin4 by callPHP4 on the background thread; onResume resets both
     * before each request and waits for both.
     */
    private boolean fin;
    private boolean fin4;
    private boolean connecte;
    private String couleurfond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_detail_membre, container, false);
        // Je gère mon action bar
        //changement titre
        setHasOptionsMenu(true);
        Toolbar toolbar = view.findViewById(R.id.AppBar);
        // pseudo has not been read from the session yet at this point; onResume assigns membre
        // again once pseudo is loaded.
        membre = pseudo;
        session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        // The session "name" value serves both as the toolbar title and as the pseudo parameter of
        // both requests.
        pseudo = user.get("name");
        toolbar.setTitle(pseudo);
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");
        villeformate = user.get("ville");
        photoperso = user.get("photoperso");
        prenom = user.get("prenom");
        textamis = view.findViewById(R.id.textamis);
        textennemi = view.findViewById(R.id.textennemi);
        checkboxamis = view.findViewById(R.id.amis);
        checkboxennemi = view.findViewById(R.id.ennemi);
        prenommembre = view.findViewById(R.id.prenomvignette);
        age = view.findViewById(R.id.agevignette);
        sexe = view.findViewById(R.id.sexe);
        inscr = view.findViewById(R.id.inscr);
        dv = view.findViewById(R.id.dv);
        textpresentationtxt = view.findViewById(R.id.textpresentationtxt);
        textcentredinterettxt = view.findViewById(R.id.textcentredinterettxt);
        textlimitestxt = view.findViewById(R.id.textlimitestxt);
        textdisponibilitestxt = view.findViewById(R.id.textdisponibilitestxt);
        imageprofil = view.findViewById(R.id.imageprofil);
        sortiesprevues = view.findViewById(R.id.sortiesprevues);
        sortiesrealiseesenmapresence = view.findViewById(R.id.sortiesrealiseesenmapresence);
        messortiesrealisees = view.findViewById(R.id.sortiesrealiseese);
        textmessage = view.findViewById(R.id.textmessage);
        lecontacter = view.findViewById(R.id.textlecontacter);
        objet = view.findViewById(R.id.objet);
        cadreprofil2 = view.findViewById(R.id.cadreprofil2);
        textsrp = view.findViewById(R.id.textsrp);
        textsr = view.findViewById(R.id.textsr);
        blocksortiesrealises = view.findViewById(R.id.blocksortiesrealises);
        blockmessortiesrealises = view.findViewById(R.id.blockmessortiesrealises);
        blockcommentaires = view.findViewById(R.id.blockcommentaires);
        textsp = view.findViewById(R.id.textsp);
        blocksortiesprevues = view.findViewById(R.id.blocksortiesprevues);
        imageprofil = view.findViewById(R.id.imageprofil);
        fond = view.findViewById(R.id.fond);
        alerte = view.findViewById(R.id.alerte);
        alerte.setVisibility(View.GONE);

        // The photo viewer receives membre under the extra key "1"; FLAG_ACTIVITY_NEW_TASK is
        // added because the activity is started through a Context.
        imageprofil.setOnClickListener(v -> {
            // On affiche la photo du membre
            Intent i = new Intent(getContext(), DetailPhoto.class);
            i.putExtra("1", membre);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_m, menu);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.fiche_perso));

        menuItemMod = menu.findItem(R.id.modification);
        // Returning false leaves the click unconsumed, so the normal menu handling still runs
        // after the fragment swap.
        menuItemMod.setOnMenuItemClickListener(item -> {
            // On va sur la fiche perso : fiche_perso
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment fragmentSortieNulle = new FichePersoFragment();
            transaction.replace(R.id.frame, fragmentSortieNulle);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Putting the transaction on the back stack lets the back button return to this sheet.
            transaction.addToBackStack(null);
            transaction.commit();
            return false;
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass

    }

    /**
     * Builds a GET URL with each parameter URL-encoded, fetches it through
     * getHttps.getInternetData and parses the reply as a JSON array. Every row overwrites the same
     * fields, so the last row wins. Any exception, whether from the network, the JSON or a missing
     * key, is only logged, fin stays false and onResume ends on its timeout branch.
     */
    private void callPHP() {
        String result;

        try {
            String url_select = "https://www.app-server.example/android5/android_detailmembre.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + encodeParam(pseudo) + "&motdepasse=" + encodeParam(motdepasse) + "&ville=" + encodeParam(ville) + "&membre=" + encodeParam(membre) + "&langue=" + encodeParam(getContext().getResources().getString(R.string.langue));
            JSONArray jArray;
            result = getHttps.getInternetData(url_select);
            jArray = new JSONArray(result);
            int i2;

            for (i2 = 0; i2 < jArray.length(); i2++) {
                final JSONObject json_data = jArray.getJSONObject(i2);
                stringprenommembre = json_data.getString("pm");
                stringagemembre = json_data.getString("am");
                stringsexemembre = json_data.getString("sm");
                stringdateinscrmembre = json_data.getString("dim");
                stringderniereinscrptionmembre = json_data.getString("ddim");
                stringmembreami = json_data.getString("ma");
                stringmembreennemi = json_data.getString("me");
                stringcouleuramis = json_data.getString("ca");
                imagemembre = json_data.getString("im");
                okcontact = json_data.getString("ok");
                jsuisennemi = json_data.getString("jse");
                stringpresentation = json_data.getString("i1");
                stringcentredinteret = json_data.getString("i2");
                stringlimites = json_data.getString("i3");
                stringdisponibilites = json_data.getString("i4");
                // fin becomes true only when the last index is reached, so an empty array also
                // leaves it false.
                if (i2 == (jArray.length() - 1)) {
                    //fin
                    fin = true;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }

    /**
     * Replacing all nine lists first keeps a second onResume from appending to the rows of the
     * previous load.
     */
    private void callPHP4() {
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        list3 = new ArrayList<>();
        list4 = new ArrayList<>();
        list5 = new ArrayList<>();
        list6 = new ArrayList<>();
        list7 = new ArrayList<>();
        list8 = new ArrayList<>();
        list9 = new ArrayList<>();

        String result;

        try {
            String url_select = "https://www.app-server.example/android2/android_sortiesprevuesmembre.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + encodeParam(pseudo) + "&motdepasse=" + encodeParam(motdepasse) + "&ville=" + encodeParam(ville) + "&membre=" + encodeParam(membre) + "&langue=" + encodeParam(getContext().getResources().getString(R.string.langue));
            JSONArray jArray;
            result = getHttps.getInternetData(url_select);
            jArray = new JSONArray(result);
            int i4 = 0;
            int i5 = 0;
            int i6 = 0;
            int i2;

            for (i2 = 0; i2 < jArray.length(); i2++) {
                final JSONObject json_data = jArray.getJSONObject(i2);

                intutule = json_data.getString("is");
                datesortie = json_data.getString("ds");
                numesortie = json_data.getString("ns");

                String type = json_data.getString("t");

                // Each row goes to one group by its "t" value, and rows with any other value are
                // dropped. The counters always equal their lists' sizes, so add(index, …) appends.
                // Example: types 4, 5, 4 put two entries in list1 at indexes 0 and 1 and one in
                // list4 at index 0.
                if (type.equals("4")) {
                    list1.add(i4, intutule);
                    list2.add(i4, datesortie);
                    list3.add(i4, numesortie);
                    i4++;
                }

                if (type.equals("5")) {
                    list4.add(i5, intutule);
                    list5.add(i5, datesortie);
                    list6.add(i5, numesortie);
                    i5++;
                }

                if (type.equals("6")) {
                    list7.add(i6, intutule);
                    list8.add(i6, datesortie);
                    list9.add(i6, numesortie);
                    i6++;
                }
            }
            // Set after the loop, so an empty array still counts as a completed load.
            fin4 = true;
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
    }


    /**
     * String.valueOf turns a null value into the text "null" before encoding; UTF-8 is always
     * available, so the declared exception does not occur in practice.
     */
    private static String encodeParam(String valeur) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(valeur), "UTF-8");
    }

    /**
     * Builds one ListItem per index of the three parallel lists, taking the title, date and outing
     * number from the same position. The loop is bounded by the size of string2, so string1 and
     * string3 must hold at least as many entries.
     */
    private ArrayList<ListItem> getListData(List<String> string1, List<String> string2, List<String> string3) {
        ArrayList<ListItem> listItems = new ArrayList<>();

        for (int i = 0; i < string2.size(); i++) {
            ListItem listItem = new ListItem();
            listItem.setReporterName(string1.get(i));
            listItem.setDate(string2.get(i));
            listItem.setNumsortie(string3.get(i));
            listItems.add(listItem);
        }
        return listItems;
    }

    @Override
    public void onResume() {

        //Mes préférences sur la couleur du fond
        couleurfond = user.get("couleurfond");

        // Etat fond
        fond.setBackground(ResizeFond.resize(getActivity(), couleurfond, getResources()));

        membre = pseudo;
        fin = false;
        fin4 = false;

        // Je lance l'activité avec un asynctask

        aysncTask = new Connection();
        // execute() receives no URLs; doInBackground ignores its parameters and builds its own.
        aysncTask.execute();

        // j'attends la fin de la connexion, au plus 100 fois 100 ms
        int compteur = 0;

        // Waits until both flags are true, sleeping 100 ms per turn on the thread that called
        // onResume, for at most 100 turns (about 10 s). Example: if fin turns true after 2 s but
        // fin4 never does, compteur reaches 100 and the loop breaks.
        while (!fin || !fin4) {
            android.os.SystemClock.sleep(100);

            compteur++;
            if (compteur == 100) {
                // je coupe la tache
                break;

            }
        }

        // je teste si fin a été correctement déclarer
        if (compteur == 100) {
            // Je mets une alerte
            SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
            // cancel(true) may interrupt the background thread while it is still inside a request.
            if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                aysncTask.cancel(true);
            }
        } else {


            // Connexion Ok
            prenommembre.setText(" " + Html.fromHtml(stringprenommembre));
            age.setText(" " + Html.fromHtml(stringagemembre));
            sexe.setText(" " + Html.fromHtml(stringsexemembre));
            inscr.setText(" " + Html.fromHtml(stringdateinscrmembre));
            dv.setText(" " + Html.fromHtml(stringderniereinscrptionmembre));
            textpresentationtxt.setText(Html.fromHtml(stringpresentation));
            textcentredinterettxt.setText(Html.fromHtml(stringcentredinteret));
            textlimitestxt.setText(Html.fromHtml(stringlimites));
            textdisponibilitestxt.setText(Html.fromHtml(stringdisponibilites));

            // meme sexe ?
            if (stringsexemembre.equals("Homme")) {
                textamis.setText(getString(R.string.est_un_ami));
                textennemi.setText(getString(R.string.est_un_indesirable));
                lecontacter.setText(getString(R.string.le_contacter));
            } else {
                textamis.setText(getString(R.string.est_une_amie));
                textennemi.setText(getString(R.string.est_une_indesirable));
                lecontacter.setText(getString(R.string.la_contacter));
            }

            // A value of "1" checks the friend box, disables the other box and tints cadreprofil2
            // with "#" followed by the "ca" value, which must be hex digits for Color.parseColor
            // to accept it.
            if (stringmembreami.equals("1")) {
                //amis
                checkboxamis.setChecked(true);
                checkboxennemi.setChecked(false);
                checkboxennemi.setClickable(false);
                checkboxennemi.setEnabled(false);
                cadreprofil2.setBackgroundColor(Color.parseColor("#" + stringcouleuramis));
            } else {
                checkboxamis.setChecked(false);
            }
            // This check runs after the friend check, so when both values are "1" the undesirable
            // box ends checked, the friend box ends unchecked and both boxes are disabled.
            if (stringmembreennemi.equals("1")) {
                // Enemi
                checkboxennemi.setChecked(true);
                checkboxamis.setChecked(false);
                checkboxamis.setClickable(false);
                checkboxamis.setEnabled(false);

            } else {
                checkboxennemi.setChecked(false);
            }

            if (imagemembre != null) {
                // je rajoute un nombre aléatoire a l adresse pour forcer le téléchargement
                Random random = new Random();
                // nextInt(80) gives 0 to 79, so the URL changes between loads most of the time,
                // but not always.
                int i = random.nextInt(80);

                // J'affiche l'image
                ImageDownloaderTask mImageDownloaderTask = new ImageDownloaderTask(imageprofil);
                mImageDownloaderTask.execute(imagemembre + "?id=" + i);

            }

            // c'est ma propre fiche
            if (membre.equals(pseudo)) {
                textamis.setVisibility(View.GONE);
                textennemi.setVisibility(View.GONE);
                checkboxamis.setVisibility(View.GONE);
                checkboxennemi.setVisibility(View.GONE);
                textsrp.setVisibility(View.GONE);
                blocksortiesrealises.setVisibility(View.GONE);
                lecontacter.setVisibility(View.GONE);
                blockcommentaires.setVisibility(View.GONE);

                // les sorties réalisées par le membre
                ArrayList<ListItem> totalItems7 = getListData(list7, list8, list9);
                // utilise notre adaptateur personnalisé pour agir comme source .
                ListAdapter customAdapter7 = new CustomListAdapterSortiesPrevuesMembre(getContext(), totalItems7);
                messortiesrealisees.setAdapter(customAdapter7);

                textsr.setVisibility(View.VISIBLE);
                blockmessortiesrealises.setVisibility(View.VISIBLE);

            }

            // Applied after the own-sheet branch, so it can only replace the contact label text
            // and hide the comments block again.
            if (okcontact.equals("0")) {

                lecontacter.setText(getContext().getResources().getString(R.string.ce_membre_ne_souhaite_pas_entre_contacte));
                blockcommentaires.setVisibility(View.GONE);
            }

            // Hides the planned-outings section, although its list is still bound just below.
            if (jsuisennemi.equals("1")) {
                textsp.setVisibility(View.GONE);
                blocksortiesprevues.setVisibility(View.GONE);
            }

            // les sorties que j'organise
            // Je mets toutes les sorties a venir dans la liste
            ArrayList<ListItem> totalItems4 = getListData(list1, list2, list3);
            // utilise notre adaptateur personnalisé pour agir comme source .
            ListAdapter customAdapter4 = new CustomListAdapterSortiesPrevuesMembre(getContext(), totalItems4);
            sortiesprevues.setAdapter(customAdapter4);

            // les sorties auxquelles j'ai participées
            ArrayList<ListItem> totalItems6 = getListData(list4, list5, list6);
            // utilise notre adaptateur personnalisé pour agir comme source .
            ListAdapter customAdapter6 = new CustomListAdapterSortiesPrevuesMembre(getContext(), totalItems6);
            sortiesrealiseesenmapresence.setAdapter(customAdapter6);

        }
        // The superclass call comes only after the blocking wait and after the views are filled.
        super.onResume();

    }


    /**
     * Runs the two requests one after the other on a background thread. Results reach onResume
     * through the fields and the flags, not through the return value, because onPostExecute does
     * nothing.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... params) {
            callPHP();
            callPHP4();
            // The returned list is not used anywhere.
            return list4;

        }

        @Override
        protected void onPostExecute(List<String> result) {

        }

    }
}
