/*
 * Shows the user's received messages and conversations in a swipe-to-refresh RecyclerView, loaded
 * from a remote PHP endpoint with the session's pseudo, password and chosen zone. Each load starts
 * an AsyncTask whose network work fills thirteen parallel string lists and then sets a volatile
 * flag. The UI thread polls that flag in 100 ms sleeps until it is set or a limit is reached, then
 * turns the lists into ListItem rows for CustomListAdapterMessagesRv. A left swipe deletes a
 * single message or, after confirmation, a whole conversation, and a menu item runs a cleanup
 * request and reloads the list; these paths share the lists, the flags fin, fin1 and fin2, and the
 * p/p2 selection.
 */
package com.mellevel.www.mellevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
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

public class TousLesMessagesFragment extends Fragment {
    /**
     * Rows currently shown; the swipe handler indexes it by adapter position, so it has to stay in
     * step with what the adapter displays.
     */
    private ArrayList<ListItem> listData;
    private MenuItem menuItemSupp;
    private RecyclerView rv;
    private String pseudo;
    private String motdepasse;
    private String ville;
    private UserSessionManager session;
    private HashMap<String, String> user;
    /**
     * Parallel lists: index i in every list describes the same row, and getListData walks list2's
     * size, so each other list needs at least that many entries.
     */
    private List<String> list2=new ArrayList<String>();
    private List<String> list3=new ArrayList<String>();
    private List<String> list4=new ArrayList<String>();
    private List<String> list5=new ArrayList<String>();
    private List<String> list6=new ArrayList<String>();
    private List<String> list7=new ArrayList<String>();
    private List<String> list8=new ArrayList<String>();
    private List<String> list9=new ArrayList<String>();
    private List<String> list10=new ArrayList<String>();
    private List<String> list11=new ArrayList<String>();
    private List<String> list12=new ArrayList<String>();
    private List<String> list13=new ArrayList<String>();
    private List<String> list21=new ArrayList<String>();
    private String ami;
    private ListView listView;
    private View view;
    /**
     * Handles kept so a timed-out load or cleanup can be cancelled while still running.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;
    private AsyncTask<URL, Integer, List<String>> aysncTask2;
    private CustomListAdapterMessagesRv adaptaterrv;
    /**
     * Values copied from the swiped row (its getDateinscr and getPseudo) that callPHP1 reads from
     * its background thread; an empty p2 selects the single-message endpoint.
     */
    private String p;
    private String p2;
    /**
     * Completion flags written by network threads and polled by the UI thread: fin for callPHP,
     * fin1 for callPHP1, fin2 for callPHP2; volatile makes the write visible to the polling loop.
     */
    volatile boolean fin;
    volatile boolean fin1;
    volatile boolean fin2;
    private String couleuramis;
    private String couleurhomme;
    private String couleurfemme;
    /**
     * Compared with each row's "dc" value to mark the matching row with "1" in list21.
     */
    private String conversationselectionnee="";
    boolean connecte;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String couleurfond;

    public TousLesMessagesFragment() {
        // Required empty public constructor
    }

 @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

     // Inflate the layout for this fragment
     view = inflater.inflate(R.layout.fragment_touslesmessages, container, false);
     setHasOptionsMenu(true);
     // getArguments() is dereferenced directly, so this fragment must be created with an arguments
     // Bundle.
     conversationselectionnee=(String) getArguments().getSerializable("conversationselectionnee");

     // Credentials and zone read here are embedded in every request URL this fragment builds.
     session = new UserSessionManager(getContext());
     user = session.getUserDetails();
     pseudo = user.get("name");
     motdepasse = user.get("motdepasse");
     ville=user.get("zonechoisie");

     couleurhomme = user.get("couleurhomme");
     couleurfemme = user.get("couleurfemme");
     couleuramis = user.get("couleuramis");

     // Cleared before starting the task so the poll below waits for this load's response.
     fin = false;

     aysncTask = new Connection();
     aysncTask.execute();

     int cpt=0;

     // Polls at most 100 times with 100 ms sleeps, about ten seconds, while fin is set from the
     // network callback thread.
     while (fin == false && cpt < 100) {
         SystemClock.sleep(100);
         cpt++;
     }

     //timeout
     if (cpt == 100) {
         // cpt is 100 whenever the loop runs out, including when fin became true during the final
         // sleep, so that case is also treated as a timeout.
         SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
         if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {aysncTask.cancel(true);}
     } else {

         //liste
         listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list21);

         // The adapter is built only after the lists are complete, so it never sees a half-filled
         // response.
         adaptaterrv = new CustomListAdapterMessagesRv(getContext(), listData);

