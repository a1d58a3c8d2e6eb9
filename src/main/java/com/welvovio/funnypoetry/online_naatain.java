/*
 * Fetches the latest poems as a JSON array from a remote endpoint, shows their titles, and opens
 * content_page for a tapped entry, usually after an ad. onCreateView binds an ArrayAdapter to the
 * static naat_title list and clears all three static lists. It then prepares both ad types, and
 * either starts the naats task or shows the no-internet panel, which retries when tapped. The task
 * parses on a background thread and appends to naat_title, naat_url and naat_poet together on the
 * main thread, so a row position indexes the same poem in each list. onDestroyView cancels an
 * unfinished fetch and closes its progress dialog.
 */
package com.welvovio.funnypoetry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class online_naatain extends Fragment {


    // All static variables

    public static ArrayList<String> naat_title = new ArrayList<String>();
    /**
     * Static and shared by every instance of this fragment. The three lists are filled in the same
     * order, so one index refers to one poem across all of them.
     */
    public static ArrayList<String> naat_url = new ArrayList<String>();
    public static ArrayList<String> naat_poet = new ArrayList<String>();
    // URL of the poems JSON
    String urlJsonArry;

    // Progress Dialog
    ProgressDialog pDialog;

/**
 * Accumulates the number of poems parsed by every fetch, so retries add to the total.
 */
int current_record=0;
    private ListView lv;
    LinearLayout nointernet;

    // Listview Adapter
    ArrayAdapter<String> arrayAdapter;

    ConnectionDetector cd;
    Boolean isloading = false;
    Boolean isInternetPresent = false;
    /**
     * Holds the most recent fetch so onDestroyView can cancel it.
     */
    AsyncTask<Void, Void, Void> task;


   InterstitialAd interstitial;
    AdRequest adRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setRetainInstance(true);
        View myFragmentView = inflater.inflate(R.layout.bayan_lv, container, false);


        // Poetry Category json urllist
        urlJsonArry = "http://funnypoetry.example/android_application/urdu_poetry/data.php?act=latest";

        // Created up front so onDestroyView can check isShowing even when no fetch ran. Each
        // fetch's onPreExecute replaces it.
        pDialog = new ProgressDialog(getActivity());
        // Get listview
        lv = (ListView) myFragmentView.findViewById(R.id.listView);

        // The adapter is backed by the naat_title list object itself. Later clear and addAll calls
        // on that list change the rows once the adapter is notified.
        arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.list_item, R.id.textView, naat_title);

        lv.setAdapter(arrayAdapter);

        // Clearing after binding is enough, because the adapter holds this same list; a recreated
        // view starts with no rows.
        naat_title.clear();
        naat_url.clear();
        naat_poet.clear();

        nointernet = (LinearLayout) myFragmentView.findViewById(R.id.interneterror);


        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();


