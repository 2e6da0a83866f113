/*
 * Pager adapter that shows one remote photo per page. Each entry of images is a file name added to
 * a fixed server folder URL. instantiateItem inflates the slide layout and loads the photo, with
 * Glide and a full disk cache above SDK 18 and with ImageDownloaderTask on older versions, then
 * adds the page to the container. Because the page object is the inflated view itself,
 * isViewFromObject can compare the two directly, and destroyItem removes that view.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MyAdapterSlider extends PagerAdapter {

    private List<String> images;
    private LayoutInflater inflater;
    private Context context;


    MyAdapterSlider(Context context, List<String> images) {
        this.context = context;
        // The list is stored as given, so getCount reflects later changes made through the same
        // list.
        this.images=images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {



        View myImageLayout = inflater.inflate(R.layout.slide, container, false);
        ImageView myImage =  myImageLayout.findViewById(R.id.image);
        // adresse de la grande photo à télécharger sur le serveur distant
        String path = "";

        path = "https://www.app-server.example/grandesphotossortiesrealisees/" + images.get(position);

        if (path != null) {
            if ( Build.VERSION.SDK_INT > 18) {
                Glide.with(context).load(path)   .diskCacheStrategy(DiskCacheStrategy.ALL).into(myImage);
            } else {
                new ImageDownloaderTask(myImage).execute(path);
            }
        }

        // The page view is both added to the container and returned as the page's key object.
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
