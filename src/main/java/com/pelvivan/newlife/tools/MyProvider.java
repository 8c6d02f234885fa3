/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.pelvivan.newlife.tools;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
