/*
 * Stand-in for the take-photo library's result holder (com.jph.takephoto.model.TResult; the library
 * is not served): the images of one pick or capture (empty on failure).
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {

    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
