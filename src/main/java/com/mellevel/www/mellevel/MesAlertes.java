/*
 * Shows a screen of paired checkboxes for alert preferences, filled from a remote JSON service.
 * Each time the fragment resumes, or the user pulls to refresh, a background task runs callPHP,
 * which fetches the preferences for the session user, decodes each numeric value into three flag
 * arrays and sets fin once the last row is parsed. Meanwhile the calling thread polls fin in 100
 * ms steps. If fin turns true in time, acctualisation copies the tabm and tabe flags into the
 * checkboxes. If the wait runs out, a toast is shown and the task is cancelled. The flag arrays
 * and fin are shared between the background task and the waiting thread.
 */
package com.mellevel.www.mellevel;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MesAlertes extends Fragment{

    /**
     * Root view inflated in onCreateView; every checkbox and the refresh layout are looked up from
     * it.
     */
    private View view;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Credentials and zone copied from the session map in onCreateView and sent as query
     * parameters by callPHP.
     */
    private String pseudo;
    private String motdepasse;
    private String ville;
    /**
     * Background key read from the session map on every onResume to rebuild the refresh layout's
     * background.
     */
    private String couleurfond;
    private List<String> list3 = new ArrayList<String>();
    /**
     * Session holder built in onCreateView; its details map is kept in user so onResume can read
     * couleurfond later without rebuilding the session.
     */
    private UserSessionManager session;
    private HashMap<String, String> user;

    private Boolean connecte;
    /**
     * Completion flag written by callPHP on the background thread and polled by onResume and
     * onRefresh. It is reset to false before each task starts, so a true value from an earlier run
     * cannot end the next wait early.
     */
    private Boolean fin;

    /**
     * Per-preference flags indexed like the server keys: i1 to i9 are 0 to 8, j1 to j9 are 9 to
     * 17, and so on up to o6 at 59. callPHP writes indices 0 to 59, so the last two slots of each
     * 62-element array keep their default 0. acctualisation reads tabm and tabe.
     */
    private int[] tabj = new int[62];
    private int[] tabm = new int[62];
    private int[] tabe = new int[62];
    /**
     * Handle to the latest Connection task, replaced on each refresh or resume, so that a task
     * still running can be cancelled on timeout or in onDestroy.
     */
    private AsyncTask<URL, Integer, List<String>> aysncTask;

    /**
     * Checkboxes come in pairs: a name ending in m is driven by tabm and the one ending in e by
     * tabe, at the same index. rs, rs2, messageriee, mpe and pne have only the tabe side.
     */
    private CheckBox mfm;
    private CheckBox mfe;
    private CheckBox mmm;
    private CheckBox mme;
    private CheckBox aam;
    private CheckBox aae;
    private CheckBox aissm;
    private CheckBox aisse;
    private CheckBox alsm;
    private CheckBox alse;
    private CheckBox adcsm;
    private CheckBox adcse;
    private CheckBox tam;
    private CheckBox tae;
    private CheckBox cinemam;
    private CheckBox cinemae;
    private CheckBox randonneem;
    private CheckBox randonneee;
    private CheckBox culinairem;
    private CheckBox culinairee;
    private CheckBox verrem;
    private CheckBox verree;
    private CheckBox concertm;
    private CheckBox concerte;
    private CheckBox airm;
    private CheckBox aire;
    private CheckBox jeuxm;
    private CheckBox jeuxe;
    private CheckBox dansem;
    private CheckBox dansee;
    private CheckBox culturelm;
    private CheckBox culturele;
    private CheckBox spectaclem;
    private CheckBox spectaclee;
    private CheckBox decouvertem;
    private CheckBox decouvertee;
    private CheckBox voyagem;
    private CheckBox voyagee;
    private CheckBox spirituelm;
    private CheckBox spirituele;
    private CheckBox sportm;
    private CheckBox sporte;
    private CheckBox entraidem;
    private CheckBox entraidee;
    private CheckBox specialm;
    private CheckBox speciale;
    private CheckBox hclassementm;
    private CheckBox hclassemente;
    private CheckBox ism;
    private CheckBox ise;
    private CheckBox cism;
    private CheckBox cise;
    private CheckBox caism;
    private CheckBox caise;
    private CheckBox echeanceism;
    private CheckBox echeanceise;
    private CheckBox ncimm;
    private CheckBox ncime;
    private CheckBox modifm;
    private CheckBox modife;
    private CheckBox descm;
    private CheckBox desce;
    private CheckBox statutm;
    private CheckBox statute;
    private CheckBox com;
    private CheckBox coe;
    private CheckBox sosm;
    private CheckBox sose;
    private CheckBox echeancem;
    private CheckBox echeancee;
    private CheckBox issm;
    private CheckBox isse;
    private CheckBox cssim;
    private CheckBox cssie;
    private CheckBox mssim;
    private CheckBox mssie;
    private CheckBox asmembrem;
    private CheckBox asmembree;
    private CheckBox ncm;
    private CheckBox nce;
    private CheckBox lsm;
    private CheckBox lse;
    private CheckBox photom;
    private CheckBox photoe;
    private CheckBox cppm;
    private CheckBox cppe;
    private CheckBox cpsrm;
    private CheckBox cpsre;
    private CheckBox ndm;
    private CheckBox nde;
    private CheckBox nmdpm;
    private CheckBox nmdpe;
    private CheckBox nmdpam;
    private CheckBox nmdpae;
    private CheckBox nmdam;
    private CheckBox nmdae;
    private CheckBox rs;
    private CheckBox rs2;
    private CheckBox electionsm;
    private CheckBox electionse;
    private CheckBox changementpseudom;
    private CheckBox changementpseudoe;
    private CheckBox messageriee;
    private CheckBox mpe;
    private CheckBox pne;

    /**
     * Inflates the layout, reads the session credentials, binds every checkbox and installs the
     * pull-to-refresh listener. It starts no network call itself; the first load happens in
     * onResume, which runs after the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_mesalertes, container, false);
        // Needed so onCreateOptionsMenu is called, which is where the action bar title is set.
        setHasOptionsMenu(true);

        // The keys name, motdepasse and zonechoisie must match what UserSessionManager stores. A
        // missing key yields null here, which callPHP later sends as the text "null" through
        // String.valueOf.
        session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("zonechoisie");

        mfm = (CheckBox) view.findViewById(R.id.mfm);
        mfe = (CheckBox) view.findViewById(R.id.mfe);
        mmm = (CheckBox) view.findViewById(R.id.mmm);
        mme = (CheckBox) view.findViewById(R.id.mme);
        aam = (CheckBox) view.findViewById(R.id.aam);
        aae = (CheckBox) view.findViewById(R.id.aae);
        aissm = (CheckBox) view.findViewById(R.id.aissm);
        aisse = (CheckBox) view.findViewById(R.id.aisse);
        alsm = (CheckBox) view.findViewById(R.id.alsm);
        alse = (CheckBox) view.findViewById(R.id.alse);
        adcsm = (CheckBox) view.findViewById(R.id.adcsm);
        adcse = (CheckBox) view.findViewById(R.id.adcse);
        tam = (CheckBox) view.findViewById(R.id.tam);
        tae = (CheckBox) view.findViewById(R.id.tae);

        cinemam = (CheckBox) view.findViewById(R.id.cinemam);
        cinemae = (CheckBox) view.findViewById(R.id.cinemae);
        randonneem = (CheckBox) view.findViewById(R.id.randonneem);
        randonneee = (CheckBox) view.findViewById(R.id.randonneee);
        culinairem = (CheckBox) view.findViewById(R.id.culinairem);
        culinairee = (CheckBox) view.findViewById(R.id.culinairee);
        verrem = (CheckBox) view.findViewById(R.id.verrem);
        verree = (CheckBox) view.findViewById(R.id.verree);
        concertm = (CheckBox) view.findViewById(R.id.concertm);
        concerte = (CheckBox) view.findViewById(R.id.concerte);
        airm = (CheckBox) view.findViewById(R.id.airm);
        aire = (CheckBox) view.findViewById(R.id.aire);
        jeuxm = (CheckBox) view.findViewById(R.id.jeuxm);
        jeuxe = (CheckBox) view.findViewById(R.id.jeuxe);
        dansem = (CheckBox) view.findViewById(R.id.dansem);
        dansee = (CheckBox) view.findViewById(R.id.dansee);
        culturelm = (CheckBox) view.findViewById(R.id.culturelm);
        culturele = (CheckBox) view.findViewById(R.id.culturele);
        spectaclem = (CheckBox) view.findViewById(R.id.spectaclem);
        spectaclee = (CheckBox) view.findViewById(R.id.spectaclee);
        decouvertem = (CheckBox) view.findViewById(R.id.decouvertem);
        decouvertee = (CheckBox) view.findViewById(R.id.decouvertee);
        voyagem = (CheckBox) view.findViewById(R.id.voyagem);
        voyagee = (CheckBox) view.findViewById(R.id.voyagee);
        spirituelm = (CheckBox) view.findViewById(R.id.spirituelm);
        spirituele = (CheckBox) view.findViewById(R.id.spirituele);
        sportm = (CheckBox) view.findViewById(R.id.sportm);
        sporte = (CheckBox) view.findViewById(R.id.sporte);
        entraidem = (CheckBox) view.findViewById(R.id.entraidem);
        entraidee = (CheckBox) view.findViewById(R.id.entraidee);
        specialm = (CheckBox) view.findViewById(R.id.specialm);
        speciale = (CheckBox) view.findViewById(R.id.speciale);
        hclassementm = (CheckBox) view.findViewById(R.id.hclassementm);
        hclassemente = (CheckBox) view.findViewById(R.id.hclassemente);

        ism = (CheckBox) view.findViewById(R.id.ism);
        ise = (CheckBox) view.findViewById(R.id.ise);
        cism = (CheckBox) view.findViewById(R.id.cism);
        cise = (CheckBox) view.findViewById(R.id.cise);
        caism = (CheckBox) view.findViewById(R.id.caism);
        caise = (CheckBox) view.findViewById(R.id.caise);
        echeanceism = (CheckBox) view.findViewById(R.id.echeanceism);
        echeanceise = (CheckBox) view.findViewById(R.id.echeanceise);
        ncimm = (CheckBox) view.findViewById(R.id.ncimm);
        ncime = (CheckBox) view.findViewById(R.id.ncime);
        modifm = (CheckBox) view.findViewById(R.id.modifm);
        modife = (CheckBox) view.findViewById(R.id.modife);
        descm = (CheckBox) view.findViewById(R.id.descm);
        desce = (CheckBox) view.findViewById(R.id.desce);
        statutm = (CheckBox) view.findViewById(R.id.statutm);
        statute = (CheckBox) view.findViewById(R.id.statute);
        com = (CheckBox) view.findViewById(R.id.com);
        coe = (CheckBox) view.findViewById(R.id.coe);
        sosm = (CheckBox) view.findViewById(R.id.sosm);
        sose = (CheckBox) view.findViewById(R.id.sose);
        echeancem = (CheckBox) view.findViewById(R.id.echeancem);
        echeancee = (CheckBox) view.findViewById(R.id.echeancee);
        issm = (CheckBox) view.findViewById(R.id.issm);
        isse = (CheckBox) view.findViewById(R.id.isse);
        cssim = (CheckBox) view.findViewById(R.id.cssim);
        cssie = (CheckBox) view.findViewById(R.id.cssie);
        mssim = (CheckBox) view.findViewById(R.id.mssim);
        mssie = (CheckBox) view.findViewById(R.id.mssie);

        asmembrem = (CheckBox) view.findViewById(R.id.asmembrem);
        asmembree = (CheckBox) view.findViewById(R.id.asmembree);
        ncm = (CheckBox) view.findViewById(R.id.ncm);
        nce = (CheckBox) view.findViewById(R.id.nce);
        lsm = (CheckBox) view.findViewById(R.id.lsm);
        lse = (CheckBox) view.findViewById(R.id.lse);
        photom = (CheckBox) view.findViewById(R.id.photom);
        photoe = (CheckBox) view.findViewById(R.id.photoe);
        cppm = (CheckBox) view.findViewById(R.id.cppm);
        cppe = (CheckBox) view.findViewById(R.id.cppe);
        cpsrm = (CheckBox) view.findViewById(R.id.cpsrm);
        cpsre = (CheckBox) view.findViewById(R.id.cpsre);
        ndm = (CheckBox) view.findViewById(R.id.ndm);
        nde = (CheckBox) view.findViewById(R.id.nde);
        nmdpm = (CheckBox) view.findViewById(R.id.nmdpm);
        nmdpe = (CheckBox) view.findViewById(R.id.nmdpe);
        nmdpam = (CheckBox) view.findViewById(R.id.nmdpam);
        nmdpae = (CheckBox) view.findViewById(R.id.nmdpae);
        nmdam = (CheckBox) view.findViewById(R.id.nmdam);
        nmdae = (CheckBox) view.findViewById(R.id.nmdae);
        // The field names rs and rs2 differ from their layout ids rse and rs2e. acctualisation
        // sets them from tabe[58] and tabe[59].
        rs = (CheckBox) view.findViewById(R.id.rse);
        rs2 = (CheckBox) view.findViewById(R.id.rs2e);

        electionsm = (CheckBox) view.findViewById(R.id.electionsm);
        electionse = (CheckBox) view.findViewById(R.id.electionse);
        changementpseudom = (CheckBox) view.findViewById(R.id.changementpseudom);
        changementpseudoe = (CheckBox) view.findViewById(R.id.changementpseudoe);
        messageriee = (CheckBox) view.findViewById(R.id.messageriee);
        mpe = (CheckBox) view.findViewById(R.id.mpe);
        pne = (CheckBox) view.findViewById(R.id.pne);

        // The refresh listener repeats the onResume load with a shorter wait: 50 polls of 100 ms,
        // about 5 seconds, instead of 100.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // fin must be cleared before the new task starts. Otherwise the value left
                        // by the previous successful load would end the wait at once, and stale
                        // flags would be shown.
                        fin=false;
                        // An empty URL array is passed because doInBackground ignores its
                        // parameters; callPHP builds its own request URL from the fields.
                        URL[] urls=new URL[0];
                        aysncTask = new MesAlertes.Connection().execute(urls);
                        int i=0;
                        // Polls the flag that callPHP sets, sleeping the calling thread between
                        // checks. The loop ends either when fin is true or after the 50th sleep.
                        while(!fin && i<50){
                            SystemClock.sleep(100);
                            i++;
                        }
                        // i reaches 50 only when the poll limit is used up, for example when the
                        // request failed, when parsing threw an exception, or when the server
                        // returned an empty array (then index is -1 and fin is never set).
                        if(i==50) {
                            SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
                            // Only a task still in the RUNNING state is cancelled. cancel(true)
                            // also interrupts the worker thread, which can abort a request that is
                            // still blocking.
                            if(aysncTask.getStatus() == AsyncTask.Status.RUNNING){
                                aysncTask.cancel(true);
                            }
                        }else{
                            // Reached when fin became true in time, so tabm and tabe hold the
                            // values of the last JSON row.
                            acctualisation();
                        }
                        // Stops the pull-to-refresh spinner on both the timeout path and the
                        // success path.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return view;
    }

    /**
     * Sets the action bar title from entry 9 of the navigation titles array, so that array must
     * have at least ten items. The cast requires the hosting activity to be MainActivity.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String[] activitytitles = getContext().getResources().getStringArray(R.array.nav_item_activity_titles);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(activitytitles[9]);
    }

    /**
     * Thin wrapper that moves callPHP off the calling thread. The results travel through the tab
     * arrays and the fin field, not through onPostExecute, which is empty.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {

        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(URL... params) {

            callPHP();

            return list3;
        }

        protected void onPostExecute(List<String> param) {

        }
    }

    /**
     * Copies the decoded flags into the checkboxes: a value of 1 checks a box, and any other value
     * unchecks it. For example, server key j2 lands at index 10. If its value is 6, tabm[10] and
     * tabe[10] are both 1, so cinemam and cinemae are checked. Each box depends only on its own
     * index, so the order of the blocks below does not matter.
     */
    private void acctualisation(){
        if(tabm[0]==1){
            mfm.setChecked(true);
        }else{
            mfm.setChecked(false);
        }
        if(tabe[0]==1){
            mfe.setChecked(true);
        }else{
            mfe.setChecked(false);
        }
        if(tabm[1]==1){
            mmm.setChecked(true);
        }else{
            mmm.setChecked(false);
        }
        if(tabe[1]==1){
            mme.setChecked(true);
        }else{
            mme.setChecked(false);
        }
        if(tabm[2]==1){
            aam.setChecked(true);
        }else{
            aam.setChecked(false);
        }
        if(tabe[2]==1){
            aae.setChecked(true);
        }else{
            aae.setChecked(false);
        }
        if(tabm[3]==1){
            aissm.setChecked(true);
        }else{
            aissm.setChecked(false);
        }
        if(tabe[3]==1){
            aisse.setChecked(true);
        }else{
            aisse.setChecked(false);
        }
        if(tabm[4]==1){
            alsm.setChecked(true);
        }else{
            alsm.setChecked(false);
        }
        if(tabe[4]==1){
            alse.setChecked(true);
        }else{
            alse.setChecked(false);
        }
        if(tabm[5]==1){
            adcsm.setChecked(true);
        }else{
            adcsm.setChecked(false);
        }
        if(tabe[5]==1){
            adcse.setChecked(true);
        }else{
            adcse.setChecked(false);
        }
        if(tabm[6]==1){
            tam.setChecked(true);
        }else{
            tam.setChecked(false);
        }
        if(tabe[6]==1){
            tae.setChecked(true);
        }else{
            tae.setChecked(false);
        }
        // cinema mes
        if(tabm[10]==1){
            cinemam.setChecked(true);
        }else{
            cinemam.setChecked(false);
        }
        if(tabe[10]==1){
            cinemae.setChecked(true);
        }else{
            cinemae.setChecked(false);
        }
        // randonnee mes
        if(tabm[11]==1){
            randonneem.setChecked(true);
        }else{
            randonneem.setChecked(false);
        }
        if(tabe[11]==1){
            randonneee.setChecked(true);
        }else{
            randonneee.setChecked(false);
        }
        // culinaire mes
        if(tabm[12]==1){
            culinairem.setChecked(true);
        }else{
            culinairem.setChecked(false);
        }
        if(tabe[12]==1){
            culinairee.setChecked(true);
        }else{
            culinairee.setChecked(false);
        }
        // verree mes
        if(tabm[13]==1){
            verrem.setChecked(true);
        }else{
            verrem.setChecked(false);
        }
        if(tabe[13]==1){
            verree.setChecked(true);
        }else{
            verree.setChecked(false);
        }
        // concerts mes
        if(tabm[14]==1){
            concertm.setChecked(true);
        }else{
            concertm.setChecked(false);
        }
        if(tabe[14]==1){
            concerte.setChecked(true);
        }else{
            concerte.setChecked(false);
        }
        // airs mes
        if(tabm[15]==1){
            airm.setChecked(true);
        }else{
            airm.setChecked(false);
        }
        if(tabe[15]==1){
            aire.setChecked(true);
        }else{
            aire.setChecked(false);
        }
        // Jeux mes
        if(tabm[16]==1){
            jeuxm.setChecked(true);
        }else{
            jeuxm.setChecked(false);
        }
        if(tabe[16]==1){
            jeuxe.setChecked(true);
        }else{
            jeuxe.setChecked(false);
        }
        // Danse mes
        if(tabm[17]==1){
            dansem.setChecked(true);
        }else{
            dansem.setChecked(false);
        }
        if(tabe[17]==1){
            dansee.setChecked(true);
        }else{
            dansee.setChecked(false);
        }
        // culturelle mes
        if(tabm[18]==1){
            culturelm.setChecked(true);
        }else{
            culturelm.setChecked(false);
        }
        if(tabe[18]==1){
            culturele.setChecked(true);
        }else{
            culturele.setChecked(false);
        }
        // spectacle mes
        if(tabm[19]==1){
            spectaclem.setChecked(true);
        }else{
            spectaclem.setChecked(false);
        }
        if(tabe[19]==1){
            spectaclee.setChecked(true);
        }else{
            spectaclee.setChecked(false);
        }
        // decouverte mes
        if(tabm[20]==1){
            decouvertem.setChecked(true);
        }else{
            decouvertem.setChecked(false);
        }
        if(tabe[20]==1){
            decouvertee.setChecked(true);
        }else{
            decouvertee.setChecked(false);
        }
        // Voyage mes
        if(tabm[21]==1){
            voyagem.setChecked(true);
        }else{
            voyagem.setChecked(false);
        }
        if(tabe[21]==1){
            voyagee.setChecked(true);
        }else{
            voyagee.setChecked(false);
        }
        // spirituelle mes
        if(tabm[22]==1){
            spirituelm.setChecked(true);
        }else{
            spirituelm.setChecked(false);
        }
        if(tabe[22]==1){
            spirituele.setChecked(true);
        }else{
            spirituele.setChecked(false);
        }
        // sport mes
        if(tabm[23]==1){
            sportm.setChecked(true);
        }else{
            sportm.setChecked(false);
        }
        if(tabe[23]==1){
            sporte.setChecked(true);
        }else{
            sporte.setChecked(false);
        }
        // entraide mes
        if(tabm[24]==1){
            entraidem.setChecked(true);
        }else{
            entraidem.setChecked(false);
        }
        if(tabe[24]==1){
            entraidee.setChecked(true);
        }else{
            entraidee.setChecked(false);
        }
        // specieaux mes
        if(tabm[25]==1){
            specialm.setChecked(true);
        }else{
            specialm.setChecked(false);
        }
        if(tabe[25]==1){
            speciale.setChecked(true);
        }else{
            speciale.setChecked(false);
        }
        // Hors classement mes
        if(tabm[26]==1){
            hclassementm.setChecked(true);
        }else{
            hclassementm.setChecked(false);
        }
        if(tabe[26]==1){
            hclassemente.setChecked(true);
        }else{
            hclassemente.setChecked(false);
        }
        if(tabm[27]==1){
            ism.setChecked(true);
        }else{
            ism.setChecked(false);
        }
        if(tabe[27]==1){
            ise.setChecked(true);
        }else{
            ise.setChecked(false);
        }
        if(tabm[28]==1){
            cism.setChecked(true);
        }else{
            cism.setChecked(false);
        }
        if(tabe[28]==1){
            cise.setChecked(true);
        }else{
            cise.setChecked(false);
        }
        if(tabm[29]==1){
            caism.setChecked(true);
        }else{
            caism.setChecked(false);
        }
        if(tabe[29]==1){
            caise.setChecked(true);
        }else{
            caise.setChecked(false);
        }
        // Echeance des inscriptions mes
        if(tabm[36]==1){
            echeanceism.setChecked(true);
        }else{
            echeanceism.setChecked(false);
        }
        if(tabe[36]==1){
            echeanceise.setChecked(true);
        }else{
            echeanceise.setChecked(false);
        }
        if(tabm[37]==1){
            ncimm.setChecked(true);
        }else{
            ncimm.setChecked(false);
        }
        if(tabe[37]==1){
            ncime.setChecked(true);
        }else{
            ncime.setChecked(false);
        }
        if(tabm[30]==1){
            modifm.setChecked(true);
        }else{
            modifm.setChecked(false);
        }
        if(tabe[30]==1){
            modife.setChecked(true);
        }else{
            modife.setChecked(false);
        }
        if(tabm[31]==1){
            descm.setChecked(true);
        }else{
            descm.setChecked(false);
        }
        if(tabe[31]==1){
            desce.setChecked(true);
        }else{
            desce.setChecked(false);
        }
        // Statut cahnge
        if(tabm[32]==1){
            statutm.setChecked(true);
        }else{
            statutm.setChecked(false);
        }
        if(tabe[32]==1){
            statute.setChecked(true);
        }else{
            statute.setChecked(false);
        }
        // commentaires
        if(tabm[33]==1){
            com.setChecked(true);
        }else{
            com.setChecked(false);
        }
        if(tabe[33]==1){
            coe.setChecked(true);
        }else{
            coe.setChecked(false);
        }
        if(tabm[34]==1){
            sosm.setChecked(true);
        }else{
            sosm.setChecked(false);
        }
        if(tabe[34]==1){
            sose.setChecked(true);
        }else{
            sose.setChecked(false);
        }
        // Echeance
        if(tabm[35]==1){
            echeancem.setChecked(true);
        }else{
            echeancem.setChecked(false);
        }
        if(tabe[35]==1){
            echeancee.setChecked(true);
        }else{
            echeancee.setChecked(false);
        }
        if(tabm[38]==1){
            issm.setChecked(true);
        }else{
            issm.setChecked(false);
        }
        if(tabe[38]==1){
            isse.setChecked(true);
        }else{
            isse.setChecked(false);
        }
        if(tabm[39]==1){
            cssim.setChecked(true);
        }else{
            cssim.setChecked(false);
        }
        if(tabe[39]==1){
            cssie.setChecked(true);
        }else{
            cssie.setChecked(false);
        }
        if(tabm[40]==1){
            mssim.setChecked(true);
        }else{
            mssim.setChecked(false);
        }
        if(tabe[40]==1){
            mssie.setChecked(true);
        }else{
            mssie.setChecked(false);
        }
        if(tabm[42]==1){
            asmembrem.setChecked(true);
        }else{
            asmembrem.setChecked(false);
        }
        if(tabe[42]==1){
            asmembree.setChecked(true);
        }else{
            asmembree.setChecked(false);
        }
        if(tabm[43]==1){
            ncm.setChecked(true);
        }else{
            ncm.setChecked(false);
        }
        if(tabe[43]==1){
            nce.setChecked(true);
        }else{
            nce.setChecked(false);
        }
        if(tabm[44]==1){
            lsm.setChecked(true);
        }else{
            lsm.setChecked(false);
        }
        if(tabe[44]==1){
            lse.setChecked(true);
        }else{
            lse.setChecked(false);
        }
        // Nouvelles photos
        if(tabm[45]==1){
            photom.setChecked(true);
        }else{
            photom.setChecked(false);
        }
        if(tabe[45]==1){
            photoe.setChecked(true);
        }else{
            photoe.setChecked(false);
        }
        if(tabm[46]==1){
            cppm.setChecked(true);
        }else{
            cppm.setChecked(false);
        }
        if(tabe[46]==1){
            cppe.setChecked(true);
        }else{
            cppe.setChecked(false);
        }
        if(tabm[47]==1){
            cpsrm.setChecked(true);
        }else{
            cpsrm.setChecked(false);
        }
        if(tabe[47]==1){
            cpsre.setChecked(true);
        }else{
            cpsre.setChecked(false);
        }
        if(tabm[54]==1){
            ndm.setChecked(true);
        }else{
            ndm.setChecked(false);
        }
        if(tabe[54]==1){
            nde.setChecked(true);
        }else{
            nde.setChecked(false);
        }
        if(tabm[55]==1){
            nmdpm.setChecked(true);
        }else{
            nmdpm.setChecked(false);
        }
        if(tabe[55]==1){
            nmdpe.setChecked(true);
        }else{
            nmdpe.setChecked(false);
        }
        if(tabm[56]==1){
            nmdpam.setChecked(true);
        }else{
            nmdpam.setChecked(false);
        }
        if(tabe[56]==1){
            nmdpae.setChecked(true);
        }else{
            nmdpae.setChecked(false);
        }
        if(tabm[57]==1){
            nmdam.setChecked(true);
        }else{
            nmdam.setChecked(false);
        }
        if(tabe[57]==1){
            nmdae.setChecked(true);
        }else{
            nmdae.setChecked(false);
        }
        if(tabm[48]==1){
            electionsm.setChecked(true);
        }else{
            electionsm.setChecked(false);
        }
        if(tabe[48]==1){
            electionse.setChecked(true);
        }else{
            electionse.setChecked(false);
        }
        // Change pseudo
        if(tabm[49]==1){
            changementpseudom.setChecked(true);
        }else{
            changementpseudom.setChecked(false);
        }
        if(tabe[49]==1){
            changementpseudoe.setChecked(true);
        }else{
            changementpseudoe.setChecked(false);
        }
        // From here on, only the tabe side is read, for indices 51, 52 and 53 (server keys n7 to
        // n9) and, further down, 58 and 59 (o5 and o6). These preferences have no m checkbox.
        if(tabe[51]==1){
            messageriee.setChecked(true);
        }else{
            messageriee.setChecked(false);
        }
        if(tabe[52]==1){
            mpe.setChecked(true);
        }else{
            mpe.setChecked(false);
        }
        if(tabe[53]==1){
            pne.setChecked(true);
        }else{
            pne.setChecked(false);
        }
        // Pour le reseau social
        if(tabe[58]==1){
            rs.setChecked(true);
        }else{
            rs.setChecked(false);
        }
        if(tabe[59]==1){
            rs2.setChecked(true);
        }else{
            rs2.setChecked(false);
        }
    }

    /**
     * Runs on the Connection worker thread. It sends the session credentials and zone as
     * URL-encoded query parameters, parses the response as a JSON array of objects, and decodes
     * each of the 60 string fields into the flag arrays. fin is set only after the last array
     * element is fully decoded. Any exception, whether network, JSON or a non-numeric field, is
     * logged and leaves fin false, so the waiting caller times out.
     */
    private void callPHP(){
        JSONArray jArray;
        // Scratch buffer for one JSON row, with keys i1 to o6 flattened in order to indices 0 to
        // 59. It is reused for every row.
        int[] tabmessage = new int[60];
        try {
            // URLEncoder.encode with UTF-8 escapes reserved characters in each value, so a pseudo
            // such as "a&b" is sent as "a%26b" and cannot split the query string.
            jArray = new JSONArray(getHttps.getInternetData("https://app.example/android/android_mesalertes.php?codesecurite=SECURITY_CODE_PLACEHOLDER&pseudo="
                    +URLEncoder.encode(String.valueOf(pseudo), "UTF-8")
                    +"&motdepasse="+URLEncoder.encode(String.valueOf(motdepasse), "UTF-8")
                    +"&ville="+URLEncoder.encode(String.valueOf(ville), "UTF-8")));
            // Chaque valeur (0 à 7) code trois drapeaux : tabj (bit 1), tabm (bit 2), tabe (bit 4)
            int index = jArray.length()-1;
            // Each row overwrites all 60 flag triples, so with several rows the flags of the last
            // row are what acctualisation sees.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // getString throws if a key is absent, and parseInt throws on non-numeric text.
                // Either jumps to the catch, skipping the remaining rows and leaving fin false.
                tabmessage[0] = Integer.parseInt(json_data.getString("i1"));
                tabmessage[1] = Integer.parseInt(json_data.getString("i2"));
                tabmessage[2] = Integer.parseInt(json_data.getString("i3"));
                tabmessage[3] = Integer.parseInt(json_data.getString("i4"));
                tabmessage[4] = Integer.parseInt(json_data.getString("i5"));
                tabmessage[5] = Integer.parseInt(json_data.getString("i6"));
                tabmessage[6] = Integer.parseInt(json_data.getString("i7"));
                tabmessage[7] = Integer.parseInt(json_data.getString("i8"));
                tabmessage[8] = Integer.parseInt(json_data.getString("i9"));
                tabmessage[9] = Integer.parseInt(json_data.getString("j1"));
                tabmessage[10] = Integer.parseInt(json_data.getString("j2"));
                tabmessage[11] = Integer.parseInt(json_data.getString("j3"));
                tabmessage[12] = Integer.parseInt(json_data.getString("j4"));
                tabmessage[13] = Integer.parseInt(json_data.getString("j5"));
                tabmessage[14] = Integer.parseInt(json_data.getString("j6"));
                tabmessage[15] = Integer.parseInt(json_data.getString("j7"));
                tabmessage[16] = Integer.parseInt(json_data.getString("j8"));
                tabmessage[17] = Integer.parseInt(json_data.getString("j9"));
                tabmessage[18] = Integer.parseInt(json_data.getString("k1"));
                tabmessage[19] = Integer.parseInt(json_data.getString("k2"));
                tabmessage[20] = Integer.parseInt(json_data.getString("k3"));
                tabmessage[21] = Integer.parseInt(json_data.getString("k4"));
                tabmessage[22] = Integer.parseInt(json_data.getString("k5"));
                tabmessage[23] = Integer.parseInt(json_data.getString("k6"));
                tabmessage[24] = Integer.parseInt(json_data.getString("k7"));
                tabmessage[25] = Integer.parseInt(json_data.getString("k8"));
                tabmessage[26] = Integer.parseInt(json_data.getString("k9"));
                tabmessage[27] = Integer.parseInt(json_data.getString("l1"));
                tabmessage[28] = Integer.parseInt(json_data.getString("l2"));
                tabmessage[29] = Integer.parseInt(json_data.getString("l3"));
                tabmessage[30] = Integer.parseInt(json_data.getString("l4"));
                tabmessage[31] = Integer.parseInt(json_data.getString("l5"));
                tabmessage[32] = Integer.parseInt(json_data.getString("l6"));
                tabmessage[33] = Integer.parseInt(json_data.getString("l7"));
                tabmessage[34] = Integer.parseInt(json_data.getString("l8"));
                tabmessage[35] = Integer.parseInt(json_data.getString("l9"));
                tabmessage[36] = Integer.parseInt(json_data.getString("m1"));
                tabmessage[37] = Integer.parseInt(json_data.getString("m2"));
                tabmessage[38] = Integer.parseInt(json_data.getString("m3"));
                tabmessage[39] = Integer.parseInt(json_data.getString("m4"));
                tabmessage[40] = Integer.parseInt(json_data.getString("m5"));
                tabmessage[41] = Integer.parseInt(json_data.getString("m6"));
                tabmessage[42] = Integer.parseInt(json_data.getString("m7"));
                tabmessage[43] = Integer.parseInt(json_data.getString("m8"));
                tabmessage[44] = Integer.parseInt(json_data.getString("m9"));
                tabmessage[45] = Integer.parseInt(json_data.getString("n1"));
                tabmessage[46] = Integer.parseInt(json_data.getString("n2"));
                tabmessage[47] = Integer.parseInt(json_data.getString("n3"));
                tabmessage[48] = Integer.parseInt(json_data.getString("n4"));
                tabmessage[49] = Integer.parseInt(json_data.getString("n5"));
                tabmessage[50] = Integer.parseInt(json_data.getString("n6"));
                tabmessage[51] = Integer.parseInt(json_data.getString("n7"));
                tabmessage[52] = Integer.parseInt(json_data.getString("n8"));
                tabmessage[53] = Integer.parseInt(json_data.getString("n9"));
                tabmessage[54] = Integer.parseInt(json_data.getString("o1"));
                tabmessage[55] = Integer.parseInt(json_data.getString("o2"));
                tabmessage[56] = Integer.parseInt(json_data.getString("o3"));
                tabmessage[57] = Integer.parseInt(json_data.getString("o4"));
                tabmessage[58] = Integer.parseInt(json_data.getString("o5"));
                tabmessage[59] = Integer.parseInt(json_data.getString("o6"));
                // Value 5 gives tabj=1, tabm=0, tabe=1, so only the e checkbox for that index is
                // checked. A value outside 0 to 7 matches no branch, and that index keeps the
                // flags it had before.
                for(int k=0;k<60;k++){
                    if(tabmessage[k]==0){
                        tabj[k]=0;
                        tabm[k]=0;
                        tabe[k]=0;
                    }
                    if(tabmessage[k]==1){
                        tabj[k]=1;
                        tabm[k]=0;
                        tabe[k]=0;
                    }
                    if(tabmessage[k]==2){
                        tabj[k]=0;
                        tabm[k]=1;
                        tabe[k]=0;
                    }
                    if(tabmessage[k]==3){
                        tabj[k]=1;
                        tabm[k]=1;
                        tabe[k]=0;
                    }
                    if(tabmessage[k]==4){
                        tabj[k]=0;
                        tabm[k]=0;
                        tabe[k]=1;
                    }
                    if(tabmessage[k]==5){
                        tabj[k]=1;
                        tabm[k]=0;
                        tabe[k]=1;
                    }
                    if(tabmessage[k]==6){
                        tabj[k]=0;
                        tabm[k]=1;
                        tabe[k]=1;
                    }
                    if(tabmessage[k]==7){
                        tabj[k]=1;
                        tabm[k]=1;
                        tabe[k]=1;
                    }
                }
                // Set inside the loop after the decode step. The waiting thread therefore sees fin
                // true only once every flag of the final row has been written.
                if(index==i){
                    fin=true;
                }
            }
        }
        catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }
    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Cancels a load still in progress before the fragment is destroyed. aysncTask is assigned in
     * onResume, so it has been set by the time this runs after a normal resume.
     */
    @Override
    public void onDestroy() {
        if(aysncTask.getStatus() == AsyncTask.Status.RUNNING){
            aysncTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the background from the session colour key, then starts a load and polls fin up to
     * 100 times at 100 ms each, about 10 seconds, before either filling the checkboxes or showing
     * the timeout toast. It repeats on every resume, so returning to the screen reloads the
     * preferences.
     */
    @Override
    public void onResume() {
        couleurfond = user.get("couleurfond");
        Resources res = getResources();
        mSwipeRefreshLayout.setBackground(ResizeFond.resize(getActivity(), couleurfond,res));
        URL[] urls=new URL[0];
        // Cleared before the new task starts, for the same reason as in onRefresh: a true value
        // from a previous run would end the wait at once.
        fin=false;
        aysncTask = new MesAlertes.Connection().execute(urls);
        int i=0;
        while(!fin && i<100){
            SystemClock.sleep(100);
            i++;
        }
        // i equals 100 only when the poll limit was reached without fin turning true. In that case
        // the checkboxes keep whatever state they had before.
        if(i==100) {
            SuperToast.SuperToastSB(getContext(),getContext().getResources().getString(R.string.das));
            if(aysncTask.getStatus() == AsyncTask.Status.RUNNING){
                aysncTask.cancel(true);
            }
        }else{
            acctualisation();
        }
        // Calls the superclass onResume after the wait has finished, whichever path was taken.
        super.onResume();
    }
}
