package com.mellevel.www.mellevel;

import android.widget.ImageView;

public class ImageDownloaderTask2 extends ImageDownloaderTask {

    public ImageDownloaderTask2(ImageView imageView) {
        super(imageView);
    }
}
