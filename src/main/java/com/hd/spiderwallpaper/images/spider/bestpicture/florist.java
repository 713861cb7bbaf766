package com.hd.spiderwallpaper.images.spider.bestpicture;

/**
 * One ad placement read from a config string of comma-separated parts, in this order:
 * mechanic,jairam,judd,various,inevitably,maldives,deposits,brewing. mechanic and jairam cap the
 * daily shows and clicks, judd, various and inevitably pace diagnosed, maldives is the provider
 * type, deposits the ad id ("gameId#placement" for Unity) and brewing the oahu time in ms. A string
 * with fewer parts leaves 0 and "", which loads no ad.
 */
public class florist {
    public long mechanic;
    public long jairam;
    public long judd;
    public long various;
    public long inevitably;
    public String maldives = "";
    public String deposits = "";
    public long brewing;

    public florist(String spec) {
        String[] parts = spec.split(",");
        if (parts.length < 8) {
            return;
        }
        mechanic = Long.parseLong(parts[0].trim());
        jairam = Long.parseLong(parts[1].trim());
        judd = Long.parseLong(parts[2].trim());
        various = Long.parseLong(parts[3].trim());
        inevitably = Long.parseLong(parts[4].trim());
        maldives = parts[5].trim();
        deposits = parts[6].trim();
        brewing = Long.parseLong(parts[7].trim());
    }
}
