/*
 * Loads a list of outing ideas from a server and shows it in a RecyclerView that supports
 * filtering, paging and pull-to-refresh. onCreateView starts Connection, whose callPHP enqueues an
 * OkHttp request; the callback fills the parallel string lists and sets fin, while the UI thread
 * sleeps in 100 ms steps until fin is set or 100 steps pass. On success getListData turns the
 * lists into ListItem rows for CustomListAdapterIdeeRv. The load-more listener fetches page suite
 * through Connection2/callPHP2 and appends it with getListDataadd. The three menu toggles rewrite
 * etat, etatp and etatc and refilter with their concatenation.
 */
package com.mellevel.www.mellevel;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeesPrevuesFragment extends Fragment{

	/**
	 * Filled from a LinearLayoutManager that has no RecyclerView attached yet, so
	 * findFirstCompletelyVisibleItemPosition finds no children and returns
	 * RecyclerView.NO_POSITION (-1).
	 */
	private int mPosition = -1;
	ArrayList<ListItem> listData;
	ArrayList<ListItem> listItems;
	/**
	 * Compared with each row's "num" value during parsing; the matching row gets "1" in values21
	 * and every other row gets "0".
	 */
	String ideeselectionnee="";
	private AsyncTask<URL, Integer, List<String>> aysncTask;
	private AsyncTask<URL, Integer, List<String>> aysncTask2;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Written from OkHttp callback threads and polled by the UI thread: fin for the first load,
	 * fin2 for each extra page.
	 */
	private Boolean fin,fin2;
	private UserSessionManager session;
	private HashMap<String, String> user;	
	private String pseudo,motdepasse,ville;
	private RecyclerView rv;
	/**
	 * Counts the 100 ms sleeps of each wait loop; a value of 100 means the wait timed out.
	 * onCreateOptionsMenu also reads passage to decide whether to attach the filter listeners.
	 */
	private int passage,passage2;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CustomListAdapterIdeeRv adaptaterrv;
	private MenuItem  menuItemFiltrefiltre,menuItemFiltrepassees,menuItemFitreCinquantekm;
	/**
	 * Each flag is "0" or "1", and the adapter filter receives them as one three-character key in
	 * the order etat, etatp, etatc, e.g. "010" when only etatp is on.
	 */
	private String etat="0",etatp="0",etatc="0",couleurhomme,couleurfemme,couleuramis;
	/**
	 * These lists are parallel: index i in each list holds one field of the same row. getListData
	 * reads them all at the same index.
	 */
	private List<String> urls = new ArrayList<>();
	private List<String> reporterNames = new ArrayList<>();
	private List<String> dates = new ArrayList<>();
	private List<String> pseudos = new ArrayList<>();
	private List<String> values1 = new ArrayList<>();
	private List<String> values2 = new ArrayList<>();
	private List<String> couleursFemme = new ArrayList<>();
	private List<String> couleursHomme = new ArrayList<>();
	private List<String> couleursAmis = new ArrayList<>();
	private List<String> datesOrigine = new ArrayList<>();
	private List<String> nouvSorties = new ArrayList<>();
	private List<String> numSorties = new ArrayList<>();
	private List<String> values7 = new ArrayList<>();
	private List<String> values8 = new ArrayList<>();
	private List<String> values9 = new ArrayList<>();
	private List<String> values21 = new ArrayList<>();
	private View view;

	/**
	 * Same layout as the lists above, but filled by callPHP2 with the next page that
	 * getListDataadd appends.
	 */
	private List<String> urlsSuite = new ArrayList<>();
	private List<String> reporterNamesSuite = new ArrayList<>();
	private List<String> datesSuite = new ArrayList<>();
	private List<String> pseudosSuite = new ArrayList<>();
	private List<String> values1Suite = new ArrayList<>();
	private List<String> values2Suite = new ArrayList<>();
	private List<String> couleursFemmeSuite = new ArrayList<>();
	private List<String> couleursHommeSuite = new ArrayList<>();
	private List<String> couleursAmisSuite = new ArrayList<>();
	private List<String> datesOrigineSuite = new ArrayList<>();
	private List<String> nouvSortiesSuite = new ArrayList<>();
	private List<String> numSortiesSuite = new ArrayList<>();
	private List<String> values7Suite = new ArrayList<>();
	private List<String> values8Suite = new ArrayList<>();
	private List<String> values9Suite = new ArrayList<>();
	private List<String> values21Suite = new ArrayList<>();
	/**
	 * Page number sent as the "s" parameter. It starts at 1, goes up once for each page that is
	 * appended, and is reset to 1 after a successful refresh.
	 */
	int suite=1;
	/**
	 * Set by callPHP2 when a row carries the end marker. While it is true no further page is
	 * appended.
	 */
	Boolean plusDeDonnees=false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ideessorties, container, false);
		setHasOptionsMenu(true);

		// These argument values may be absent; onCreateOptionsMenu replaces null flags with "0".
		ideeselectionnee = (String) getArguments().getSerializable("key2");
		etat = (String) getArguments().getSerializable("ietat");
		etatc= (String) getArguments().getSerializable("ietatc");
		etatp= (String) getArguments().getSerializable("ietatp");

		mLayoutManager = new LinearLayoutManager(getContext());
		mPosition=mLayoutManager.findFirstCompletelyVisibleItemPosition();

		session = new UserSessionManager(getContext());
		user = session.getUserDetails();
		pseudo = user.get("name");
		motdepasse = user.get("motdepasse");
		ville = user.get("zonechoisie");
		couleurhomme= user.get("couleurhomme");
		couleurfemme= user.get("couleurfemme");
		couleuramis= user.get("couleuramis");
		mSwipeRefreshLayout =  view.findViewById(R.id.activity_main_swipe_refresh_layoutidee);
		rv= view.findViewById(R.id.listView);
		fin=false;
		// doInBackground only enqueues the HTTP call and returns, so the task ends long before the
		// data arrives. Completion is signalled by fin instead.
		aysncTask = new Connection().execute();
		// wait up to 10 seconds for the data to arrive
		passage=0;
		// Exits early as soon as the callback sets fin, e.g. if the reply lands during the 23rd
		// sleep, passage is 23. This blocks the UI thread while it waits.
		while(!fin && passage<100){
			SystemClock.sleep(100);
			passage=passage+1;
		}
		// Reached only when fin was still false after the 100th check, even if the reply came
		// during that final sleep. No adapter is created in this case, and the menu listeners are
		// not attached.
		if(passage==100) {
			SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
			if(aysncTask.getStatus() == AsyncTask.Status.RUNNING){
				// Only a task that is still RUNNING is cancelled.
				aysncTask.cancel(true);
			}
		}
		else{
			// Builds fresh rows from the lists filled by callPHP.
			listData = getListData(urls,reporterNames,dates,pseudos,values1,values2, couleursFemme,couleursHomme,couleursAmis,datesOrigine,nouvSorties,numSorties,values7,values8,values9,values21);

			rv.setLayoutManager(mLayoutManager);
			adaptaterrv = new CustomListAdapterIdeeRv(rv,getContext(), listData);
			// The saved filter key is applied before the adapter is attached, so the first display
			// already reflects the restored toggles.
			adaptaterrv.getFilter().filter(etat+etatp+etatc);
			rv.setAdapter(adaptaterrv);
			plusDeDonnees=false;
			// Stops paging once the backing list holds more than 10000 items.
			adaptaterrv.setOnLoadMoreListener(() -> {
				if(listData.size()<=10000){
					//add null , so the adaptater will check view_type and show progress bar at bottom
					listData.add(null);
					adaptaterrv.notifyItemInserted(listData.size() - 1);

					//   remove progress item

					listData.remove(listData.size() - 1);
					// After the removal the size equals the index the null occupied, e.g. with 20
					// rows the placeholder sat at index 20 and the size is back to 20.
					adaptaterrv.notifyItemRemoved(listData.size());
					// Extra pages are requested only after the first load has completed.
					if(fin) {
						fin2=false;
						// callPHP2 sends the current value of suite, so the page asked for is the
						// one after the pages already appended.
						aysncTask2 = new Connection2().execute();
						passage2 = 0;
						// fin2 is set only while processing the last element of the reply, so an
						// empty array or a parse error leaves it false and the loop runs all 100
						// steps.
						while (!fin2 && passage2 < 100) {
							SystemClock.sleep(100);
							passage2 = passage2 + 1;
						}
						if(passage2==100){
							SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
							if(aysncTask2.getStatus() == AsyncTask.Status.RUNNING){
								aysncTask2.cancel(true);
							}
						}
						else {
							// plusDeDonnees is set while that same page is parsed, so the page
							// that contains the end marker is not appended either, including its
							// other rows.
							if(!plusDeDonnees) {
								suite++;
								// getListDataadd appends to listItems, which is the list
								// getListData returned, and returns that same list.
								listData = getListDataadd(urlsSuite, reporterNamesSuite, datesSuite, pseudosSuite, values1Suite, values2Suite, couleursFemmeSuite, couleursHommeSuite, couleursAmisSuite, datesOrigineSuite, nouvSortiesSuite, numSortiesSuite, values7Suite, values8Suite, values9Suite, values21Suite);
							}
						}
						// Reapplies the current key so the new rows go through the same filter.
						adaptaterrv.getFilter().filter(etat+etatp+etatc);
					adaptaterrv.setLoaded();}}
			});

		}

		// Creates a new layout manager. The refresh listener below uses this instance when it
		// reattaches the RecyclerView.
		mLayoutManager = new LinearLayoutManager(getContext());
		mPosition=mLayoutManager.findFirstCompletelyVisibleItemPosition();

		mSwipeRefreshLayout =  view.findViewById(R.id.activity_main_swipe_refresh_layoutidee);
		rv= view.findViewById(R.id.listView);
		// A refresh repeats the whole first load on the UI thread and replaces the adapter and its
		// load-more listener.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			// this method is called when swipe refresh is pulled down
			//necessaire field to finish dowload the data
			fin=false;

			aysncTask = new Connection().execute();
			passage=0;
			while(!fin && passage<100){
				SystemClock.sleep(100);
				passage=passage+1;
			}
			if(passage==100) {
				SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
				if(aysncTask.getStatus() == AsyncTask.Status.RUNNING){
					aysncTask.cancel(true);
				}
			}
			else{
				listData = getListData(urls,reporterNames,dates,pseudos,values1,values2, couleursFemme,couleursHomme,couleursAmis,datesOrigine,nouvSorties,numSorties,values7,values8,values9,values21);

				rv.setLayoutManager(mLayoutManager);
				adaptaterrv = new CustomListAdapterIdeeRv(rv,  getContext(), listData);
				adaptaterrv.getFilter().filter(etat+etatp+etatc);
				rv.setAdapter(adaptaterrv);
				// Clears the end-of-data flag so a refreshed list can page again.
				plusDeDonnees=false;
				adaptaterrv.setOnLoadMoreListener(() -> {
					if(listData.size()<=10000){
						//add null , so the adaptater will check view_type and show progress bar at bottom
						listData.add(null);
						adaptaterrv.notifyItemInserted(listData.size() - 1);

						//   remove progress item
						listData.remove(listData.size() - 1);
						adaptaterrv.notifyItemRemoved(listData.size());
						fin2=false;
						aysncTask2 = new Connection2().execute();
						passage2 = 0;
						while (!fin2 && passage2 < 100) {
							SystemClock.sleep(100);
							passage2 = passage2 + 1;
						}
						if(passage2==100){
							SuperToast.SuperToastSB(getContext(), getContext().getResources().getString(R.string.das));
							if(aysncTask2.getStatus() == AsyncTask.Status.RUNNING){
								aysncTask2.cancel(true);
							}
						}
						else {
							if(!plusDeDonnees) {
								suite++;
								listData = getListDataadd(urlsSuite, reporterNamesSuite, datesSuite, pseudosSuite, values1Suite, values2Suite, couleursFemmeSuite, couleursHommeSuite, couleursAmisSuite, datesOrigineSuite, nouvSortiesSuite, numSortiesSuite, values7Suite, values8Suite, values9Suite, values21Suite);
							}
						}
						adaptaterrv.getFilter().filter(etat+etatp+etatc);
						adaptaterrv.setLoaded();}
				});
				// Paging restarts from page 1 only when the refresh succeeded; after a timeout,
				// suite keeps its old value.
				suite=1;
			}

			// The spinner is stopped on both the timeout and the success path.
			mSwipeRefreshLayout.setRefreshing(false);
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.menu_main_s2, menu);
		menuItemFiltrefiltre = menu.findItem(R.id.filtre1);
		menuItemFiltrepassees = menu.findItem(R.id.passees);
		menuItemFitreCinquantekm = menu.findItem(R.id.cinqantekm);

		// Null flags come from missing fragment arguments and are treated as off.
		if(etat==null) {etat="0";}
		if(etatc==null){etatc="0";}
		if(etatp==null){etatp="0";}
		// Titles are set in the order etatp, etatc, etat, and later ones win: with etatp "1" and
		// etat "1" the bar shows the idee_suivie title.
		if(etatp.equals("1") ) {
			menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_ff);
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_passe));}
		else{			menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_rew);
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_sortie));}
		// The 50 km toggle and the star filter hide each other, so at most one of them is offered
		// while the other is on.
		if(etatc.equals("1") ) {
			menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmj);
			menuItemFiltrefiltre.setVisible(false);
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.cinquante_km));}
		else{			menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmg);
			menuItemFiltrefiltre.setVisible(true);}

		if(etat.equals("1") ) {
			menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
			menuItemFitreCinquantekm.setVisible(false);
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_suivie));}
		else{			menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
			menuItemFitreCinquantekm.setVisible(true);}

		// Listeners are attached only if the last load did not time out, because they call
		// adaptaterrv, which exists only after a successful load.
		if(passage!=100) {
			menuItemFiltrefiltre.setOnMenuItemClickListener(item -> {
				// Each click flips etat between "0" and "1" and updates the icon, the title and
				// the visibility of the 50 km item to match.
				if (etat.equals("0")) {
					menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_on);
					menuItemFitreCinquantekm.setVisible(false);
					((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_suivie));
					etat = "1";
				} else {
					menuItemFiltrefiltre.setIcon(android.R.drawable.btn_star_big_off);
					menuItemFitreCinquantekm.setVisible(true);
					((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_sortie));
					etat = "0";
				}
				adaptaterrv.getFilter().filter(etat.concat(etatp).concat(etatc));
				// Returning false lets the click continue through the normal menu handling.
				return false;
			});

			menuItemFiltrepassees.setOnMenuItemClickListener(item -> {

				if (etatp.equals("0")) {
					menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_ff);
					((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_passe));
					etatp = "1";
				} else {
					menuItemFiltrepassees.setIcon(android.R.drawable.ic_media_rew);
					((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_sortie));
					etatp = "0";
				}
				adaptaterrv.getFilter().filter(etat.concat(etatp).concat(etatc));
				return false;
			});
			menuItemFitreCinquantekm.setOnMenuItemClickListener(item -> {
				if (etatc.equals("0")) {
					menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmj);
					menuItemFiltrefiltre.setVisible(false);
					((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.cinquante_km));
					etatc = "1";
				} else {
					menuItemFitreCinquantekm.setIcon(R.drawable.ic_50kmg);
					menuItemFiltrefiltre.setVisible(true);
					// When the 50 km filter is turned off, the title goes back to the one that
					// matches the past-ideas flag.
					if (etatp.equals("0")) {
						((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_sortie));
					} else {
						((MainActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.idee_passe));
					}
					etatc = "0";
				}
				adaptaterrv.getFilter().filter(etat.concat(etatp).concat(etatc));
				return false;
			});
		}
	}


	/**
	 * Creates a new row list whose length is urls.size(). Every other list must hold at least that
	 * many entries, or get(i) throws IndexOutOfBoundsException.
	 */
	private ArrayList<ListItem> getListData(List<String> urls, List<String> reporterNames, List<String> Dates, List<String> Values, List<String> Values1, List<String> Values2, List<String> cou1, List<String> cou2, List<String> cou3,
											List<String> Datesorigine, List<String> Nouvsorties, List<String> Numsorties, List<String> Values7, List<String> Values8, List<String> Values9, List<String> values21) {
		listItems = new ArrayList<>();
		for (int i = 0; i < urls.size(); i++) {
			ListItem listItem = new ListItem();
			listItem.setUrl(urls.get(i));
			listItem.setReporterName(reporterNames.get(i));
			listItem.setDate(Dates.get(i));
			listItem.setPseudo(Values.get(i));
			listItem.set1(Values1.get(i));
			listItem.set2(Values2.get(i));
			listItem.setcouleurfemme(cou1.get(i));
			listItem.setcouleurhomme(cou2.get(i));
			listItem.setcouleuramis(cou3.get(i));
			listItem.setDateorigine(Datesorigine.get(i));
			listItem.setNouvsortie(Nouvsorties.get(i));
			listItem.setNumsortie(Numsorties.get(i));
			listItem.setVal7(Values7.get(i));
			listItem.setVal8(Values8.get(i));
			listItem.setVal9(Values9.get(i));
			listItem.setVa21(values21.get(i));
			listItems.add(listItem);
		}
		return listItems;
	}

	/**
	 * Appends to listItems instead of creating a list, so getListData must have run first;
	 * otherwise listItems is null.
	 */
	private ArrayList<ListItem> getListDataadd(List<String> urls, List<String> reporterNames, List<String> Dates, List<String> Values, List<String> Values1, List<String> Values2, List<String> cou1, List<String> cou2, List<String> cou3,
											   List<String> Datesorigine, List<String> Nouvsorties, List<String> Numsorties, List<String> Values7, List<String> Values8, List<String> Values9, List<String> values21) {

		for (int i = 0; i < urls.size(); i++) {
			ListItem listItem = new ListItem();
			listItem.setUrl(urls.get(i));
			listItem.setReporterName(reporterNames.get(i));
			listItem.setDate(Dates.get(i));
			listItem.setPseudo(Values.get(i));
			listItem.set1(Values1.get(i));
			listItem.set2(Values2.get(i));
			listItem.setcouleurfemme(cou1.get(i));
			listItem.setcouleurhomme(cou2.get(i));
			listItem.setcouleuramis(cou3.get(i));
			listItem.setDateorigine(Datesorigine.get(i));
			listItem.setNouvsortie(Nouvsorties.get(i));
			listItem.setNumsortie(Numsorties.get(i));
			listItem.setVal7(Values7.get(i));
			listItem.setVal8(Values8.get(i));
			listItem.setVal9(Values9.get(i));
			listItem.setVa21(values21.get(i));
			listItems.add(listItem);
		}
		return listItems;
	}

	/**
	 * The task exists only to run callPHP off the UI thread; its result and onPostExecute do
	 * nothing.
	 */
	private class Connection extends AsyncTask<URL, Integer,List<String>> {

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected List<String> doInBackground(URL... urlss) {


			// Returns as soon as the request is enqueued, before any reply.
			callPHP();
			return dates;
		}


		@Override
		protected void onPostExecute(List<String> results) {

		}
	}

	private class Connection2 extends AsyncTask<URL, Integer,List<String>> {

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected List<String> doInBackground(URL... urlss) {


			callPHP2();
			return dates;
		}


		@Override
		protected void onPostExecute(List<String> results) {

		}
	}

	private void callPHP(){

		// The user values are URL-encoded so spaces or '&' in them cannot break the query; the
		// language code comes from string resources.
		String lien="https://www.outings.example/android11/android_ideesprevues.php?"+"codesecurite=YOUR_SECURITY_CODE"+"&pseudo="+Uri.encode(pseudo)+"&motdepasse="+Uri.encode(motdepasse)+"&ville="+Uri.encode(ville)+"&langue="+getContext().getResources().getString(R.string.langue);

		OkHttpClient okHttpClient = new OkHttpClient();
		com.squareup.okhttp.Request request= getHttps.formRequest(lien);
		// The callback runs on an OkHttp worker thread, and the fields it writes are read by the
		// UI-thread wait loop.
		okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(com.squareup.okhttp.Request request, IOException e) {
			}
			@Override
			public void onResponse(com.squareup.okhttp.Response response) throws IOException {

				// A non-2xx reply also leaves fin false, with the same timeout.
				if (response.isSuccessful()) {

					String response1 = response.body().string();
					// Wraps the reply so a top-level JSON array can be read through JSONObject,
					// e.g. [{...}] becomes {"Tableau":[{...}]}.
					response1="{\"Tableau\":"+response1+"}";
					JSONArray jArray = null;
					try {
						jArray = new JSONObject(response1).getJSONArray("Tableau");
						// Only urls is replaced before parsing; the other lists keep their earlier
						// entries, and add(i, ...) inserts the new ones ahead of them.
						urls = new ArrayList<>();
						String urlimage="";
						for (int i= 0; i<jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);


							urlimage = jObject.getString("im");
							String nom = jObject.getString("t");
							String date = jObject.getString("d");
							String pseudo = jObject.getString("po");
							String val1 = jObject.getString("so");
							String val2 = jObject.getString("i");
							// The three colours come from the session values, not from the reply,
							// and are copied into every row.
							String cfem = couleurfemme;
							String chomm = couleurhomme;
							String camis = couleuramis;
							String datesortieorigine = jObject.getString("do");
							String nouvsortie = jObject.getString("ns");
							String numsortie = jObject.getString("num");
							String Type = jObject.getString("pa");
							String cinq = jObject.getString("cinq");

							urls.add(i, urlimage);
							reporterNames.add(i, nom);
							dates.add(i, date);
							pseudos.add(i, pseudo);
							values1.add(i, val1);
							values2.add(i, val2);
							couleursFemme.add(i, cfem);
							couleursHomme.add(i, chomm);
							couleursAmis.add(i, camis);
							datesOrigine.add(i,datesortieorigine);
							nouvSorties.add(i,nouvsortie);
							numSorties.add(i,numsortie);
							values7.add(i,Type);
							values8.add(i, cinq);
							String datefinsortie = jObject.getString("aa");
							values9.add(i, datefinsortie);
							if(!numsortie.equals(ideeselectionnee)){
								values21.add(i, "0");
							}
							else{
								values21.add(i, "1");
							}
						}
						// Set only after every element has parsed; an empty array still sets fin,
						// because the loop simply does not run.
						fin=true;


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void callPHP2(){

		// Same query as callPHP plus the page number s.
		String lien="https://www.outings.example/android/android_ideesprevuessuite.php?"+"codesecurite=YOUR_SECURITY_CODE"+"&pseudo="+Uri.encode(pseudo)+"&motdepasse="+Uri.encode(motdepasse)+"&ville="+Uri.encode(ville)+"&langue="+getContext().getResources().getString(R.string.langue)+"&s="+suite;

		OkHttpClient okHttpClient = new OkHttpClient();
		com.squareup.okhttp.Request request= getHttps.formRequest(lien);
		okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(com.squareup.okhttp.Request request, IOException e) {
			}
			@Override
			public void onResponse(com.squareup.okhttp.Response response) throws IOException {

				if (response.isSuccessful()) {

					String response1 = response.body().string();
					response1="{\"Tableau\":"+response1+"}";
					JSONArray jArray = null;
					try {
						jArray = new JSONObject(response1).getJSONArray("Tableau");
						urlsSuite = new ArrayList<>();
						String urlimage="";
						// Index of the last element; for an empty array it is -1, which no i can
						// equal, so fin2 is never set.
						int fiN=jArray.length()-1;
						for (int i= 0; i<jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);


							urlimage = jObject.getString("im");
							String nom = jObject.getString("t");
							String date = jObject.getString("d");
							String pseudo = jObject.getString("po");
							String val1 = jObject.getString("so");
							String val2 = jObject.getString("i");
							String cfem = couleurfemme;
							String chomm = couleurhomme;
							String camis = couleuramis;
							String datesortieorigine = jObject.getString("do");
							String nouvsortie = jObject.getString("ns");
							String numsortie = jObject.getString("num");
							String Type = jObject.getString("pa");
							String cinq = jObject.getString("cinq");
							urlsSuite.add(i, urlimage);
							reporterNamesSuite.add(i, nom);
							datesSuite.add(i, date);
							pseudosSuite.add(i, pseudo);
							values1Suite.add(i, val1);
							values2Suite.add(i, val2);
							couleursFemmeSuite.add(i, cfem);
							couleursHommeSuite.add(i, chomm);
							couleursAmisSuite.add(i, camis);
							datesOrigineSuite.add(i,datesortieorigine);
							// this value marks the end of the available data
							if(Integer.parseInt(datesortieorigine)==2121329528){
								plusDeDonnees=true;
							}
							nouvSortiesSuite.add(i,nouvsortie);
							numSortiesSuite.add(i,numsortie);
							values7Suite.add(i,Type);
							values8Suite.add(i, cinq);
							String datefinsortie = jObject.getString("aa");
							values9Suite.add(i, datefinsortie);

							if(!numsortie.equals(ideeselectionnee)){
								values21Suite.add(i, "0");
							}
							else{
								values21Suite.add(i, "1");
							}

							// Signals completion only after the last row is stored, so the waiting
							// code sees a full page.
							if(i==fiN){fin2=true; }
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the colours from the session map read in onCreateView; the next parse copies
		// them into the rows.
		couleurhomme= user.get("couleurhomme");
		couleurfemme= user.get("couleurfemme");
		couleuramis= user.get("couleuramis");

		String color = user.get("couleurfond");
		Resources resource = getResources();
		// Builds the background from the stored "couleurfond" value. mSwipeRefreshLayout must
		// already have been set by onCreateView.
		Drawable drawable = ResizeFond.resize(getActivity(),color,resource);
		mSwipeRefreshLayout.setBackground(drawable);
	}
}
