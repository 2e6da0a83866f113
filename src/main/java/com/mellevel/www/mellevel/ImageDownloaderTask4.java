package com.mellevel.www.mellevel;

// Sans vue : execute(url).get() rend l'image téléchargée
public class ImageDownloaderTask4 extends ImageDownloaderTask {

    public ImageDownloaderTask4() {
        super(null);
    }
}
