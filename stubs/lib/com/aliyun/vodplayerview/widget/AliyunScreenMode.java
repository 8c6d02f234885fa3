/*
 * Stand-in for com.aliyun.vodplayerview.widget.AliyunScreenMode (Aliyun player view sources, not
 * served): small (in the page) or full screen.
 */
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small,
    Full
}