// create the interstitial ad instance
        interstitial = new InterstitialAd(getActivity());
        // The unit id is set before load_new_interstitial first calls loadAd.
        interstitial.setAdUnitId(config.inter_id);
        load_new_interstitial();

        mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        loadRewardedVideoAd();

        cd = new ConnectionDetector(getActivity());
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();

        // Checked only at creation. When offline, the list stays empty and the error panel
        // replaces the fetch.
        if (isInternetPresent) {
            // calling async task to get json
            task = new naats().execute();

        } else {
            nointernet.setVisibility(View.VISIBLE);

        }

        // selecting single ListView item
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // A tap prefers a loaded rewarded video and opens content_page when it closes.
                // Without one, it uses a loaded interstitial the same way. With neither ready, it
                // opens the page right away.
                if (mAd.isLoaded()) {
                    mAd.show();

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
                            loadRewardedVideoAd();

                            Bundle bundle = new Bundle();
                            // "naats" marks the index as belonging to this screen's list.
                            // online_bayanat sends "bayanat" under the same key.
                            bundle.putString("type", "naats");
                            bundle.putInt("songIndex", position);
                            // Opening content screen
                            Intent in = new Intent(getActivity(),
                                    content_page.class);
                            // Sending songIndex to content page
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
                        // Because loading is asynchronous, a request issued here is not complete
                        // by the isLoaded check just below. That tap opens the page with no ad.
                        load_new_interstitial();
                    }

                    if (interstitial.isLoaded()) {

                        interstitial.show();
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Request a new ad
                                load_new_interstitial();




                                Bundle bundle = new Bundle();
                                bundle.putString("type", "naats");
                                bundle.putInt("songIndex", position);
                                // Opening content screen
                                Intent in = new Intent(getActivity(),
                                        content_page.class);
                                // Sending songIndex to content page
                                in.putExtras(bundle);
                                startActivity(in);
                            }
                        });
                    } else {
                        // No ad is loaded, so the page opens directly with the tapped position.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "naats");
                        bundle.putInt("songIndex", position);
                        // Opening content screen
                        Intent in = new Intent(getActivity(),
                                content_page.class);
                        // Sending songIndex to content page
                        in.putExtras(bundle);
                        startActivity(in);
                    }

                }
            }
        });


        nointernet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Retry: checks connectivity again. While offline, the tap does nothing and the
                // panel stays shown.
                cd = new ConnectionDetector(getActivity());
                // Check if Internet present
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    // Appends to the lists without clearing them. They are still empty because the
                    // panel only shows when the initial fetch was skipped, and it is hidden right
                    // after the new task starts.
                    task = new naats().execute();
                    nointernet.setVisibility(View.GONE);


                }

            }
        });



        return myFragmentView;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the next onCreateView clears the lists and fetches again
        if (task != null)
            task.cancel(true);
        // After cancel, onPostExecute does not run, so the dialog shown by onPreExecute is closed
        // here.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private class naats extends AsyncTask<Void, Void, Void> {
        // filled off the main thread, then handed to the adapter's lists in onPostExecute
        ArrayList<String> titles = new ArrayList<String>(), urls = new ArrayList<String>(), poets = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("Start", "Start");

            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(getActivity());
            // Non-cancelable, so back cannot close it. Only onPostExecute or onDestroyView closes
            // it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading Latest....!");
            pDialog.show();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();


            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlJsonArry);


            // A null response leaves the temporary lists empty, so onPostExecute appends nothing
            // and only closes the dialog.
            if (jsonStr != null) {
                try {

                    // Expects a JSON array of objects with string fields "title", "url" and
                    // "poet".
                    JSONArray poems = new JSONArray(jsonStr);
                    current_record = current_record + poems.length();

                    // looping through all poems
                    for (int i = 0; i < poems.length(); i++) {
                        // A missing field makes getString throw. The catch ends the loop, and
                        // values added before the failure remain.
                        JSONObject c = poems.getJSONObject(i);

                        titles.add(c.getString("title"));
                        urls.add(c.getString("url"));
                        poets.add(c.getString("poet"));


                    }
                } catch (final JSONException e) {


                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground. For example, 8 parsed poems added to
            // empty lists become rows 0 to 7 once the adapter is notified.
            naat_title.addAll(titles);
            naat_url.addAll(urls);
            naat_poet.addAll(poets);
            arrayAdapter.notifyDataSetChanged();

            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();


        }

    }

    /**
     * Creates a new request with the emulator registered as a test device and loads the shared
     * interstitial. Every call overwrites adRequest.
     */
    private void load_new_interstitial() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitial.loadAd(adRequest);


    }


    private RewardedVideoAd mAd;
    /**
     * Requests the next video for config.rewarded_id into mAd. It is called at creation, after
     * each rewarded close, and when a tap finds no video loaded.
     */
    private void loadRewardedVideoAd() {
        mAd.loadAd(config.rewarded_id,
                new AdRequest.Builder().build());
    }
}
