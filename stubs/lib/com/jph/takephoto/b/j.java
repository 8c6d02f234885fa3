/*
 * Stand-in for the take-photo library's result holder (com.jph.takephoto.b.j, its scrambled name;
 * the library is not served): the images of one pick or capture (empty on failure).
 */
package com.jph.takephoto.b;

import java.util.ArrayList;

public class j {

    private final ArrayList<TImage> images;

    public j(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> a() {
        return images;
    }
}
