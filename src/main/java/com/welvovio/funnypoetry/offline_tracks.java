/*
 * Lists the tracks available on the device in a retained fragment and opens the player for a
 * tapped track, usually after showing an ad. onCreateView and setUserVisibleHint rebuild the same
 * data. Each gets the playlist from SongsManager, copies every entry's "songTitle" and "songPath"
 * into the static naat_title and naat_url lists in playlist order, and binds a SimpleAdapter that
 * shows the titles. Because the lists keep that order, a row position is also an index into them,
 * and that position is sent on as "songIndex". A tap uses a loaded rewarded video first, then a
 * loaded interstitial, and otherwise opens the player at once.
 */
package com.welvovio.funnypoetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;

public class offline_tracks  extends Fragment  {

    // Songs list
    public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    // All static variables
    public static ArrayList<String>  naat_title = new ArrayList<String>();
    public static ArrayList<String>  naat_url = new ArrayList<String>();
/**
 * Number of playlist entries found by the most recent rebuild.
 */
int total_lec;
    ListView lv;
    boolean addstatus=false;
    InterstitialAd interstitial;
    AdRequest adRequest;
    Handler h = new Handler();
    int delay = 10000; // 10 seconds
    Runnable runnable;
    int count=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps this fragment instance across configuration changes, so fields such as the ad
        // objects and songsList survive a rotation while the view is recreated.
        setRetainInstance(true);
        View myFragmentView = inflater.inflate(R.layout.bayan_lv, container, false);
        lv = (ListView) myFragmentView.findViewById(R.id.listView);


        // create the interstitial ad instance
        interstitial = new InterstitialAd(getActivity());
        // The ad unit id has to be set before request_new_add makes the first loadAd call.
        interstitial.setAdUnitId(config.inter_id);
        request_new_add();

        // mAd is obtained before the list is bound because the click listener reads it on every
        // tap.
        mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        loadRewardedVideoAd();

        ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();

        SongsManager plm = new SongsManager();
        // get all songs
        this.songsList = plm.getPlayList();
        total_lec= songsList.size();
        // Cleared before the loop so that a second onCreateView does not duplicate titles. For a
        // playlist of 4 entries, both lists end with exactly 4 items.
        naat_title.clear();
        naat_url.clear();
        // looping through playlist
        for (int i = 0; i < songsList.size(); i++) {
            // creating new HashMap
            HashMap<String, String> song = songsList.get(i);

            // adding HashList to ArrayList
            songsListData.add(song);
            naat_title.add(songsList.get(i).get("songTitle"));
            naat_url.add(songsList.get(i).get("songPath"));
        }

        // Adding menuItems to ListView
        ListAdapter adapter = new SimpleAdapter(getActivity(), songsListData,
                R.layout.listview_item, new String[] { "songTitle" }, new int[] {
                R.id.textview });


        // Each row shows only the map's "songTitle" value in R.id.textview. The adapter ignores
        // every other key in the maps.
        lv.setAdapter(adapter);

        // selecting single ListView item
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // Each tap has three possible outcomes. If a rewarded video is ready, the player
                // opens only after that video closes. Otherwise, if an interstitial is ready, the
                // player opens after the interstitial closes. If neither is ready, the player
                // opens immediately.
                if (mAd.isLoaded()) {
                    mAd.show();

                    // This registers a single listener that captures this tap's position. It
                    // replaces any listener set on an earlier tap, so the close callback opens the
                    // latest tapped track.
                    mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {



                        @Override
                        public void onRewardedVideoAdLoaded() {

                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            // Starts loading the next rewarded video before leaving, so a later
                            // tap can find one ready.
                            loadRewardedVideoAd();

                            Bundle bundle = new Bundle();
                            // position is the tapped row, which is also that track's index in
                            // naat_title and naat_url. Tapping the third row sends 2.
                            bundle.putInt("songIndex", position);
                            // Opening player screen
                            Intent in = new Intent(getActivity(),
                                    offline_media_player.class);
                            // Sending songIndex to PlayerActivity
                            in.putExtras(bundle);
                            startActivity(in);
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {

                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int error) {

                        }

                    });

                } else {
                    // load the Reward video ad
                    loadRewardedVideoAd();

                    // If the interstitial variable is neither currently executing (isLoading) nor being loaded (isLoaded), then issue a request.
                    if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                        // loadAd runs asynchronously, so an interstitial requested here is not yet
                        // loaded when the check below runs. This tap therefore falls through to
                        // opening the player directly.
                        request_new_add();
                    }

                        if (interstitial.isLoaded()) {

                            interstitial.show();
                            // As on the rewarded path, navigation waits for the close callback.
                            // request_new_add is called first inside it so that another
                            // interstitial starts loading.
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Request a new ad
                                    request_new_add();

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("songIndex", position);
                                    // Opening player screen
                                    Intent in = new Intent(getActivity(),
                                            offline_media_player.class);
                                    // Sending songIndex to PlayerActivity
                                    in.putExtras(bundle);
                                    startActivity(in);
                                }
                            });
                        } else {
                            // Neither ad is ready, so the player opens without showing one.
                            Bundle bundle = new Bundle();
                            bundle.putInt("songIndex", position);
                            // Opening player screen
                            Intent in = new Intent(getActivity(),
                                    offline_media_player.class);
                            // Sending songIndex to PlayerActivity
                            in.putExtras(bundle);
                            startActivity(in);
                        }

                    }




            }
        });
         return myFragmentView;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // before its view is created (and its activity attached) onCreateView fills the list
        if (isVisibleToUser && lv != null) {
            // Repeats the rebuild from onCreateView each time the page becomes visible, so tracks
            // added in the meantime appear in the list.
            naat_title.clear();
            naat_url.clear();

            ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();

            SongsManager plm = new SongsManager();
            // get all songs
            this.songsList = plm.getPlayList();
            total_lec= songsList.size();
            // An empty playlist still gets an empty adapter below. The toast only tells the user
            // how to get tracks onto the device.
            if (songsList.size()==0)
            {
                Toast.makeText(getActivity(),
                        "Please Download Funny Poetry From Media Player Download Option So you can listen Poetry offline without internet. Thank You",
                        Toast.LENGTH_LONG).show();
            }
            // looping through playlist
            for (int i = 0; i < songsList.size(); i++) {
                // creating new HashMap
                HashMap<String, String> song = songsList.get(i);

                // adding HashList to ArrayList
                songsListData.add(song);
                naat_title.add(songsList.get(i).get("songTitle"));
                naat_url.add(songsList.get(i).get("songPath"));
            }

            // Adding menuItems to ListView
            ListAdapter adapter = new SimpleAdapter(getActivity(), songsListData,
                    R.layout.listview_item, new String[] { "songTitle" }, new int[] {
                    R.id.textview });


            lv.setAdapter(adapter);

        }

    }

    /**
     * Builds a new request that registers the emulator as a test device, then starts loading into
     * the shared interstitial. Only the tap handler checks isLoading and isLoaded before calling
     * this; onCreateView and the close callback call it without checking.
     */
    public void request_new_add() {

        // Create ad request.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();


        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);


    }

    private RewardedVideoAd mAd;
    /**
     * Requests the next video for config.rewarded_id into mAd. It is called at creation, after
     * each rewarded close, and on taps that find no video ready.
     */
    private void loadRewardedVideoAd() {
        mAd.loadAd(config.rewarded_id,
                new AdRequest.Builder().build());
    }


}
