/*
 * Polls a web endpoint for the user's chosen zone and turns the reply into up to three
 * notifications and a launcher badge count. Each onStartCommand reads the stored session details
 * and starts a Connection task. The task's worker thread runs callPHP, which fills the counter,
 * id, text and switch fields and then sets fin. Meanwhile onStartCommand sleeps in a loop until it
 * sees fin or about 10 seconds pass. Only after fin is seen does it compare the fresh values with
 * the _sav fields kept from earlier starts, notify on a change and store the new values.
 */
package com.mellevel.www.mellevel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundService extends Service {
    private boolean isRunning;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only used by being started.
        return null;
    }

    @Override
    public void onCreate() {

    }

    // TACHES ASYNCHRONES
    private AsyncTask<URL, Integer, List<String>> aysncTaskB;

    /**
     * Counts the 100 ms sleeps of the wait loop; reaching 100 of them is the 10 second limit.
     */
    private int passage;

    /**
     * ns, nd, nm, nums, numd and the text and switch fields below are overwritten by callPHP with
     * the values of the last JSON object of each reply.
     */
    private int ns;
    private int nd;
    private int nm;
    private int nums;
    private int numd;
    private String datem;
    private String dates;
    private String pseudod;
    private String pseudom;
    private String pseudo;
    private String motdepasse;
    private String ville;
    /**
     * A switch counts as on only when it equals 1: sw1 to sw3 gate the outing notification, its
     * sound and its vibration; sw4 to sw6 do the same for discussions; sw7 to sw9 for messages;
     * sw10 controls the badge.
     */
    private int sw1;
    private int sw2;
    private int sw3;
    private int sw4;
    private int sw5;
    private int sw6;
    private int sw7;
    private int sw8;
    private int sw9;
    private int sw10;
    private Uri uri;
    private Boolean connecte;
    private Bitmap icon1;

    /**
     * Set false before each download and true by callPHP on the worker thread after the last array
     * element; being volatile, that write and the field writes made before it become visible to
     * the waiting thread.
     */
    private volatile Boolean fin;

    private UserSessionManager session;
    private String zonetxt;
    /**
     * These hold the last outing and discussion ids already handled. Starting at 0, the first
     * reply with ns above 0 and nums 42 notifies, while a later reply still at 42 does not.
     */
    private int nums_sav=0;
    private int numd_sav=0;
    /**
     * Last message date handled; the first reply with nm equal to 1 notifies unless its datem is
     * exactly the text "10".
     */
    private String datem_sav="10";

    private List<String> list3 = new ArrayList<String>();

    @Override
    public void onDestroy() {
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Default notification sound, attached only when the sound switch of the type being posted
        // is 1.
        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // JE RECUPERE LES CHOIX SAUVEGARDES
        session = new UserSessionManager(getApplicationContext());
        // The map supplies the login and password sent in the request, the city shown in titles,
        // and zonechoisie, which is sent as the ville parameter.
        final HashMap<String, String> user = session.getUserDetails();
        pseudo = user.get("name");
        motdepasse = user.get("motdepasse");
        ville = user.get("ville");
        zonetxt = user.get("zonechoisie");

        if (!isRunning) {
            isRunning = true;
        }

        // A missing zone becomes empty so the length test cannot throw; a zone needs at least
        // three characters, so "abc" passes and "ab" does not.
        if (zonetxt==null) {zonetxt="";};

        // SI LA VILLE A UN NOM ALORS on lance le service
        if (zonetxt.length()>2){

            // S'IL Y A LA WIFI OU LA DATA ALORS ON TELECHARGE
            connecte = MainActivity.Utility.isNetworkAvailable(BackgroundService.this);
            // Without a network nothing is fetched and the saved values stay as they were.
            if (connecte) {

                // La tache asynchrone pour la connexion http pour téléchargement
                fin=false;
                // A new task is made on each start because an AsyncTask instance can be executed
                // only once; fin is reset just before so a true from an earlier run cannot end
                // this wait.
                aysncTaskB = new Connection();
                aysncTaskB.execute();

                // Ceci permet d'attendre la fin du téléchargement (10 secondes au plus)
                passage=0;
                // Polls every 100 ms; if the reply is parsed after 2.5 s, the loop sees fin after
                // about 25 passes and exits with passage near 25.
                while ((fin==false) & (passage<100))
                {
                    SystemClock.sleep(100);
                    passage++;
                }

                // ARRETER LE THREAD DANS LA FOULLEE!!!!
                if ((passage==100) & (aysncTaskB.getStatus() == AsyncTask.Status.RUNNING)) {
                    // Interrupts the worker once the 10 s limit has passed; any values it still
                    // writes are not acted on during this start.
                    aysncTaskB.cancel(true);
                }

                // Notifications are considered only when the reply was fully parsed within the
                // limit. An empty array, a parse error or a network failure leaves fin false, so
                // this start ends without notifying or touching the badge.
                if ((passage<100) & (fin==true)) {

                    Intent intent1 = new Intent(BackgroundService.this, MainActivity.class);
                    // One pending intent is shared by all three notification types; tapping any of
                    // them opens MainActivity.
                    PendingIntent pIntent = PendingIntent.getActivity(BackgroundService.this, 0 /* Request code */, intent1,
                            PendingIntent.FLAG_IMMUTABLE);

                    // Vérification des nouveaux messages
                    if ((nm==1)&&(!datem.equals(datem_sav))) {
                        // DES QUE LES DATES NE SONT PAS LES MEMES, ON ACTIVE LA NOTIF
                        if (sw7==1) {
                            // The message check runs first, then discussions, then outings. Each
                            // posts with id 1 after cancelAll, so when all three fire only the
                            // outing notification remains.
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // On API 26 and later a channel must exist before posting to it;
                            // creating it again with the same id on each start is accepted by the
                            // platform.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = "my_channel_id_01";
                                CharSequence channelName = "My Notifications";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                                notificationChannel.setDescription("Channel description");
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.RED);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BackgroundService.this, "my_channel_id_01");
                            // The title is a string resource followed by the city; the
                            // server-supplied pseudonym is rendered as HTML in the text.
                            notificationBuilder.setAutoCancel(true)
                                    .setContentIntent(pIntent)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.ic_notifications_none_black_24dp)
                                    .setContentTitle(getApplicationContext().getResources().getString(R.string.nouveau_mesage_sur) + ville)
                                    .setContentText(Html.fromHtml(pseudom));
                            // Sound and vibration are opt-in per type: sw8 adds the default sound
                            // and sw9 adds the vibration pattern.
                            if (sw8 == 1) {
                                notificationBuilder.setSound(uri);
                            }
                            if (sw9 == 1) {
                                // Pattern values are milliseconds that alternate between waiting
                                // and vibrating, starting with a 1000 ms wait.
                                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                            }
                            mNotificationManager.cancelAll();
                            mNotificationManager.notify(1, notificationBuilder.build());
                        }
                        // The date is stored even when sw7 is off, so enabling message
                        // notifications later does not replay a message already seen.
                        datem_sav=datem;
                    }

                    // Vérification des nouvelles discussions
                    if ((nd==1)&&(numd>numd_sav)) {
                        // SI L'IDENTIFIANT DE DISCUSSION A AUGMENTE ALORS ON ACTIVE LA NOTIF
                        if (sw4==1) {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = "my_channel_id_01";
                                CharSequence channelName = "My Notifications";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                                notificationChannel.setDescription("Channel description");
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.RED);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BackgroundService.this, "my_channel_id_01");
                            notificationBuilder.setAutoCancel(true)
                                    .setContentIntent(pIntent)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.ic_notifications_none_black_24dp)
                                    .setContentTitle(getApplicationContext().getResources().getString(R.string.nouvelle_discussion_sur) + ville)
                                    .setContentText(Html.fromHtml(pseudod));
                            if (sw5 == 1) {
                                notificationBuilder.setSound(uri);
                            }
                            if (sw6 == 1) {
                                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                            }
                            mNotificationManager.cancelAll();
                            mNotificationManager.notify(1, notificationBuilder.build());
                        }
                        // numd_sav only rises because it is updated only when numd exceeded it:
                        // numd 40 after 42 neither notifies nor lowers it.
                        numd_sav=numd;
                    }

                    // Y-a-t-il de nouvelles sorties ?
                    if ((ns>0)&&(nums>nums_sav)){
                        // SI L'IDENTIFIANT DE SORTIE A AUGMENTE ALORS ON ACTIVE LA NOTIF
                        if (sw1==1) {
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = "my_channel_id_01";
                                CharSequence channelName = "My Notifications";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                                notificationChannel.setDescription("Channel description");
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.RED);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BackgroundService.this, "my_channel_id_01");
                            notificationBuilder.setAutoCancel(true)
                                    .setContentIntent(pIntent)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.ic_notifications_none_black_24dp)
                                    .setContentTitle(getApplicationContext().getResources().getString(R.string.nouvelle_sortie_sur) + ville)
                                    .setContentText(Html.fromHtml(dates));
                            if (sw2 == 1) {
                                notificationBuilder.setSound(uri);
                            }
                            if (sw3 == 1) {
                                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                            }
                            mNotificationManager.cancelAll();
                            mNotificationManager.notify(1, notificationBuilder.build());
                        }
                        // Outings follow the same rule, but ns must also be positive, so an id
                        // increase arriving with ns 0 is neither notified nor recorded.
                        nums_sav=nums;
                    }
                    // This runs on every fully parsed reply, even when nothing was notified: the
                    // badge shows ns when sw10 is 1 and is cleared to 0 otherwise.
                    if (sw10==1){
                        // si l'utilisateur a autorisé le badge, on affiche le nombre de nouvelles sorties
                        BadgeUtils.setBadge(getApplication(), ns);
                    } else {BadgeUtils.setBadge(getApplication(), 0);}
                };
            } ;

        };

        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // instance starts with the _sav fields at their initial values, so its first reply can
        // notify again.
        return Service.START_STICKY;
    }

    /**
     * Runs callPHP on a background thread. Its results reach onStartCommand through the shared
     * fields and fin, not through onPostExecute.
     */
    private class Connection extends AsyncTask<URL, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(URL... urls) {
            callPHP();
            return list3;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    /**
     * Sends the stored login, password and zone as URL-encoded query parameters and parses the
     * reply as a JSON array of objects whose values are all read as strings.
     */
    private List<String> callPHP(){
        String result=null;

        try
        {
            String res1="https://www.outings.example/android/android_nouvellesortie.php?"+
                    "codesecurite=SECURITY_CODE_PLACEHOLDER&pseudo="+encodeParam(pseudo)+"&"+"motdepasse="+encodeParam(motdepasse)+
                    "&ville="+encodeParam(zonetxt); // ON SELECTIONNE LA VILLE;
            // On execute la page web ci-dessus par http et on recupère la reponse à result
            result=getHttps.getInternetData(res1);

            ////////////////////////////////////////
            // Les données PHP
            // Creation du JSon
            JSONArray jArray = new JSONArray(result);
            // cp is the last index; an empty array gives -1, so the loop never runs and fin stays
            // false.
            int cp=jArray.length()-1;
            // Every element overwrites the same fields, so with three objects only the values of
            // the third are kept.
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                // Numbers arrive as strings; a missing key or non-numeric text throws and jumps to
                // the catch before fin is set.
                ns=Integer.parseInt(json_data.getString("ns")); // nombre de nouvelles sorties
                nd=Integer.parseInt(json_data.getString("nd")); // nombre de nouvelles discussions
                nm=Integer.parseInt(json_data.getString("nm")); // nombre de nouveaux messages recus
                nums=Integer.parseInt(json_data.getString("nums")); // identifiant nouvelle sortie
                numd=Integer.parseInt(json_data.getString("numd")); // identifiant nouvelle discussion
                datem=json_data.getString("datem").trim(); // date nouveau message
                dates=json_data.getString("dates").trim(); // date nouvelle sortie
                pseudod=json_data.getString("pseudod").trim(); // pseudo nouvelle discussion
                pseudom=json_data.getString("pseudom").trim(); // pseudo nouveaux messages
                sw1=Integer.parseInt(json_data.getString("sw1")); // sw1 pour activer la notification sur nouvelles sorties (oui/non)
                sw2=Integer.parseInt(json_data.getString("sw2")); // sw2 pour emettre un son lors d'une sortie (oui/non)
                sw3=Integer.parseInt(json_data.getString("sw3")); // sw3 pour vibrer lors d'une sortie (oui/non)
                sw4=Integer.parseInt(json_data.getString("sw4")); // sw4 pour activer la notification sur nouvelles discussions (oui/non)
                sw5=Integer.parseInt(json_data.getString("sw5")); // sw5 pour emettre un son lors d'une discussion (oui/non)
                sw6=Integer.parseInt(json_data.getString("sw6")); // sw6 pour vibrer lors d'une discussion (oui/non)
                sw7=Integer.parseInt(json_data.getString("sw7")); // sw7 pour activer la notification sur nouveaux messages (oui/non)
                sw8=Integer.parseInt(json_data.getString("sw8")); // sw8 pour emettre un son lors d'un message (oui/non)
                sw9=Integer.parseInt(json_data.getString("sw9")); // sw9 pour vibrer lors d'un message (oui/non)
                sw10=Integer.parseInt(json_data.getString("sw10")); // sw10 pour afficher le nombre de nouvelles notifications sur la touche

                // fin is written only after every field of the last object, which the waiting
                // thread relies on.
                if (i==cp){fin=true;}; // Signale la fin de la récupération des données serveur
            }
        }
        catch(Exception e){
            // Errors are only logged; the caller learns of them solely through fin staying false.
            Log.e("log_tag", "Error converting result "+e.toString());
        }

        return list3;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. UTF-8 form encoding turns
     * spaces into + and reserved characters into percent escapes, so "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}
