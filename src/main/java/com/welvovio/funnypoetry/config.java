package com.welvovio.funnypoetry;

public class config {

    // Ad unit ids read by every screen (the public test units of the ads SDK).
    public static String inter_id = "ca-app-pub-3940256099942544/1033173712";
    public static String rewarded_id = "ca-app-pub-3940256099942544/5224354917";
}
