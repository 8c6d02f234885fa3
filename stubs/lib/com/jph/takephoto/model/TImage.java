/*
 * Stand-in for the take-photo library's image record (com.jph.takephoto.model.TImage; the library is
 * not served): one chosen image. Nothing is compressed, so the compress path is the path of the
 * copy the base activity made in the app's cache folder.
 */
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