         rv = (RecyclerView) view.findViewById(R.id.listView);
         rv.setLayoutManager(new LinearLayoutManager(getContext()));
         //swipe to delete
         ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
         // The callback allows only left swipes and no dragging; see itemTouchCallBack.
         itemTouchHelper.attachToRecyclerView(rv);

         rv.setAdapter(adaptaterrv);

     }

     mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
     // Pull-to-refresh repeats the initial load with a shorter limit of 50 polls, about five
     // seconds.
     mSwipeRefreshLayout.setOnRefreshListener(
             new SwipeRefreshLayout.OnRefreshListener() {
                 @Override
                 public void onRefresh() {

                     fin = false;

                     aysncTask = new Connection();
                     aysncTask.execute();

                     int cpt = 0;

                     while (fin == false && cpt < 50) {

                         SystemClock.sleep(100);
                         cpt++;
                     }

                     if (cpt == 50) {

                         SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                         if (aysncTask.getStatus() == AsyncTask.Status.RUNNING) {
                             aysncTask.cancel(true);
                         }

                     } else {

                         listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9, list10, list11, list12, list13, list21);
                         adaptaterrv = new CustomListAdapterMessagesRv(getContext(), listData);

                         rv = (RecyclerView) view.findViewById(R.id.listView);
                         rv.setLayoutManager(new LinearLayoutManager(getContext()));
                         //swipe to delete
                         ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
                         itemTouchHelper.attachToRecyclerView(rv);

                         rv.setAdapter(adaptaterrv);
                     }
                     // The spinner is stopped on both the success and the timeout branch.
                     mSwipeRefreshLayout.setRefreshing(false);
                 }
             }
     );

     return view;
 }

 private void callPHP(){

        // User-supplied values go through Uri.encode; the language value comes from the app's
        // string resources.
        String url = "https://www.api-server.example/android5/android_messagesrecus.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(pseudo) + "&motdepasse="+Uri.encode(motdepasse)+"&ville="+Uri.encode(ville)+"&langue=" + getContext().getResources().getString(R.string.langue);

     OkHttpClient client = new OkHttpClient();
     Request request = getHttps.formRequest(url);

     // enqueue returns at once and the callback runs on OkHttp's thread, so Connection finishes
     // before data arrives; fin is the only completion signal.
     client.newCall(request).enqueue(new Callback() {
         @Override
         public void onResponse(Response response) throws IOException {
             if (response.isSuccessful()) {

                 // The body is a bare JSON array; wrapping it under the key "Tableau" lets it be
                 // parsed as a JSONObject and read back with getJSONArray.
                 String maString = "{\"Tableau\":"+response.body().string()+"}";
                 try {
                     JSONObject data = new JSONObject(maString);
                     JSONArray Data = data.getJSONArray("Tableau");
                     list2 = new ArrayList<String>();

                     // Each array element adds one entry at the same index to every list; the
                     // three colour lists repeat the session colours for each row.
                     for (int i = 0; i < Data.length(); i++) {
                         JSONObject c = Data.getJSONObject(i);
                         String id = c.getString("i");
                         String title = c.getString("t");
                         String date = c.getString("d");
                         String dateo = c.getString("pm");
                         String dateinscr = c.getString("sm");
                         String ventes = c.getString("ml");
                         String dc = c.getString("dc");
                         String al = c.getString("al");
                         // ami is a field, so after the loop it holds the last element's "a"
                         // value.
                         ami = c.getString("a");

                         list2.add(i, id);
                         list3.add(i, title);
                         list4.add(i, date);
                         list5.add(i, dateo);
                         list6.add(i, dateinscr);
                         list7.add(i, ventes);
                         list8.add(i, couleurfemme);
                         list9.add(i, couleurhomme);
                         list10.add(i, couleuramis);
                         list11.add(i, ami);
                         list12.add(i, dc);
                         list13.add(i, al);

                         // Example: with conversationselectionnee "42", a row whose "dc" is "42"
                         // gets "1" in list21 and every other row gets "0".
                         if (dc.equals(conversationselectionnee)) {
                             list21.add(i, "1");
                         } else {
                             list21.add(i, "0");
                         }
                     }
                     // Set only after every row is added; on a JSONException, an unsuccessful
                     // response or a failure fin stays false and the caller's poll ends in its
                     // timeout branch.
                     fin = true;
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         }

         // Nothing is signalled here, so a network failure shows up to the caller as a timeout.
         @Override
         public void onFailure(Request request, IOException e) {
         }
     });

    }

    /**
     * Runs synchronously on Connection1's background thread, so fin1 is set on that thread before
     * the task ends.
     */
    private void callPHP1(){

        try {
            String url;

            // An empty p2 sends a single-message delete, otherwise the whole-conversation delete;
            // both pass p as the date parameter.
            if (p2.length()<1) {
                url = "https://www.api-server.example/android/android_suppmessagerecu.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville) + "&date=" + p;
            }else{
                url = "https://www.api-server.example/android/android_suppconversation.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville) + "&date=" + p;

            }

            String result = getHttps.getInternetData(url);
            // fin1 is set only when the reply parses as a JSON array; any exception is logged and
            // leaves fin1 false, so the swipe handler times out and keeps the row.
            JSONArray Data = new JSONArray(result);

            fin1=true;

        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }

    }

    /**
     * Same parsing as callPHP but against the cleanup endpoint; completion is signalled through
     * fin2.
     */
    private void callPHP2(){
        String url = "https://www.api-server.example/android4/android_menagemessagesrecus.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(pseudo) + "&motdepasse=" + Uri.encode(motdepasse) + "&ville=" + Uri.encode(ville) + "&langue=" + getContext().getResources().getString(R.string.langue);

        OkHttpClient client = new OkHttpClient();
        Request request = getHttps.formRequest(url);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {

                    // Same wrapping trick as callPHP, so the bare array can be read back under
                    // "Tableau".
                    String maString = "{\"Tableau\":"+response.body().string()+"}";
                    try {
                        JSONObject data = new JSONObject(maString);
                        JSONArray Data = data.getJSONArray("Tableau");
                        list2= new ArrayList<String>();

                        for(int i = 0; i<Data.length(); i++){
                            JSONObject c = Data.getJSONObject(i);
                            String id=c.getString("i");
                            String title=c.getString("t");
                            String date=c.getString("d");
                            String dateo=c.getString("pm");
                            String dateinscr=c.getString("sm");
                            String ventes = c.getString("ml");
                            String dc = c.getString("dc");
                            String al = c.getString("al");
                            ami=c.getString("a");

                            list2.add(i,id);
                            list3.add(i,title);
                            list4.add(i,date);
                            list5.add(i,dateo);
                            list6.add(i,dateinscr);
                            list7.add(i,ventes);
                            list8.add(i,couleurfemme);
                            list9.add(i,couleurhomme);
                            list10.add(i,couleuramis);
                            list11.add(i,ami);
                            list12.add(i,dc);
                            list13.add(i,al);

                            if (dc.equals(conversationselectionnee)) {
                                list21.add(i, "1");
                            } else {
                                list21.add(i, "0");
                            }
                        }
                        // fin2 is set only after the loop, so the menu handler never builds rows
                        // from a partly parsed reply.
                        fin2=true;
                    }catch (JSONException e){e.printStackTrace();}}}
            @Override
            public void onFailure(Request request, IOException e) {}});}


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.menu_main_n, menu);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getContext().getResources().getStringArray(R.array.nav_item_activity_titles)[3]);

        //menu :
        menuItemSupp = menu.findItem(R.id.supp);
        // Returning false at the end leaves the click unconsumed for the normal menu handling.
        menuItemSupp.setOnMenuItemClickListener(item -> {
            final android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(getContext());
            alertBox.setTitle(getContext().getResources().getString(R.string.effacement_des_alertes));
            alertBox.setIcon(R.drawable.ic_warning_black_24dp);
            alertBox.setMessage(getContext().getResources().getString(R.string.vous_confirmez));

            alertBox.setPositiveButton(android.R.string.yes, (dial, which) -> {

                // Same reset-start-poll pattern as the load, limited to 50 polls of 100 ms.
                fin2=false;

                aysncTask2= new Connection2();
                aysncTask2.execute();

                int cpt=0;

                while (fin2==false && cpt<50) {

                    SystemClock.sleep(100);
                    cpt++;
                }

                if (cpt==50){

                    SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
                    if(aysncTask2.getStatus()== AsyncTask.Status.RUNNING){aysncTask2.cancel(true);}

                }else{

                    //liste
                    listData = getListData(list2, list3, list4, list5, list6, list7, list8, list9,list10,list11, list12,list13, list21);
                    adaptaterrv = new CustomListAdapterMessagesRv(getContext(), listData);

                    // No new ItemTouchHelper is attached here; swiping keeps working only if an
                    // earlier load attached one to this same RecyclerView.
                    rv = (RecyclerView) view.findViewById(R.id.listView);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rv.setAdapter(adaptaterrv);
                }


            });

            alertBox.setNegativeButton(android.R.string.no, null);

            alertBox.show();

            return false;
        });

    }


    /**
     * Builds one ListItem per index of list2, so an empty list2 gives an empty list and any
     * shorter parallel list throws IndexOutOfBoundsException. list5 ("pm") becomes Pseudo and
     * list12 ("dc") becomes Dateinscr, which onSwiped reads back as p2 and p.
     */
    private ArrayList<ListItem> getListData(List<String> list2, List<String> list3, List<String> list4, List<String> list5, List<String> list6, List<String> list7, List<String> list8, List<String> list9, List<String> list10, List<String> list11, List<String> list12, List<String> list13, List<String> list21) {
        ArrayList<ListItem> listItems = new ArrayList<>();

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
            listItem.setDateinscr(list12.get(i));
            listItem.setVal8(list13.get(i));
            listItem.setVa21(list21.get(i));

            listItems.add(listItem);

        }

        return listItems;

    }



    @Override
    public void onAttach(Activity activity) {super.onAttach(activity);}


    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * doInBackground only starts the asynchronous request; readiness comes through fin, not
     * through the returned list.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... params) {

            callPHP();

            return list4;
        }

        @Override
        protected void onPostExecute(List<String> urls) {


        }

    }

    /**
     * callPHP1 blocks inside doInBackground, so fin1 is set on this task's thread.
     */
    private class Connection1 extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... params) {

            callPHP1();

            return list4;
        }

        @Override
        protected void onPostExecute(List<String> urls) {


        }

    }


    /**
     * Like Connection, it only starts callPHP2's enqueued request; readiness comes through fin2.
     */
    private class Connection2 extends AsyncTask<URL, Integer, List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... params) {

            callPHP2();

            return list4;
        }

        @Override
        protected void onPostExecute(List<String> urls) {


        }

    }

    /**
     * mSwipeRefreshLayout is assigned in onCreateView, which runs before onResume. The colours are
     * re-read from the same user map and apply to rows built by later loads.
     */
    @Override
    public void onResume() {
        couleurfond = (user.get("couleurfond"));
        Drawable background = ResizeFond.resize(getActivity(),couleurfond,getResources());
        mSwipeRefreshLayout.setBackground(background);

        couleurhomme=user.get("couleurhomme");
        couleurfemme=user.get("couleurfemme");
        couleuramis=user.get("couleuramis");
        super.onResume();
    }

    /**
     * Drag directions 0 and swipe direction LEFT: rows can be swiped left but not reordered.
     */
    ItemTouchHelper.SimpleCallback itemTouchCallBack = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false keeps the row in place, since moving rows is not supported.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder,  int direction) {

            // p and p2 are copied into fields before the task starts because callPHP1 reads them
            // from its background thread.
            int x = viewHolder.getAdapterPosition();
            p = listData.get(x).getDateinscr();
            p2 = listData.get(x).getPseudo();

            // An empty pseudo value means a single message, deleted at once without asking;
            // otherwise the whole conversation is removed only after confirmation.
            if (p2.length()<1) {

                fin1 = false;

                AsyncTask<URL, Integer, List<String>> aysncTask1 = new Connection1();
                aysncTask1.execute();

                int cpt = 0;

                while (fin1 == false && cpt < 50) {
                    SystemClock.sleep(100);
                    cpt++;
                }

                // On timeout the row stays in listData and only the toast is shown.
                if (cpt == 50) {
                    SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                } else {

                    // The position is read again at removal time, then the adapter is told to
                    // redraw all rows.
                    listData.remove(viewHolder.getAdapterPosition());
                    adaptaterrv.notifyDataSetChanged();

                }
            }else{

                android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(getContext());
                alertBox.setTitle(getContext().getResources().getString(R.string.suppression_conversation));
                alertBox.setIcon(R.drawable.ic_warning_black_24dp);
                alertBox.setMessage(getContext().getResources().getString(R.string.vous_confirmez_la_suppression));

                // Confirming runs the same delete-and-poll sequence as the single-message branch,
                // with the same 50-poll limit.
                alertBox.setPositiveButton(android.R.string.yes, (dialog, which) -> {

                    fin1 = false;

                    AsyncTask<URL, Integer, List<String>> aysncTask1 = new Connection1();
                    aysncTask1.execute();

                    int cpt = 0;

                    while (fin1 == false && cpt < 50) {
                        SystemClock.sleep(100);
                        cpt++;
                    }

                    if (cpt == 50) {
                        SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
                    } else {

                        // Removal happens only after callPHP1 set fin1, that is, after the server
                        // reply parsed as a JSON array.
                        listData.remove(viewHolder.getAdapterPosition());
                        adaptaterrv.notifyDataSetChanged();

                    }
                });
                alertBox.setNegativeButton(android.R.string.no, null);
                alertBox.show();
            }
        }

    };

}
