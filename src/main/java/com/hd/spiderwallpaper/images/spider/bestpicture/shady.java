package com.hd.spiderwallpaper.images.spider.bestpicture;

/**
 * The config that hook keeps as JSON under "sandra" and that enrolled carries to and from the
 * database. The downing strings are florist specs, "" when no ad is set.
 */
public class shady {
    public long commanders;
    public long barbie;
    public long pharma;
    public long very;
    public long explored;
    public String putative;
    public String audible;
    public String visions;
    public String rows;
    public String downing11;
    public String downing12;
    public String downing21;
    public String downing22;
    public String downing31;
    public String downing32;
    public String downing41;
    public String downing42;
}
