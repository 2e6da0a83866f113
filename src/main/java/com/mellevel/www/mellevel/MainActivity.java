/*
 * Main screen. After checking the session it builds a navigation drawer: each item swaps a section
 * fragment into the frame, and the last item logs out. afficherSection creates each fragment and
 * its starting arguments. The members and discussions sections receive values kept in fields,
 * which onMembreChoisi and onDiscussionSaisie update before opening a detail screen, so returning
 * to those sections restores the last selection. onVignette is a static helper, also called from
 * DetailMessageRecu, that shows a member's photo and pseudo in a popup, loading the photo in two
 * background steps.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawer;
    private FloatingActionButtonExpandable fab2;
    // ce que les rubriques membres et discussions gardent entre deux passages
    private String membreselectionnee = "";
    /**
     * The members section starts from "0", "0" and empty values until a member is picked.
     */
    private String Metat = "0";
    private String Metatenligne = "0";
    private String Md = "";
    private String discussionselectionnee = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        UserSessionManager session = new UserSessionManager(getApplicationContext());
        // When checkLogin returns true the activity finishes before any view setup, so drawer and
        // fab2 stay null.
        if (session.checkLogin()) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer);
        // The toggle puts the drawer button on the toolbar. syncState aligns its icon with the
        // drawer's current state. Both accessibility strings reuse app_name.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        fab2 = findViewById(R.id.fab2);
        fab2.setContent(getResources().getString(R.string.nouvellediscussion));

        // les 13 rubriques, puis la déconnexion
        List<String> titres = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.nav_item_activity_titles)));
        titres.add(getResources().getString(R.string.deconnexion));
        ListView sections = findViewById(R.id.sections);
        sections.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, titres));
        // The logout entry is always at titres.size() - 1, one past the resource titles. Every
        // other position goes to afficherSection.
        sections.setOnItemClickListener((parent, view, position, id) -> {
            drawer.closeDrawer(Gravity.LEFT);
            if (position == titres.size() - 1) {
                session.logoutUser();
                finish();
            } else {
                afficherSection(position);
            }
        });

        // lance la vérification en tâche de fond (BootupReceiver programme BackgroundService)
        sendBroadcast(new Intent("abcd").setClass(this, BootupReceiver.class));

        // Only on a first start. After recreation the fragment manager restores the current
        // fragment itself, and replacing it would reset that section.
        if (savedInstanceState == null) afficherSection(0);
    }

    /**
     * The position follows the drawer order. Position 12, and any higher one, falls through to
     * Notifications.
     */
    private void afficherSection(int position) {
        Bundle args = new Bundle();
        Fragment fragment;
        // Sections 0, 1, 3 and 4 always start unfiltered, with empty keys and "0" states. Sections
        // 2 and 5 get the last selection kept in the fields.
        switch (position) {
            case 0:
                fragment = new SortiesPrevuesFragment();
                args.putSerializable("key", "");
                args.putSerializable("etat", "0");
                args.putSerializable("etatc", "0");
                args.putSerializable("etatp", "0");
                break;
            case 1:
                fragment = new IdeesPrevuesFragment();
                args.putSerializable("key2", "");
                args.putSerializable("ietat", "0");
                args.putSerializable("ietatc", "0");
                args.putSerializable("ietatp", "0");
                break;
            case 2:
                fragment = new TousLesMembresFragment();
                args.putSerializable("membreselectionnee", membreselectionnee);
                args.putSerializable("Metat", Metat);
                args.putSerializable("Metatenligne", Metatenligne);
                args.putSerializable("Md", Md);
                break;
            case 3:
                fragment = new TousLesMessagesFragment();
                args.putSerializable("conversationselectionnee", "");
                break;
            case 4:
                fragment = new CercleFragment();
                args.putSerializable("cercleselectionnee", "");
                args.putSerializable("Cetat", "0");
                break;
            case 5:
                fragment = new ToutesLesDiscussionsFragment();
                args.putSerializable("discussionselectionnee", discussionselectionnee);
                break;
            case 6:
                fragment = new TousLesMembresPhotosFragment();
                break;
            case 7:
                fragment = new PhotosSortiesFragment();
                break;
            case 8:
                fragment = new MaFicheFragment();
                break;
            case 9:
                fragment = new MesAlertes();
                break;
            case 10:
                fragment = new VuPar();
                break;
            case 11:
                fragment = new ContactePar();
                break;
            default:
                fragment = new Notifications();
                break;
        }
        // Sections 6 to 12 receive an empty Bundle rather than no arguments.
        fragment.setArguments(args);
        // The new-discussion button shows only with the discussions list, position 5.
        fab2.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        // replace drops the previous section's fragment. Nothing goes on the back stack, so Back
        // leaves the activity instead of returning to an earlier section.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    /**
     * Stores the members list's selection and filters so reopening section 2 restores them. Then
     * it opens DetailMembre with the member's pseudo as extra "1".
     */
    public void onMembreChoisi(String membre, String etat, String etatenligne, String texte) {
        membreselectionnee = membre;
        Metat = etat;
        Metatenligne = etatenligne;
        Md = texte;
        Intent intent = new Intent(this, DetailMembre.class);
        intent.putExtra("1", membre);
        startActivity(intent);
    }

    // cle = "titre/numéro/date" de la discussion
    public void onDiscussionSaisie(String cle) {
        discussionselectionnee = cle;
        Intent intent = new Intent(this, DetailMessageRecu.class);
        // The number is the second slash-separated part: for "Titre/42/date", extra "2" is "42".
        // cle must therefore contain at least one "/".
        intent.putExtra("2", cle.split("/")[1]);
        startActivity(intent);
    }

    // Petite fenêtre sous la vue : la photo du membre et son pseudo
    public static void onVignette(TextView vue, Context ctx, String pseudo) {
        LinearLayout vignette = new LinearLayout(ctx);
        vignette.setOrientation(LinearLayout.VERTICAL);
        vignette.setBackgroundResource(R.drawable.bubble_d);
        // 96 dp converted to pixels: at density 2.0 the photo is a 192 × 192 px square.
        int taille = (int) (96 * ctx.getResources().getDisplayMetrics().density);
        ImageView photo = new ImageView(ctx);
        vignette.addView(photo, new LinearLayout.LayoutParams(taille, taille));
        TextView nom = new TextView(ctx);
        nom.setText(Html.fromHtml(pseudo));
        vignette.addView(nom);
        // Focusable, so Back and key input go to the popup rather than to the screen below.
        PopupWindow popup = new PopupWindow(vignette, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup appears before the photo is known, and the ImageView is filled in later.
        popup.showAsDropDown(vue);

        HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
        // The first task fetches the member's record and returns its "im" field. Its onPostExecute
        // runs on the main thread and starts a second task that downloads that address into the
        // popup's ImageView. Any failure leaves the photo blank while the pseudo still shows.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // URLEncoder uses form encoding, so a space becomes "+". langue is appended
                    // without encoding.
                    String url = "https://www.app-server.example/android5/android_detailmembre.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + URLEncoder.encode(user.get("name"), "UTF-8")
                            + "&motdepasse=" + URLEncoder.encode(user.get("motdepasse"), "UTF-8") + "&ville=" + URLEncoder.encode(user.get("zonechoisie"), "UTF-8")
                            + "&membre=" + URLEncoder.encode(pseudo, "UTF-8") + "&langue=" + ctx.getResources().getString(R.string.langue);
                    return new JSONArray(getHttps.getInternetData(url)).getJSONObject(0).getString("im");
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String image) {
                if (image != null) new ImageDownloaderTask(photo).execute(image);
            }
        }.execute();
    }

    /**
     * A nested class, separate from the top-level Utility, reached as MainActivity.Utility.
     */
    public static class Utility {
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // False when no network is active, and also when one exists but is not yet connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
