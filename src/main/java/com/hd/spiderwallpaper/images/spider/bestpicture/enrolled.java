/*
 * Holds a public shady reference and a public long, with no behaviour of its own.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

public class enrolled {
    public shady autograph;
    public long ibrahim;
}
