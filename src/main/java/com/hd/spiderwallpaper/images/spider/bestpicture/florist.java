package com.hd.spiderwallpaper.images.spider.bestpicture;

/**
 * One ad placement read from a config string of comma-separated parts, in this order:
 * maxShows,maxClicks,skippedLoads,loadInterval,drawLimit,type,adId,waitMillis. maxShows and
 * maxClicks cap the daily shows and clicks, skippedLoads, loadInterval and drawLimit pace isAdDue,
 * type is the provider type, adId the ad id ("gameId#placement" for Unity) and waitMillis the oahu
 * time in ms. A string with fewer parts leaves 0 and "", which loads no ad.
 */
public class florist {
    public long maxShows;
    public long maxClicks;
    public long skippedLoads;
    public long loadInterval;
    public long drawLimit;
    public String type = "";
    public String adId = "";
    public long waitMillis;

    public florist(String spec) {
        String[] parts = spec.split(",");
        if (parts.length < 8) {
            return;
        }
        maxShows = Long.parseLong(parts[0].trim());
        maxClicks = Long.parseLong(parts[1].trim());
        skippedLoads = Long.parseLong(parts[2].trim());
        loadInterval = Long.parseLong(parts[3].trim());
        drawLimit = Long.parseLong(parts[4].trim());
        type = parts[5].trim();
        adId = parts[6].trim();
        waitMillis = Long.parseLong(parts[7].trim());
    }
}
