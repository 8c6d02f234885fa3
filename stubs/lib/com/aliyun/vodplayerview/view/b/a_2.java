/*
 * Stand-in for the Aliyun player view's play-position listener (its scrambled name
 * com.aliyun.vodplayerview.view.b.a_2; not served): a(positionMs). The stand-in player never calls it.
 */
package com.aliyun.vodplayerview.view.b;

public interface a_2 {

    void a(int positionMs);
}
