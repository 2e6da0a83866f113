/*
 * Binds ChatMessage objects to chat-bubble rows, rendering each message as HTML with inline images
 * and showing or hiding two pairs of side labels. Messages are kept in chatMessageList alongside
 * ArrayAdapter's own storage, and getCount and getItem read only this list. Inline images come
 * from app drawables or, for 13-digit sources, from a download cached in photos that calls
 * notifyDataSetChanged when it completes. Taps on a row open a member, activity or idea screen
 * chosen by onMembre, and long presses on a label hand off to the hosting DetailMessageRecu
 * activity.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    private TextView chatText;
    /**
     * Must be a DetailMessageRecu, because the long-press handlers cast it to that type.
     */
    private Context ctx;
    /**
     * Backs getCount and getItem. Only add is overridden, so items passed to other ArrayAdapter
     * methods are not counted.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private TextView chatDateDroite, chatDateDroiteb;
    private TextView chatDateGauche, chatDateGaucheb;
    private RelativeLayout singleMessageContainer;
    private TextView textView1,textView2;
    private UserSessionManager session;
    private HashMap<String, String> user;
    private String ville;
    private Intent intent;
    /**
     * Keyed by the full photo URL; a null value means the download is still running or returned no
     * bitmap.
     */
    private final Map<String, Bitmap> photos = new HashMap<>();

    ChatArrayAdapter(Context context, int textViewResourceId) {

        super(context, textViewResourceId);
        this.ctx = context;
        session = new UserSessionManager(getContext());
        user = session.getUserDetails();
        ville = user.get("zonechoisie");
    }

    @Override
    public void add(ChatMessage object) {

        // Adds to both this list and the superclass storage so the two stay in step.
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {

        return this.chatMessageList.size();
    }

    private int convertDpToPx(int dp) {

        // Uses the system display density: at density 2.0, 3 dp becomes 6 px, and the int cast
        // drops any fraction.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    @Override
    public ChatMessage getItem(int index) {

        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A recycled row is reused as is, so every view below is set again on each call, including
        // hiding empty labels.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_chat_singlemessage, parent, false);
        }
        singleMessageContainer = (RelativeLayout) row.findViewById(R.id.singleMessageContainer);
        ChatMessage coment = getItem(position);
        chatText = (TextView) row.findViewById(R.id.singleMessage);

        chatDateGauche = (TextView) row.findViewById(R.id.tvgauche);
        chatDateDroite = (TextView) row.findViewById(R.id.tvdroite);
        chatDateGaucheb = (TextView) row.findViewById(R.id.tvgaucheb);
        chatDateDroiteb = (TextView) row.findViewById(R.id.tvdroiteb);

        // Images are either local drawables or 13-digit photo ids downloaded from the server
        chatText.setText(Html.fromHtml(coment.message,source ->{
            // getIdentifier returns 0 when no drawable has that name; Html then shows its own
            // placeholder for a source that is not 13 digits.
            int N = getContext().getResources().getIdentifier(source, "drawable", "com.mellevel.www.mellevel");
            Drawable d;

            // matches needs the whole string to be 13 digits, so a 12- or 14-digit source goes to
            // the drawable lookup.
            if (!source.matches("[0-9]{13}")) {
                if (N == 0) return null;
                d = getContext().getResources().getDrawable(N);
                d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
            }
            else
            {
                String urlf = "https://www.events.example/petitesphotosmessagerie/" + ville + "-actifs-" + source + ".jpg";

                // The photo is downloaded in the background, then the rows are bound again and draw
                // it from photos. Until it has come, or if the download fails, d2 is null.
                if (!photos.containsKey(urlf)) {
                    // The null entry is stored before the download starts, so later binds of this
                    // row do not start a second download for the same URL.
                    photos.put(urlf, null);
                    new ImageDownloaderTask4() {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            photos.put(urlf, bitmap);
                            notifyDataSetChanged();
                        }
                    }.execute(urlf);
                }
                Bitmap d2 = photos.get(urlf);
                d = new BitmapDrawable(getContext().getResources(), d2);
                // The bitmap is drawn at twice its intrinsic size: an intrinsic 40 by 30 is laid
                // out as 80 by 60.
                d.setBounds(0, 0, d.getIntrinsicWidth() * 2, d.getIntrinsicHeight() * 2);
            }
            return d;
        },null));

        // Left messages get bubble_d and right ones bubble_c, and the container below aligns each
        // to the matching side.
        chatText.setBackgroundResource(coment.left ?  R.drawable.bubble_d : R.drawable.bubble_c);

        singleMessageContainer.setGravity(coment.left ? Gravity.LEFT : Gravity.RIGHT);
        singleMessageContainer.setOnClickListener(view -> onMembre(coment));
        chatDateGaucheb.setOnClickListener(view -> onMembre(coment));
        chatDateDroiteb.setOnClickListener(view -> onMembre(coment));

        // A non-empty dateg shows both labels of this pair. The second label is coloured from
        // couleursexe and outlined from couleurami, both hex strings without '#' ("FF0000" becomes
        // "#FF0000"), and Color.parseColor throws on a malformed value.
        if(coment.dateg.length()>0) {
            chatDateGauche.setVisibility(View.VISIBLE);
            chatDateGaucheb.setVisibility(View.VISIBLE);
            chatDateGauche.setText(Html.fromHtml(coment.dateg));
            chatDateGaucheb.setText(Html.fromHtml(coment.dategb));
            chatDateGaucheb.setTextColor(Color.parseColor("#" + coment.couleursexe));

            // mutate gives this view its own drawable state, so the stroke colour does not carry
            // over to other labels that share the same background.
            GradientDrawable gradientDrawable = (GradientDrawable) chatDateGaucheb.getBackground().mutate();
            gradientDrawable.setStroke(convertDpToPx(3),Color.parseColor("#" + coment.couleurami));
            // Returning true consumes the long press, so the click handler does not also fire.
            chatDateGaucheb.setOnLongClickListener(v -> {
                this.textView1 = (TextView) v;
                ((DetailMessageRecu)ctx).onVignette(textView1,ctx,coment.dategb);

                return true;
            });
        }
        else {
            chatDateGauche.setVisibility(View.GONE);
            chatDateGaucheb.setVisibility(View.GONE);
            chatDateGauche.setText("");
        }

        if(coment.dated.length()>0) {
            chatDateDroite.setVisibility(View.VISIBLE);
            chatDateDroiteb.setVisibility(View.VISIBLE);
            chatDateDroite.setText(Html.fromHtml(coment.dated));
            chatDateDroiteb.setText(Html.fromHtml(coment.datedb));
            chatDateDroiteb.setTextColor(Color.parseColor("#"+ coment.couleursexe));

            GradientDrawable gradientDrawable = (GradientDrawable) chatDateDroiteb.getBackground().mutate();
            gradientDrawable.setStroke(convertDpToPx(3),Color.parseColor("#" + coment.couleurami));
            chatDateDroiteb.setOnLongClickListener(v -> {
                this.textView2 = (TextView) v;
                ((DetailMessageRecu)ctx).onVignette(textView2,ctx,coment.datedb);

                return true;
           });
        }
        else {
            chatDateDroite.setVisibility(View.GONE);
            chatDateDroiteb.setVisibility(View.GONE);
            chatDateDroite.setText("");
        }

        return row;
    }

    /**
     * A right message opens the member in dategb, and a left message opens the member in datedb. A
     * left message falls back to its alert code only when datedb is empty. Member ids must be 1 to
     * 14 characters.
     */
    private void onMembre(ChatMessage coment){
        if(!coment.left && coment.dategb.length()>0 ){
            if(coment.dategb.length()<15 && coment.dategb.length()>0) {
                intent = new Intent(this.ctx, DetailMembre.class);
                intent.putExtra("1", coment.dategb);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.ctx.startActivity(intent);
            }
        }

        else if (coment.left && coment.datedb.length()>0 ) {
            if(coment.datedb.length()<15 && coment.datedb.length()>0) {
                intent = new Intent(this.ctx, DetailMembre.class);
                intent.putExtra("1", coment.datedb);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.ctx.startActivity(intent);
            }
        }

        else if (coment.left && coment.alerte.length()>0 ) {
            // Member alerts need a codealerte of 1 to 14 characters; the activity and idea groups
            // below need 1 to 4. The three code groups share no value, so at most one screen
            // opens: alerte "a5" with codealerte "123" opens DetailActivity.
            if ((coment.alerte.equals("a1") | coment.alerte.equals("a2") | coment.alerte.equals("a3") | coment.alerte.equals("a42")) && coment.codealerte.length() < 15 && coment.codealerte.length() > 0) {
                intent = new Intent(getContext(), DetailMembre.class);
                intent.putExtra("1", coment.codealerte);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.ctx.startActivity(intent);
            }

            if ((coment.alerte.equals("a4") | coment.alerte.equals("a5") | coment.alerte.equals("a6") | coment.alerte.equals("a8") | coment.alerte.equals("a9") | coment.alerte.equals("a10") | coment.alerte.equals("a11") | coment.alerte.equals("a12") | coment.alerte.equals("a13") | coment.alerte.equals("a14") | coment.alerte.equals("a15") | coment.alerte.equals("a16") | coment.alerte.equals("a17") | coment.alerte.equals("a18") | coment.alerte.equals("a19") | coment.alerte.equals("a20") | coment.alerte.equals("a21") | coment.alerte.equals("a22") | coment.alerte.equals("a23") | coment.alerte.equals("a24") | coment.alerte.equals("a28") | coment.alerte.equals("a29") | coment.alerte.equals("a30") | coment.alerte.equals("a31") | coment.alerte.equals("a32") | coment.alerte.equals("a33") | coment.alerte.equals("a34") | coment.alerte.equals("a34b") | coment.alerte.equals("a34c") | coment.alerte.equals("a35") | coment.alerte.equals("a36") | coment.alerte.equals("a37") | coment.alerte.equals("a39") | coment.alerte.equals("a40")) && coment.codealerte.length() < 5 && coment.codealerte.length() > 0) {
                intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("1", coment.codealerte);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.ctx.startActivity(intent);
            }

            if ((coment.alerte.equals("a26") | coment.alerte.equals("a27") | coment.alerte.equals("a27b")| coment.alerte.equals("a27c")) && coment.codealerte.length() < 5 && coment.codealerte.length() > 0) {
                intent = new Intent(getContext(), DetailActivityIdee.class);
                intent.putExtra("1", coment.codealerte);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.ctx.startActivity(intent);
            }

        }
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image, and a null array
     * fails at .length.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
