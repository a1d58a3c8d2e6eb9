/*
 * Plays a list of audio tracks with play, pause, seek, next, previous and auto-advance, and shows
 * a live group chat beside the player that is backed by a Firebase Realtime Database "chat" node;
 * banner, interstitial and rewarded ads gate some actions. onCreate picks the track lists by the
 * intent's "type", starts the chosen track through playSong, wires the buttons and listens to the
 * last 30 chat messages, which append_chat_conversation turns into rows of the table ll. Login
 * state is kept in default SharedPreferences under "login", "user_id", "user_name" and "user_img",
 * mirrored in fields, and loginstatus decides whether a send opens the sign-up dialog or pushes a
 * message. Gallery picks return through onActivityResult with request codes 1, 2 and 3, for the
 * sign-up avatar, the profile avatar and a shared image. The MediaPlayer, the 100 ms progress
 * ticker and audio focus are let go in onBackPressed and onDestroy, and DownloadNaat saves the
 * current track to external storage.
 */
package com.welvovio.funnypoetry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Implements the completion, audio-focus and seek-bar listener interfaces so that the activity
 * itself receives end-of-track events, focus changes and seek-bar drags; onCreate registers it
 * with the player, the AudioManager and the seek bar.
 */
public class content_page extends Activity implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, SeekBar.OnSeekBarChangeListener
{
    PersistentCookieStore cookies;
    RequestParams params;
    /**
     * Shared progress dialog; the sign-up dialog, the image share and the profile update each
     * create a new one, and their async callbacks hide whichever dialog the field holds when they
     * finish.
     */
    ProgressDialog pg;
    ProgressDialog pd;
    ProgressBar pbar;
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Table that holds every chat row; append_chat_conversation adds to it and nothing removes
     * rows, so rows build up for as long as the activity lives.
     */
    TableLayout ll;
    ScrollView scrollview;
    private Button send_btn, btnNext, btnPrevious;
    private String user_id;
    private DatabaseReference rootz;
    /**
     * Identity of the logged-in user, copied into every outgoing message; temp_key holds the most
     * recent push key, which is used as a message key or as a new user id, and chat_msg holds the
     * text of the message being parsed.
     */
    private String user_name, user_img, temp_key, chat_msg;
    private EditText user_message;
    /**
     * user_img1, update_user_img and uploadimg are reassigned each time their dialog is built, so
     * onActivityResult always draws a picked picture into the most recently built dialog of that
     * kind.
     */
    ImageView menu_icon, user_img1, update_user_img, uploadimg, imageView2;
    LinearLayout chat_button, ladds, sadds;
    AudioManager audioManager;
    /**
     * Bitmaps from gallery picks: FixBitmap for the sign-up avatar (request 1), FixBitmap1 for the
     * profile avatar (request 2) and FixBitmap3 for an image shared to chat (request 3); each
     * stays set until the next pick with the same code.
     */
    Bitmap FixBitmap, FixBitmap1, FixBitmap3;
    Button play_btn;
    InterstitialAd interstitial;
    /**
     * User ids whose messages are not drawn; restored from preferences in onCreate and extended by
     * the block buttons in the profile dialogs.
     */
    ArrayList<String> blocked_user = new ArrayList<String>();
    /**
     * Read in onCompletion, where repeat is checked before shuffle, so if both were true the same
     * track would replay.
     */
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    /**
     * Parallel lists: index i gives the title and the URL of track i. onCreate points these fields
     * at shared lists, so both must keep the same length for next, previous and playSong to stay
     * in range.
     */
    ArrayList<String> naat_title = new ArrayList<>(), naat_url = new ArrayList<>();
    private TextView titlebartitle;
    /**
     * Every chat message is pushed under this node and read back through chatQuery, so sending and
     * displaying share one path.
     */
    private DatabaseReference root = FirebaseDatabase.getInstance().getReference().getRoot().child("chat");
    ImageLoader imageLoader;
    DisplayImageOptions options, defaultOptions;
    AsyncHttpClient sendpost;
    /**
     * imagepath is the avatar URL used at sign-up or profile update; it starts as a default link
     * when the sign-up dialog is built and is replaced by the server's reply after an upload. uid,
     * um, msgtype and un hold the fields of the message being parsed; ctitle and curl are the
     * title and the unencoded URL of the current track, which the download uses.
     */
    String imagepath, uid, um, msgtype, un, ctitle, curl, status;
    AdRequest adRequest;
    /**
     * True only after a stored login has been confirmed against "users" or a sign-up has finished;
     * gates sending and image sharing.
     */
    Boolean loginstatus = false;
    ProgressDialog progressBar;
    private StorageReference mstorage;
    /**
     * Uri of the last shared-image pick; its last path segment names the object in storage.
     */
    Uri lasturi;
    /**
     * A fresh row is made for each chat view only as the parent used while inflating; the row
     * itself is never added to the table.
     */
    TableRow tr;
    private MediaPlayer mp;
    TextView songTitle;
    private TextView songCurrentDurationLabel, songTotalDurationLabel;
    /**
     * Created on the main thread, so mUpdateTimeTask runs on the UI thread and can touch the
     * labels and the seek bar.
     */
    private Handler mHandler = new Handler();
    private Utilities utils;
    /**
     * Index into naat_title and naat_url of the track that is playing; next, previous,
     * onCompletion and the error handler all move it, always wrapping within the list.
     */
    private int currentSongIndex;
    SeekBar songProgressBar;
    Button download_btn;
    /**
     * Download progress dialog; built just before DownloadNaat runs and shown by its onPreExecute,
     * so it must be set before execute is called.
     */
    ProgressDialog mpd;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private RewardedVideoAd mAd;
    private Query chatQuery;
    private ChildEventListener chatListener;
    ScrollView scrollView;
    /**
     * Sends since the last ad gate; each send while it is below 5 adds one, and the send after it
     * reaches 5 shows an ad first and sets it back to 0.
     */
    int count = 0;

    /**
     * Builds the whole screen in one pass; the views are looked up first, the track lists are set
     * before playSong is called because playSong indexes them, and the chat listener is attached
     * only when the connectivity check allows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentpage);
        play_btn = (Button) findViewById(R.id.play_btn);
        titlebartitle = (TextView) findViewById(R.id.textView);
        menu_icon = (ImageView) findViewById(R.id.menu_icon);
        download_btn = (Button) findViewById(R.id.download_btn);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        btnNext = (Button) findViewById(R.id.next_btn);
        btnPrevious = (Button) findViewById(R.id.prev_btn);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitle = (TextView) findViewById(R.id.song_Title);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        sadds = (LinearLayout) findViewById(R.id.adds);
        ladds = (LinearLayout) findViewById(R.id.ladds);
        chat_button = (LinearLayout) findViewById(R.id.chat_button);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mp = new MediaPlayer();
        utils = new Utilities();
        Intent getIntent = getIntent();
        // getExtras() must not be null; the starting screen is expected to pass "songIndex" and
        // "type".
        currentSongIndex = getIntent.getExtras().getInt("songIndex");
        SharedPreferences mSharedPreference2 = PreferenceManager.getDefaultSharedPreferences(content_page.this);
        // Defaults to 1, so unless the preference holds 0 the chat area and its smaller banner are
        // shown; 0 hides the chat and shows only the larger banner.
        int chat_tab = mSharedPreference2.getInt("chat_tab", 1);
        if (chat_tab == 0)
        {
            ladds.setVisibility(View.VISIBLE);
            sadds.setVisibility(View.GONE);
            chat_button.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            AdView mAdView = (AdView) findViewById(R.id.ladView);
            // The request marks the emulator as a test device, so ads served on an emulator are
            // test ads.
            adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            ladds.setVisibility(View.GONE);
            sadds.setVisibility(View.VISIBLE);
            chat_button.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            mAdView.loadAd(adRequest);
        }
        // The interstitial is loaded here, ahead of use, so that a later tap on play, download or
        // send finds it ready.
        interstitial = new InterstitialAd(content_page.this);
        interstitial.setAdUnitId(config.inter_id);
        request_new_add();
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();
        SharedPreferences mSharedPreference12 = PreferenceManager.getDefaultSharedPreferences(content_page.this);
        int settings_msg = mSharedPreference12.getInt("msg", 1);
        // Defaults to 1, so the chat notice appears until the user taps OK, which stores 0.
        if (settings_msg == 1)
        {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(content_page.this);
            builder1.setMessage("You Can Disable Chat From Chat Settings and also Block Any Users by Tap on User Profile.");
            builder1.setTitle("Group Chat");
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialoged, int id)
                        {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                            SharedPreferences.Editor mEdit1 = sp.edit();
                            mEdit1.putInt("msg", 0);
                            // commit() writes synchronously, so the notice is not shown again on
                            // the next screen even if the app stops right after.
                            mEdit1.commit();
                            dialoged.cancel();
                        }
                    });
            builder1.show();
        }
        SharedPreferences mSharedPreference1 = PreferenceManager.getDefaultSharedPreferences(content_page.this);
        blocked_user.clear();
        // Restores the blocked list saved as "Status_size" plus "Status_0" up to
        // "Status_(size-1)"; for example, a size of 2 reads "Status_0" and "Status_1", and a
        // missing key adds a null entry.
        int size = mSharedPreference1.getInt("Status_size", 0);
        for (int i = 0; i < size; i++)
        {
            blocked_user.add(mSharedPreference1.getString("Status_" + i, null));
        }
        status = getIntent.getExtras().getString("type");
        // clear() runs on this activity's own empty lists before the fields are pointed at the
        // shared ones, so the shared lists are not emptied; a "type" other than "bayanat" or
        // "naats" leaves both lists empty.
        naat_title.clear();
        naat_url.clear();
        if (status.equals("bayanat"))
        {
            naat_title = online_bayanat.naat_title;
            naat_url = online_bayanat.naat_url;
        }
        else if (status.equals("naats"))
        {
            naat_title = online_naatain.naat_title;
            naat_url = online_naatain.naat_url;
        }
        // Both listeners are registered before the first playSong so that an early finish or drag
        // already reaches this activity.
        songProgressBar.setOnSeekBarChangeListener(content_page.this);
        mp.setOnCompletionListener(content_page.this);
        playSong(currentSongIndex);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The returned grant is not checked; later focus changes arrive in onAudioFocusChange.
        audioManager.requestAudioFocus(content_page.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A View keeps only one click listener, and the same button gets another
        // setOnClickListener further down in this method, so that later one is what a tap runs.
        play_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Starts a load only when none is running or ready, so repeated taps do not stack
                // up requests.
                if (!interstitial.isLoading() && !interstitial.isLoaded())
                {
                    request_new_add();
                }
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                    // The close listener is attached after show() and reloads an interstitial, so
                    // one is ready again for the next gated action.
                    interstitial.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            request_new_add();
                        }
                    });
                }
                // Pausing needs no extra step for the ticker, because mUpdateTimeTask stops
                // posting itself once the player is not playing; resuming must post it again.
                if (mp.isPlaying())
                {
                    if (mp != null)
                    {
                        mp.pause();
                        play_btn.setBackgroundResource(R.drawable.play);
                    }
                }
                else
                {
                    if (mp != null)
                    {
                        mp.start();
                        mHandler.postDelayed(mUpdateTimeTask, 100);
                        play_btn.setBackgroundResource(R.drawable.btn_pause);
                    }
                }
            }
        });
        // Moves forward with wrap-around: with 3 tracks and index 2, the next tap plays index 0.
        btnNext.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // check if next song is there or not
                if (currentSongIndex < (naat_title.size() - 1))
                {
                    playSong(currentSongIndex + 1);
                    currentSongIndex = currentSongIndex + 1;
                }
                else
                {
                    // play first song
                    playSong(0);
                    currentSongIndex = 0;
                }
            }
        });
        // Moves back with wrap-around: with 3 tracks and index 0, the tap plays index 2.
        btnPrevious.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                if (currentSongIndex > 0)
                {
                    playSong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                }
                else
                {
                    // play last song
                    playSong(naat_title.size() - 1);
                    currentSongIndex = naat_title.size() - 1;
                }
            }
        });
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The offline alert appears only when there is no connection and the type is "online"; for
        // every other combination storage, login and chat are set up, even offline.
        if (!isInternetPresent && status.equals("online"))
        {
            showAlertDialog(content_page.this, "No Internet Connection", "You don't have internet connection please connect and Tap Retry", false);
        }
        else
        {
            mstorage = FirebaseStorage.getInstance().getReference();
            SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
            // The stored flag is the string "true" or "false"; a missing key skips the check,
            // which leaves the user logged out.
            if (logindetails.getString("login", null) != null)
            {
                String login_status = logindetails.getString("login", "false");
                if (login_status.equals("true"))
                {
                    final String user_id_c = logindetails.getString("user_id", "");
                    DatabaseReference roots = FirebaseDatabase.getInstance().getReference().getRoot().child("users");
                    // Checks that the stored user id still exists under "users"; on a match the
                    // identity fields are copied from preferences rather than from the snapshot,
                    // and with no match loginstatus stays false and the menu stays hidden.
                    Query user_query = roots.orderByChild("user_id").equalTo(user_id_c);
                    user_query.addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            if (dataSnapshot.getChildrenCount() > 0)
                            {
                                menu_icon.setVisibility(View.VISIBLE);
                                SharedPreferences settingz = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                user_id = settingz.getString("user_id", "");
                                user_name = settingz.getString("user_name", "");
                                user_img = settingz.getString("user_img", "");
                                loginstatus = true;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError)
                        {

                        }
                    });
                }
            }
            // limitToLast(30) makes onChildAdded fire once for each of up to 30 existing messages,
            // oldest first, and then once for each new message.
            chatQuery = root.limitToLast(30);
            chatListener = chatQuery.addChildEventListener(new ChildEventListener()
            {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s)
                {
                    append_chat_conversation(dataSnapshot);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s)
                {
                    // A changed message is passed to the same append, so it shows up as a further
                    // row while its earlier row stays.
                    append_chat_conversation(dataSnapshot);
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot)
                {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s)
                {

                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {

                }
            });
        }
        // Replaces the listener set earlier; it shows or requests an interstitial, then toggles
        // between pause and start and swaps the button image.
        play_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (!interstitial.isLoading() && !interstitial.isLoaded())
                {
                    request_new_add();
                }
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            request_new_add();
                        }
                    });
                }
                if (mp.isPlaying())
                {
                    if (mp != null)
                    {
                        mp.pause();
                        play_btn.setBackgroundResource(R.drawable.play);
                    }
                }
                else
                {
                    if (mp != null)
                    {
                        mp.start();
                        mHandler.postDelayed(mUpdateTimeTask, 100);
                        play_btn.setBackgroundResource(R.drawable.btn_pause);
                    }
                }
            }
        });
        // Downloading runs after a rewarded video if one is loaded, otherwise after an
        // interstitial if one is loaded, and otherwise at once; every route runs the same folder
        // check and starts DownloadNaat with curl.
        download_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The download starts in onRewardedVideoAdClosed whether or not onRewarded fired,
                // so closing the video early still downloads.
                if (mAd.isLoaded())
                {
                    mAd.show();
                    mAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
                    {
                        @Override
                        public void onRewardedVideoAdLoaded()
                        {

                        }

                        @Override
                        public void onRewardedVideoAdOpened()
                        {

                        }

                        @Override
                        public void onRewardedVideoStarted()
                        {

                        }

                        @Override
                        public void onRewardedVideoAdClosed()
                        {
                            loadRewardedVideoAd();
                            // The download goes ahead only when length() of this path returns more
                            // than zero; otherwise a toast says download is not supported.
                            File dir = new File("sdcard/Funny Poetry/");
                            if (dir.length() > 0)
                            {
                                mpd = new ProgressDialog(content_page.this);
                                mpd.setTitle("Please Wait Downloading...");
                                // The track title is read when the dialog is built, so it names
                                // the track that is current when the ad closes.
                                mpd.setMessage(ctitle);
                                mpd.setIndeterminate(true);
                                mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mpd.setCancelable(true);
                                final DownloadNaat downloadTask = new DownloadNaat(content_page.this);
                                // Cancelling makes doInBackground stop at its next chunk, and
                                // AsyncTask then calls onCancelled instead of onPostExecute, which
                                // releases the wake lock.
                                mpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        downloadTask.cancel(true); //cancel the task
                                        dialog.dismiss();
                                    }
                                });
                                // curl is the URL without the %20 replacement that playSong
                                // applies for streaming.
                                downloadTask.execute(curl);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Download Option Not Supported Into Your Smartphone", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem)
                        {

                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication()
                        {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i)
                        {

                        }
                    });
                }
                else
                {
                    // A rewarded video is requested for next time, then the interstitial is used
                    // if it is ready; if not, the download starts without an ad.
                    loadRewardedVideoAd();
                    if (!interstitial.isLoading() && !interstitial.isLoaded())
                    {
                        request_new_add();
                    }
                    if (interstitial.isLoaded())
                    {
                        interstitial.show();
                        interstitial.setAdListener(new AdListener()
                        {
                            @Override
                            public void onAdClosed()
                            {
                                request_new_add();
                                File dir = new File("sdcard/Funny Poetry/");
                                if (dir.length() > 0)
                                {
                                    mpd = new ProgressDialog(content_page.this);
                                    mpd.setTitle("Please Wait Downloading...");
                                    mpd.setMessage(ctitle);
                                    mpd.setIndeterminate(true);
                                    mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    mpd.setCancelable(true);
                                    final DownloadNaat downloadTask = new DownloadNaat(content_page.this);
                                    mpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            downloadTask.cancel(true); //cancel the task
                                            dialog.dismiss();
                                        }
                                    });
                                    downloadTask.execute(curl);
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Download Option Not Supported Into Your Smartphone", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    else
                    {
                        File dir = new File("sdcard/Funny Poetry/");
                        if (dir.length() > 0)
                        {
                            mpd = new ProgressDialog(content_page.this);
                            mpd.setTitle("Please Wait Downloading...");
                            mpd.setMessage(ctitle);
                            mpd.setIndeterminate(true);
                            mpd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mpd.setCancelable(true);
                            final DownloadNaat downloadTask = new DownloadNaat(content_page.this);
                            mpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    downloadTask.cancel(true); //cancel the task
                                    dialog.dismiss();
                                }
                            });
                            downloadTask.execute(curl);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Download Option Not Supported Into Your Smartphone", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Images are cached in memory and on disc and scaled to fit their views exactly, fading in
        // over 300 ms.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The disc cache limit is 100 * 1024 * 1024 = 104,857,600 bytes; the weak memory cache
        // lets the garbage collector take bitmaps no longer in use.
        ImageLoaderConfiguration config1 = new ImageLoaderConfiguration.Builder(content_page.this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config1);
        imageLoader = ImageLoader.getInstance();
        // Options for every chat image and avatar; they cache in memory and on disc but set no
        // displayer or scale type.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ll = (TableLayout) findViewById(R.id.displayLinear);
        send_btn = (Button) findViewById(R.id.btn_send);
        scrollview = (ScrollView) findViewById(R.id.scrollView);
        user_message = (EditText) findViewById(R.id.msg_input);
        // Every fifth send passes through an ad gate: with count at 0, taps one to five only add
        // one each, and the sixth tap finds 5, shows an ad, resets count and then sends or opens
        // sign-up.
        send_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When an ad is shown, the send or sign-up runs only after the ad closes, so the
                // message text is read at that moment, not at the tap.
                if (count == 5)
                {
                    if (mAd.isLoaded())
                    {
                        mAd.show();
                        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
                        {
                            @Override
                            public void onRewardedVideoAdLoaded()
                            {

                            }

                            @Override
                            public void onRewardedVideoAdOpened()
                            {

                            }

                            @Override
                            public void onRewardedVideoStarted()
                            {

                            }

                            @Override
                            public void onRewardedVideoAdClosed()
                            {
                                // A new rewarded video is requested right away so the next gate
                                // can show one.
                                loadRewardedVideoAd();
                                count = 0;
                                if (!loginstatus)
                                {
                                    // Sign-up dialog: an optional avatar and a user name that must
                                    // not already exist under "users".
                                    final Dialog dialog = new Dialog(content_page.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.first_login);
                                    Button btnSignUp = (Button) dialog.findViewById(R.id.btnSignUp);
                                    final EditText user_namee = (EditText) dialog.findViewById(R.id.user_name);
                                    user_img1 = (ImageView) dialog.findViewById(R.id.user_img);
                                    // Request code 1 routes the picked image to FixBitmap and to
                                    // this dialog's image view.
                                    user_img1.setOnClickListener(new View.OnClickListener()
                                    {
                                        public void onClick(View v)
                                        {
                                            Intent intent = new Intent();
                                            intent.setType("image/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"),1);
                                        }
                                    });
                                    sendpost = new AsyncHttpClient();
                                    // Timeout in milliseconds, 2,000,000 ms, which is a little
                                    // over 33 minutes.
                                    sendpost.setTimeout(2000000);
                                    sendpost.setCookieStore(cookies);
                                    sendpost.setCookieStore(cookies);
                                    rootz = FirebaseDatabase.getInstance().getReference().getRoot().child("users");
                                    pg = new ProgressDialog(content_page.this);
                                    // Default avatar used when the user signs up without picking a
                                    // picture.
                                    imagepath = "http://chat-host.example/android_application/chat/user_img/user_img.png";
                                    btnSignUp.setOnClickListener(new View.OnClickListener()
                                    {
                                        public void onClick(View v)
                                        {
                                            final String uname = user_namee.getText().toString();
                                            // An empty name only shows a toast and leaves the
                                            // dialog open.
                                            if (TextUtils.isEmpty(uname))
                                            {
                                                Toast.makeText(getApplicationContext(), "Enter User Name!", Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                cd = new ConnectionDetector(getApplicationContext());
                                                isInternetPresent = cd.isConnectingToInternet();
                                                if (!isInternetPresent)
                                                {
                                                    Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                                }
                                                else
                                                {
                                                    pg.setTitle("Please Wait");
                                                    pg.setMessage("Creating An Account.....!");
                                                    pg.show();
                                                    params = new RequestParams();
                                                    // Looks for any user with exactly this name; a
                                                    // single read, so it does not keep listening.
                                                    Query user_query = FirebaseDatabase.getInstance().getReference().getRoot().child("users").orderByChild("user_name").equalTo(uname);
                                                    user_query.addListenerForSingleValueEvent(new ValueEventListener()
                                                    {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot)
                                                        {
                                                            // A null value means no user holds the name, so the
                                                            // account can be made.
                                                            if (dataSnapshot.getValue() == null)
                                                            {
                                                                if (FixBitmap != null)
                                                                {
                                                                    Log.w("FixBitmap", "" + FixBitmap);
                                                                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                                                    // PNG is lossless, so the quality value of 100 has
                                                                    // no effect on the output.
                                                                    FixBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                                                    byte[] imagebyte = bao.toByteArray();
                                                                    // The file name carries the current time in
                                                                    // milliseconds, so each upload sends a different
                                                                    // name.
                                                                    params.put("profile_picture", new ByteArrayInputStream(imagebyte), "profile" + System.currentTimeMillis() + ".png");
                                                                    sendpost.post("http://chat-host.example/android_application/chat/user_img/image.php?act=new_user", params, new AsyncHttpResponseHandler()
                                                                    {
                                                                        @Override
                                                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                                                        {
                                                                            // The whole response body is taken as the URL of the
                                                                            // stored picture and saved as the user's avatar.
                                                                            imagepath = new String(responseBody);
                                                                            Log.w("imagepath", "" + imagepath);
                                                                            Log.w("responseBody", "" + imagepath);
                                                                            Map<String, Object> map = new HashMap<String, Object>();
                                                                            // The new push key serves as the user id, both as
                                                                            // the child key and as the "user_id" value, which
                                                                            // the login check at start-up queries.
                                                                            temp_key = rootz.push().getKey();
                                                                            DatabaseReference message_root = rootz.child(temp_key);
                                                                            map.put("user_id", temp_key);
                                                                            map.put("user_name", uname);
                                                                            map.put("user_img", imagepath);
                                                                            // No completion listener is attached, so the login
                                                                            // is saved and the dialog closes without waiting for
                                                                            // the server to confirm the write.
                                                                            message_root.updateChildren(map);
                                                                            pg.hide();
                                                                            SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                            Editor editor = logindetails.edit();
                                                                            editor.putString("login", "true");
                                                                            editor.putString("user_id", temp_key);
                                                                            editor.putString("user_name", uname);
                                                                            editor.putString("user_img", imagepath);
                                                                            // Storing "true" and the id lets the next launch
                                                                            // restore the session after verifying that the id
                                                                            // still exists.
                                                                            editor.commit();
                                                                            user_id = temp_key;
                                                                            user_name = uname;
                                                                            user_img = imagepath;
                                                                            menu_icon.setVisibility(View.VISIBLE);
                                                                            loginstatus = true;
                                                                            dialog.dismiss();
                                                                            Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                                        }

                                                                        @Override
                                                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                                                        {
                                                                            pg.hide();
                                                                            Toast.makeText(getApplicationContext(), "Image Upload Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                                                        }
                                                                    });
                                                                }
                                                                else
                                                                {
                                                                    // Without a picked picture the user is written at
                                                                    // once with the default avatar path, with no upload.
                                                                    Map<String, Object> map = new HashMap<String, Object>();
                                                                    temp_key = rootz.push().getKey();
                                                                    DatabaseReference message_root = rootz.child(temp_key);
                                                                    map.put("user_id", temp_key);
                                                                    map.put("user_name", uname);
                                                                    map.put("user_img", imagepath);
                                                                    message_root.updateChildren(map);
                                                                    SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                    Editor editor = logindetails.edit();
                                                                    editor.putString("login", "true");
                                                                    editor.putString("user_id", temp_key);
                                                                    editor.putString("user_name", uname);
                                                                    editor.putString("user_img", imagepath);
                                                                    editor.commit();
                                                                    menu_icon.setVisibility(View.VISIBLE);
                                                                    user_id = temp_key;
                                                                    user_name = uname;
                                                                    user_img = imagepath;
                                                                    loginstatus = true;
                                                                    pg.hide();
                                                                    dialog.dismiss();
                                                                    Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // The name is taken; the progress dialog hides and
                                                                // the sign-up dialog stays open for another try.
                                                                pg.hide();
                                                                Toast.makeText(getApplicationContext(), "User Name Already Taken Please Enter another.!", Toast.LENGTH_LONG).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError)
                                                        {

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                                else
                                {
                                    // Logged-in path: the message is pushed only when there is a
                                    // connection.
                                    cd = new ConnectionDetector(getApplicationContext());
                                    isInternetPresent = cd.isConnectingToInternet();
                                    if (!isInternetPresent)
                                    {
                                        Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        // The keys sort as msg_type, user_id, user_img,
                                        // user_message, user_name, which is the order
                                        // append_chat_conversation reads them in.
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        temp_key = root.push().getKey();
                                        DatabaseReference message_root = root.child(temp_key);
                                        map.put("msg_type", "msg");
                                        map.put("user_id", user_id);
                                        map.put("user_name", user_name);
                                        map.put("user_img", user_img);
                                        map.put("user_message", user_message.getText().toString());
                                        // The write is not awaited; the new message reaches this
                                        // screen through onChildAdded like any other.
                                        message_root.updateChildren(map);
                                        // The input is cleared right away, so the text is lost if
                                        // the write later fails.
                                        user_message.setText("");
                                        View focused_view = getCurrentFocus();
                                        if (focused_view != null)
                                        {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem)
                            {

                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication()
                            {

                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int i)
                            {

                            }
                        });
                    }
                    else
                    {
                        // No rewarded video is ready: request one, then fall back to the
                        // interstitial, or to no ad at all.
                        loadRewardedVideoAd();

                        if (!interstitial.isLoading() && !interstitial.isLoaded())
                        {
                            request_new_add();
                        }
                        if (interstitial.isLoaded())
                        {
                            interstitial.show();
                            interstitial.setAdListener(new AdListener()
                            {
                                @Override
                                public void onAdClosed()
                                {
                                    request_new_add();
                                    // Reset on close of the interstitial; until then count stays
                                    // 5, so another tap would go through the gate again.
                                    count = 0;
                                    if (!loginstatus)
                                    {
                                        // Same sign-up dialog as on the rewarded path, built after
                                        // the interstitial closes.
                                        final Dialog dialog = new Dialog(content_page.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.first_login);
                                        Button btnSignUp = (Button) dialog.findViewById(R.id.btnSignUp);
                                        final EditText user_namee = (EditText) dialog.findViewById(R.id.user_name);
                                        user_img1 = (ImageView) dialog.findViewById(R.id.user_img);
                                        user_img1.setOnClickListener(new View.OnClickListener()
                                        {
                                            public void onClick(View v)
                                            {
                                                Intent intent = new Intent();
                                                intent.setType("image/*");
                                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                                startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"),1);
                                            }
                                        });
                                        sendpost = new AsyncHttpClient();
                                        sendpost.setTimeout(2000000);
                                        sendpost.setCookieStore(cookies);
                                        sendpost.setCookieStore(cookies);
                                        rootz = FirebaseDatabase.getInstance().getReference().getRoot().child("users");
                                        pg = new ProgressDialog(content_page.this);
                                        imagepath = "http://chat-host.example/android_application/chat/user_img/user_img.png";
                                        btnSignUp.setOnClickListener(new View.OnClickListener()
                                        {
                                            public void onClick(View v)
                                            {
                                                final String uname = user_namee.getText().toString();
                                                if (TextUtils.isEmpty(uname))
                                                {
                                                    Toast.makeText(getApplicationContext(), "Enter User Name!", Toast.LENGTH_LONG).show();
                                                }
                                                else
                                                {
                                                    cd = new ConnectionDetector(getApplicationContext());
                                                    isInternetPresent = cd.isConnectingToInternet();
                                                    if (!isInternetPresent)
                                                    {
                                                        Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                                    }
                                                    else
                                                    {
                                                        pg.setTitle("Please Wait");
                                                        pg.setMessage("Creating An Account.....!");
                                                        pg.show();
                                                        params = new RequestParams();
                                                        // Name check as on the other paths; any match
                                                        // rejects the name.
                                                        Query user_query = FirebaseDatabase.getInstance().getReference().getRoot().child("users").orderByChild("user_name").equalTo(uname);
                                                        user_query.addListenerForSingleValueEvent(new ValueEventListener()
                                                        {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot)
                                                            {
                                                                if (dataSnapshot.getValue() == null)
                                                                {
                                                                    if (FixBitmap != null)
                                                                    {
                                                                        Log.w("FixBitmap", "" + FixBitmap);
                                                                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                                                        FixBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                                                        byte[] imagebyte = bao.toByteArray();
                                                                        params.put("profile_picture", new ByteArrayInputStream(imagebyte), "profile" + System.currentTimeMillis() + ".png");
                                                                        sendpost.post("http://chat-host.example/android_application/chat/user_img/image.php?act=new_user", params, new AsyncHttpResponseHandler()
                                                                        {
                                                                            @Override
                                                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                                                            {
                                                                                imagepath = new String(responseBody);
                                                                                Log.w("imagepath", "" + imagepath);
                                                                                Log.w("responseBody", "" + imagepath);
                                                                                Map<String, Object> map = new HashMap<String, Object>();
                                                                                temp_key = rootz.push().getKey();
                                                                                DatabaseReference message_root = rootz.child(temp_key);
                                                                                map.put("user_id", temp_key);
                                                                                map.put("user_name", uname);
                                                                                map.put("user_img", imagepath);
                                                                                message_root.updateChildren(map);
                                                                                pg.hide();
                                                                                SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                                Editor editor = logindetails.edit();
                                                                                editor.putString("login", "true");
                                                                                editor.putString("user_id", temp_key);
                                                                                editor.putString("user_name", uname);
                                                                                editor.putString("user_img", imagepath);
                                                                                editor.commit();
                                                                                user_id = temp_key;
                                                                                user_name = uname;
                                                                                user_img = imagepath;
                                                                                menu_icon.setVisibility(View.VISIBLE);
                                                                                loginstatus = true;
                                                                                dialog.dismiss();
                                                                                Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                                            }

                                                                            @Override
                                                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                                                            {
                                                                                pg.hide();
                                                                                Toast.makeText(getApplicationContext(), "Image Upload Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        });
                                                                    }
                                                                    else
                                                                    {
                                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                                        temp_key = rootz.push().getKey();
                                                                        DatabaseReference message_root = rootz.child(temp_key);
                                                                        map.put("user_id", temp_key);
                                                                        map.put("user_name", uname);
                                                                        map.put("user_img", imagepath);
                                                                        message_root.updateChildren(map);
                                                                        SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                        Editor editor = logindetails.edit();
                                                                        editor.putString("login", "true");
                                                                        editor.putString("user_id", temp_key);
                                                                        editor.putString("user_name", uname);
                                                                        editor.putString("user_img", imagepath);
                                                                        editor.commit();
                                                                        menu_icon.setVisibility(View.VISIBLE);
                                                                        user_id = temp_key;
                                                                        user_name = uname;
                                                                        user_img = imagepath;
                                                                        loginstatus = true;
                                                                        pg.hide();
                                                                        dialog.dismiss();
                                                                        Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    pg.hide();
                                                                    Toast.makeText(getApplicationContext(), "User Name Already Taken Please Enter another.!", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError)
                                                            {

                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                    else
                                    {
                                        cd = new ConnectionDetector(getApplicationContext());
                                        isInternetPresent = cd.isConnectingToInternet();
                                        if (!isInternetPresent)
                                        {
                                            Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            // Pushes the text message after the interstitial
                                            // closes; field order in the map does not matter,
                                            // since keys are sorted on read.
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            temp_key = root.push().getKey();
                                            DatabaseReference message_root = root.child(temp_key);
                                            map.put("msg_type", "msg");
                                            map.put("user_id", user_id);
                                            map.put("user_name", user_name);
                                            map.put("user_img", user_img);
                                            map.put("user_message", user_message.getText().toString());
                                            message_root.updateChildren(map);
                                            user_message.setText("");
                                            View focused_view = getCurrentFocus();
                                            if (focused_view != null)
                                            {
                                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        else
                        {
                            // No ad is ready at all, so the counter resets and the action runs at
                            // once.
                            count = 0;
                            if (!loginstatus)
                            {
                                // Sign-up dialog built without any ad in front of it.
                                final Dialog dialog = new Dialog(content_page.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.first_login);
                                Button btnSignUp = (Button) dialog.findViewById(R.id.btnSignUp);
                                final EditText user_namee = (EditText) dialog.findViewById(R.id.user_name);
                                user_img1 = (ImageView) dialog.findViewById(R.id.user_img);
                                user_img1.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"),1);
                                    }
                                });
                                sendpost = new AsyncHttpClient();
                                sendpost.setTimeout(2000000);
                                sendpost.setCookieStore(cookies);
                                sendpost.setCookieStore(cookies);
                                rootz = FirebaseDatabase.getInstance().getReference().getRoot().child("users");
                                pg = new ProgressDialog(content_page.this);
                                imagepath = "http://chat-host.example/android_application/chat/user_img/user_img.png";
                                btnSignUp.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        final String uname = user_namee.getText().toString();
                                        if (TextUtils.isEmpty(uname))
                                        {
                                            Toast.makeText(getApplicationContext(), "Enter User Name!", Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            cd = new ConnectionDetector(getApplicationContext());
                                            isInternetPresent = cd.isConnectingToInternet();
                                            if (!isInternetPresent)
                                            {
                                                Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                pg.setTitle("Please Wait");
                                                pg.setMessage("Creating An Account.....!");
                                                pg.show();
                                                params = new RequestParams();
                                                // Name check, same rule as the other sign-up paths.
                                                Query user_query = FirebaseDatabase.getInstance().getReference().getRoot().child("users").orderByChild("user_name").equalTo(uname);
                                                user_query.addListenerForSingleValueEvent(new ValueEventListener()
                                                {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot)
                                                    {
                                                        if (dataSnapshot.getValue() == null)
                                                        {
                                                            if (FixBitmap != null)
                                                            {
                                                                Log.w("FixBitmap", "" + FixBitmap);
                                                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                                                FixBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                                                byte[] imagebyte = bao.toByteArray();
                                                                params.put("profile_picture", new ByteArrayInputStream(imagebyte), "profile" + System.currentTimeMillis() + ".png");
                                                                sendpost.post("http://chat-host.example/android_application/chat/user_img/image.php?act=new_user", params, new AsyncHttpResponseHandler()
                                                                {
                                                                    @Override
                                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                                                    {
                                                                        imagepath = new String(responseBody);
                                                                        Log.w("imagepath", "" + imagepath);
                                                                        Log.w("responseBody", "" + imagepath);
                                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                                        temp_key = rootz.push().getKey();
                                                                        DatabaseReference message_root = rootz.child(temp_key);
                                                                        map.put("user_id", temp_key);
                                                                        map.put("user_name", uname);
                                                                        map.put("user_img", imagepath);
                                                                        message_root.updateChildren(map);
                                                                        pg.hide();
                                                                        SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                        Editor editor = logindetails.edit();
                                                                        editor.putString("login", "true");
                                                                        editor.putString("user_id", temp_key);
                                                                        editor.putString("user_name", uname);
                                                                        editor.putString("user_img", imagepath);
                                                                        editor.commit();
                                                                        user_id = temp_key;
                                                                        user_name = uname;
                                                                        user_img = imagepath;
                                                                        menu_icon.setVisibility(View.VISIBLE);
                                                                        loginstatus = true;
                                                                        dialog.dismiss();
                                                                        Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                                    }

                                                                    @Override
                                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                                                    {
                                                                        pg.hide();
                                                                        Toast.makeText(getApplicationContext(), "Image Upload Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            }
                                                            else
                                                            {
                                                                Map<String, Object> map = new HashMap<String, Object>();
                                                                temp_key = rootz.push().getKey();
                                                                DatabaseReference message_root = rootz.child(temp_key);
                                                                map.put("user_id", temp_key);
                                                                map.put("user_name", uname);
                                                                map.put("user_img", imagepath);
                                                                message_root.updateChildren(map);
                                                                SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                Editor editor = logindetails.edit();
                                                                editor.putString("login", "true");
                                                                editor.putString("user_id", temp_key);
                                                                editor.putString("user_name", uname);
                                                                editor.putString("user_img", imagepath);
                                                                editor.commit();
                                                                menu_icon.setVisibility(View.VISIBLE);
                                                                user_id = temp_key;
                                                                user_name = uname;
                                                                user_img = imagepath;
                                                                loginstatus = true;
                                                                pg.hide();
                                                                dialog.dismiss();
                                                                Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                        else
                                                        {
                                                            pg.hide();
                                                            Toast.makeText(getApplicationContext(), "User Name Already Taken Please Enter another.!", Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError)
                                                    {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                dialog.show();
                            }
                            else
                            {
                                cd = new ConnectionDetector(getApplicationContext());
                                isInternetPresent = cd.isConnectingToInternet();
                                if (!isInternetPresent)
                                {
                                    Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // Direct push when no ad could be shown; the same five keys as
                                    // every text message.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    temp_key = root.push().getKey();
                                    DatabaseReference message_root = root.child(temp_key);
                                    map.put("msg_type", "msg");
                                    map.put("user_id", user_id);
                                    map.put("user_name", user_name);
                                    map.put("user_img", user_img);
                                    map.put("user_message", user_message.getText().toString());
                                    message_root.updateChildren(map);
                                    user_message.setText("");
                                    View focused_view = getCurrentFocus();
                                    if (focused_view != null)
                                    {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Below the threshold: count the send and act right away.
                    count++;
                    if (!loginstatus)
                    {
                        // Sign-up dialog for a user who is not logged in, shown without an ad.
                        final Dialog dialog = new Dialog(content_page.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.first_login);
                        Button btnSignUp = (Button) dialog.findViewById(R.id.btnSignUp);
                        final EditText user_namee = (EditText) dialog.findViewById(R.id.user_name);
                        user_img1 = (ImageView) dialog.findViewById(R.id.user_img);
                        user_img1.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"),1);
                            }
                        });
                        sendpost = new AsyncHttpClient();
                        sendpost.setTimeout(2000000);
                        sendpost.setCookieStore(cookies);
                        sendpost.setCookieStore(cookies);
                        rootz = FirebaseDatabase.getInstance().getReference().getRoot().child("users");
                        pg = new ProgressDialog(content_page.this);
                        imagepath = "http://chat-host.example/android_application/chat/user_img/user_img.png";
                        btnSignUp.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                final String uname = user_namee.getText().toString();
                                if (TextUtils.isEmpty(uname))
                                {
                                    Toast.makeText(getApplicationContext(), "Enter User Name!", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    cd = new ConnectionDetector(getApplicationContext());
                                    isInternetPresent = cd.isConnectingToInternet();
                                    if (!isInternetPresent)
                                    {
                                        Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        pg.setTitle("Please Wait");
                                        pg.setMessage("Creating An Account.....!");
                                        pg.show();
                                        params = new RequestParams();
                                        // Name check by exact match on "user_name".
                                        Query user_query = FirebaseDatabase.getInstance().getReference().getRoot().child("users").orderByChild("user_name").equalTo(uname);
                                        user_query.addListenerForSingleValueEvent(new ValueEventListener()
                                        {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot)
                                            {
                                                if (dataSnapshot.getValue() == null)
                                                {
                                                    if (FixBitmap != null)
                                                    {
                                                        Log.w("FixBitmap", "" + FixBitmap);
                                                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                                        FixBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                                        byte[] imagebyte = bao.toByteArray();
                                                        params.put("profile_picture", new ByteArrayInputStream(imagebyte), "profile" + System.currentTimeMillis() + ".png");
                                                        sendpost.post("http://chat-host.example/android_application/chat/user_img/image.php?act=new_user", params, new AsyncHttpResponseHandler()
                                                        {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                                            {
                                                                imagepath = new String(responseBody);
                                                                Log.w("imagepath", "" + imagepath);
                                                                Log.w("responseBody", "" + imagepath);
                                                                Map<String, Object> map = new HashMap<String, Object>();
                                                                temp_key = rootz.push().getKey();
                                                                DatabaseReference message_root = rootz.child(temp_key);
                                                                map.put("user_id", temp_key);
                                                                map.put("user_name", uname);
                                                                map.put("user_img", imagepath);
                                                                message_root.updateChildren(map);
                                                                pg.hide();
                                                                SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                                Editor editor = logindetails.edit();
                                                                editor.putString("login", "true");
                                                                editor.putString("user_id", temp_key);
                                                                editor.putString("user_name", uname);
                                                                editor.putString("user_img", imagepath);
                                                                editor.commit();
                                                                user_id = temp_key;
                                                                user_name = uname;
                                                                user_img = imagepath;
                                                                menu_icon.setVisibility(View.VISIBLE);
                                                                loginstatus = true;
                                                                dialog.dismiss();
                                                                Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                                            {
                                                                pg.hide();
                                                                Toast.makeText(getApplicationContext(), "Image Upload Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                        temp_key = rootz.push().getKey();
                                                        DatabaseReference message_root = rootz.child(temp_key);
                                                        map.put("user_id", temp_key);
                                                        map.put("user_name", uname);
                                                        map.put("user_img", imagepath);
                                                        message_root.updateChildren(map);
                                                        SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                                        Editor editor = logindetails.edit();
                                                        editor.putString("login", "true");
                                                        editor.putString("user_id", temp_key);
                                                        editor.putString("user_name", uname);
                                                        editor.putString("user_img", imagepath);
                                                        editor.commit();
                                                        menu_icon.setVisibility(View.VISIBLE);
                                                        user_id = temp_key;
                                                        user_name = uname;
                                                        user_img = imagepath;
                                                        loginstatus = true;
                                                        pg.hide();
                                                        dialog.dismiss();
                                                        Toast.makeText(getApplicationContext(), "User Login Successfully Please Continue...!", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                else
                                                {
                                                    pg.hide();
                                                    Toast.makeText(getApplicationContext(), "User Name Already Taken Please Enter another.!", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError)
                                            {

                                            }
                                        });
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                    else
                    {
                        cd = new ConnectionDetector(getApplicationContext());
                        isInternetPresent = cd.isConnectingToInternet();
                        if (!isInternetPresent)
                        {
                            Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Text message push for a logged-in user below the ad threshold.
                            Map<String, Object> map = new HashMap<String, Object>();
                            temp_key = root.push().getKey();
                            DatabaseReference message_root = root.child(temp_key);
                            map.put("msg_type", "msg");
                            map.put("user_id", user_id);
                            map.put("user_name", user_name);
                            map.put("user_img", user_img);
                            map.put("user_message", user_message.getText().toString());
                            message_root.updateChildren(map);
                            user_message.setText("");
                            View focused_view = getCurrentFocus();
                            if (focused_view != null)
                            {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                }
                // Runs after every branch, including ones where the send is still waiting for an
                // ad to close.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null)
                {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // Opens the image-share dialog; a picture must be picked with request code 3 before Send
        // does anything.
        imageView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final Dialog uploadimage = new Dialog(content_page.this);
                uploadimage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                uploadimage.setContentView(R.layout.uploadimage);
                Button sendimage = (Button) uploadimage.findViewById(R.id.sendimage);
                Button close = (Button) uploadimage.findViewById(R.id.close);
                uploadimg = (ImageView) uploadimage.findViewById(R.id.uploadimg);
                uploadimg.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 3 stores the Uri in lasturi and the bitmap in FixBitmap3,
                        // and shows it in this dialog.
                        startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"), 3);
                    }
                });
                sendimage.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        cd = new ConnectionDetector(getApplicationContext());
                        isInternetPresent = cd.isConnectingToInternet();
                        if (!isInternetPresent)
                        {
                            Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            pg = new ProgressDialog(content_page.this);
                            pg.setTitle("Please Wait");
                            pg.setMessage("Update Share Your Image.....!");
                            params = new RequestParams();
                            // Sharing needs a confirmed login, and then a picked image; each
                            // missing step only shows a toast.
                            if (loginstatus)
                            {
                                if (FixBitmap3 != null)
                                {
                                    final StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpg").build();
                                    // The object name is the last path segment of the picked Uri,
                                    // so two picks with the same segment write to the same storage
                                    // object.
                                    StorageReference filepath = mstorage.child("photo/").child(lasturi.getLastPathSegment());
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The bitmap is re-encoded as JPEG at quality 100 instead of
                                    // uploading the original file bytes.
                                    FixBitmap3.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] data = baos.toByteArray();
                                    // putBytes starts the upload right away; the listeners added
                                    // afterwards still receive its events.
                                    UploadTask uploadTask = filepath.putBytes(data);
                                    progressBar = new ProgressDialog(content_page.this);
                                    progressBar.setCancelable(true);
                                    progressBar.setMessage("Please Wait Sharing Image ...");
                                    progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressBar.setProgress(0);
                                    progressBar.setMax(100);
                                    progressBar.show();
                                    uploadTask.addOnFailureListener(new OnFailureListener()
                                    {
                                        @Override
                                        public void onFailure(@NonNull Exception exception)
                                        {
                                            progressBar.hide();
                                            Toast.makeText(getApplicationContext(), "Image Share Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
                                    {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                                        {
                                            Log.w("url", "" + taskSnapshot.getMetadata().getDownloadUrl());
                                            // The download URL of the stored object becomes the
                                            // message text, which image rows load as a picture.
                                            String url = taskSnapshot.getMetadata().getDownloadUrl().toString();
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            temp_key = root.push().getKey();
                                            DatabaseReference message_root = root.child(temp_key);
                                            // "img" makes append_chat_conversation build image
                                            // rows instead of text rows.
                                            map.put("msg_type", "img");
                                            map.put("user_id", user_id);
                                            map.put("user_name", user_name);
                                            // The avatar key here is "user_image"; it still sorts
                                            // third among the five keys, so the parser reads it
                                            // into the same place as "user_img".
                                            map.put("user_image", user_img);
                                            map.put("user_message", url);
                                            message_root.updateChildren(map);
                                            user_message.setText("");
                                            progressBar.hide();
                                            uploadimage.hide();
                                            Toast.makeText(getApplicationContext(), "Image Share Successfully....!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
                                    {
                                        @Override
                                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
                                        {
                                            @SuppressWarnings("VisibleForTests")
                                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                            System.out.println("Upload is " + progress + "% done");
                                            progressBar.setProgress((int) progress);
                                        }
                                    }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>()
                                    {
                                        @Override
                                        public void onPaused(UploadTask.TaskSnapshot taskSnapshot)
                                        {
                                            System.out.println("Upload is paused");
                                        }
                                    });
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Please Select Image From Gallery.!", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Please Login First to Continue....!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                close.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        uploadimage.hide();
                    }
                });
                uploadimage.show();
            }
        });
        // Profile dialog with avatar update and logout; the menu icon is made visible only after a
        // login is confirmed or a sign-up finishes.
        menu_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog updateprofiledialog = new Dialog(content_page.this);
                updateprofiledialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                updateprofiledialog.setContentView(R.layout.profile);
                Button update_profile_btn = (Button) updateprofiledialog.findViewById(R.id.update);
                Button logout = (Button) updateprofiledialog.findViewById(R.id.logout);
                Button close = (Button) updateprofiledialog.findViewById(R.id.close);
                update_user_img = (ImageView) updateprofiledialog.findViewById(R.id.update_user_img);
                update_user_img.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 2 routes the picked image to FixBitmap1 and this dialog's
                        // image view.
                        startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"), 2);
                    }
                });
                update_profile_btn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        cd = new ConnectionDetector(getApplicationContext());
                        isInternetPresent = cd.isConnectingToInternet();
                        if (!isInternetPresent)
                        {
                            Toast.makeText(getApplicationContext(), "Please Connect Your Internet Connection.!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            pg = new ProgressDialog(content_page.this);
                            pg.setTitle("Please Wait");
                            pg.setMessage("Update Profile Image.....!");
                            pg.show();
                            params = new RequestParams();
                            // Without a picked picture nothing is sent, and the progress dialog is
                            // hidden again.
                            if (FixBitmap1 != null)
                            {
                                Log.w("FixBitmap1", "" + FixBitmap1);
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                FixBitmap1.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                byte[] imagebyte = bao.toByteArray();
                                params.put("profile_picture", new ByteArrayInputStream(imagebyte), "profile" + System.currentTimeMillis() + ".png");
                                // the client is only created by the sign-up dialog
                                if (sendpost == null)
                                {
                                    // This client keeps the library's default timeout and has no
                                    // cookie store set, unlike the clients built for sign-up.
                                    sendpost = new AsyncHttpClient();
                                }
                                sendpost.post("http://chat-host.example/android_application/chat/user_img/image.php?act=new_user", params, new AsyncHttpResponseHandler()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                    {
                                        imagepath = new String(responseBody);
                                        // Only users/<user_id>/user_img changes; messages already
                                        // sent keep the avatar URL they were written with.
                                        FirebaseDatabase.getInstance().getReference().getRoot().child("users").child(user_id).child("user_img").setValue(imagepath);
                                        SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                        Editor editor = logindetails.edit();
                                        editor.putString("user_img", imagepath);
                                        editor.commit();
                                        user_img = imagepath;
                                        pg.hide();
                                        updateprofiledialog.hide();
                                        Toast.makeText(getApplicationContext(), "Profile Image Updated Successfully.!", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                    {
                                        pg.hide();
                                        Toast.makeText(getApplicationContext(), "Image Upload Failed Please Try Again.!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else
                            {
                                pg.hide();
                                Toast.makeText(getApplicationContext(), "Please Select Profile Image.!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // Logout clears the stored identity and loginstatus, but the identity fields in
                // memory keep their values until the next login sets them again.
                logout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        SharedPreferences logindetails = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                        Editor editor = logindetails.edit();
                        editor.putString("login", "false");
                        editor.putString("user_id", "");
                        editor.putString("user_name", "");
                        editor.putString("user_img", "");
                        editor.commit();
                        loginstatus = false;
                        updateprofiledialog.hide();
                    }
                });
                close.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        updateprofiledialog.hide();
                    }
                });
                updateprofiledialog.show();
            }
        });
    }

    /**
     * Handles the four focus events: gain resumes at full volume, both losses pause, and a
     * duckable loss lowers the volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mp != null && mp.isPlaying() == false)
                {
                    mp.start();
                }
                // Full volume is restored here because a duckable loss may have lowered it to 0.1.
                mp.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (mp.isPlaying())
                {
                    mp.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                if (mp.isPlaying())
                {
                    mp.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mp.isPlaying())
                {
                    // 0.1 on each channel plays at about a tenth of full volume until focus
                    // returns.
                    mp.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    /**
     * Each request code fills its own bitmap and preview; a cancelled pick or a result without
     * data changes nothing, and a failed decode is only logged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri uri = data.getData();
            try
            {
                FixBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                user_img1.setImageBitmap(FixBitmap);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri uri = data.getData();
            try
            {
                FixBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                update_user_img.setImageBitmap(FixBitmap1);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri uri = data.getData();
            try
            {
                // lasturi is set before decoding, so it changes even when decoding then fails.
                lasturi = uri;
                FixBitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                uploadimg.setImageBitmap(FixBitmap3);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one chat message snapshot into a row; called for added and changed children of the
     * 30-message query.
     */
    private void append_chat_conversation(DataSnapshot dataSnapshot)
    {
        Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
        // Only messages with exactly five fields are drawn; anything else is skipped silently.
        if (dataSnapshot.getChildrenCount() == 5)
        {
            // With five children the loop body runs once, and the five next() calls use them all.
            while (i.hasNext())
            {
                // The fields are taken by position, which works because the children come sorted
                // by key: msg_type, user_id, user avatar, user_message, user_name.
                msgtype = (String) i.next().getValue();
                uid = (String) i.next().getValue();
                um = (String) i.next().getValue();
                chat_msg = (String) i.next().getValue();
                un = (String) i.next().getValue();
                // A message with any empty field is skipped, and no scroll is posted for it.
                if (!uid.equals("") && !um.equals("") && !chat_msg.equals("") && !un.equals("") && !msgtype.equals(""))
                {
                    // Messages from blocked ids are not drawn, but the scroll below still runs;
                    // rows already shown stay after a block.
                    if (!blocked_user.contains(uid))
                    {
                        if (msgtype.equals("img"))
                        {
                            // Rows are drawn as sent when the author id equals the logged-in id;
                            // while user_id is still null, equals returns false and every message
                            // is drawn as received.
                            if (uid.equals(user_id))
                            {
                                ll.addView(send_img(chat_msg, uid, un, um));
                            }
                            else
                            {
                                ll.addView(received_img(chat_msg, uid, un, um));
                            }
                        }
                        else
                        {
                            if (uid.equals(user_id))
                            {
                                ll.addView(send_sms(chat_msg, uid, un, um));
                            }
                            else
                            {
                                ll.addView(received_sms(chat_msg, uid, un, um));
                            }
                        }
                    }
                    // Posting the scroll lets it run after the new row has been laid out, so the
                    // view reaches the real bottom.
                    scrollview.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollview.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a received text row; tapping the avatar opens a profile dialog from which the author
     * can be blocked.
     */
    private View received_sms(String umsg, final String userids, String getun, String getum)
    {
        tr = new TableRow(this);
        // Inflating against a TableRow gives the view that parent's layout parameters; the view is
        // returned unattached and the caller adds it to the table.
        View v = LayoutInflater.from(this).inflate(R.layout.receive_sms, tr, false);
        TextView user_n = (TextView) v.findViewById(R.id.textView1);
        TextView user_m = (TextView) v.findViewById(R.id.textView2);
        ImageView user_img = (ImageView) v.findViewById(R.id.imageButton);
        imageLoader.displayImage(getum, user_img, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        user_n.setText(getun);
        user_m.setText(umsg);
        // The profile dialog shows the author's name and avatar, taken from the message that
        // produced this row.
        user_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(content_page.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.user_profile);
                TextView user_named = (TextView) dialog.findViewById(R.id.user_name_tv);
                Button closebtn = (Button) dialog.findViewById(R.id.close);
                Button blockuser = (Button) dialog.findViewById(R.id.update);
                final ImageView upload_img = (ImageView) dialog.findViewById(R.id.update_user_img);
                user_named.setText(getun);
                imageLoader.displayImage(getum, upload_img, options, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {

                    }
                });
                closebtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.hide();
                    }
                });
                blockuser.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(content_page.this);
                        builder1.setMessage("Later You can unblock this user from settings.");
                        builder1.setTitle("Are you sue to Bock this User?");
                        builder1.setCancelable(true);
                        builder1.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialoged, int id)
                                    {
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                        Editor mEdit1 = sp.edit();
                                        // The id is appended and the whole list rewritten;
                                        // blocking the same id twice stores it twice.
                                        blocked_user.add(userids);
                                        // The size is written first and every index rewritten:
                                        // with 2 ids stored, blocking one more writes
                                        // "Status_size" 3 and "Status_0" to "Status_2".
                                        mEdit1.putInt("Status_size", blocked_user.size());
                                        for (int i = 0; i < blocked_user.size(); i++)
                                        {
                                            mEdit1.remove("Status_" + i);
                                            mEdit1.putString("Status_" + i, blocked_user.get(i));
                                        }
                                        mEdit1.commit();
                                        Toast.makeText(content_page.this, "User Blocked Successfully....!", Toast.LENGTH_LONG).show();
                                        dialog.hide();
                                    }
                                });
                        builder1.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialoged, int id)
                                    {
                                        dialoged.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });
                dialog.show();
            }
        });
        return v;
    }

    /**
     * Builds a received image row: the message text is the image URL, shown large, with the avatar
     * beside it.
     */
    private View received_img(String umsg, final String userids, String getun, String getum)
    {
        tr = new TableRow(this);
        View v = LayoutInflater.from(this).inflate(R.layout.receive_img, tr, false);
        TextView user_n = (TextView) v.findViewById(R.id.textView1);
        final ImageView usm = (ImageView) v.findViewById(R.id.user_share_img);
        ImageView user_img = (ImageView) v.findViewById(R.id.imageButton);
        imageLoader.displayImage(umsg, usm, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                // A placeholder is shown while the shared image loads.
                usm.setImageResource(R.drawable.src);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, final FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        user_n.setText(getun);
        imageLoader.displayImage(getum, user_img, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        user_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(content_page.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.user_profile);
                TextView user_named = (TextView) dialog.findViewById(R.id.user_name_tv);
                Button closebtn = (Button) dialog.findViewById(R.id.close);
                Button blockuser = (Button) dialog.findViewById(R.id.update);
                final ImageView upload_img = (ImageView) dialog.findViewById(R.id.update_user_img);
                user_named.setText(getun);
                imageLoader.displayImage(getum, upload_img, options, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {

                    }
                });
                closebtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.hide();
                    }
                });
                blockuser.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(content_page.this);
                        builder1.setMessage("Later You can unblock this user from settings.");
                        builder1.setTitle("Are you sue to Bock this User?");
                        builder1.setCancelable(true);
                        builder1.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialoged, int id)
                                    {
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(content_page.this);
                                        Editor mEdit1 = sp.edit();
                                        blocked_user.add(userids);
                                        mEdit1.putInt("Status_size", blocked_user.size());
                                        for (int i = 0; i < blocked_user.size(); i++)
                                        {
                                            mEdit1.remove("Status_" + i);
                                            mEdit1.putString("Status_" + i, blocked_user.get(i));
                                        }
                                        mEdit1.commit();
                                        Toast.makeText(content_page.this, "User Blocked Successfully....!", Toast.LENGTH_LONG).show();
                                        dialog.hide();
                                    }
                                });
                        builder1.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialoged, int id)
                                    {
                                        dialoged.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });
                dialog.show();
            }
        });
        return v;
    }

    /**
     * Builds the row for the user's own text message; it has no avatar tap handler, so the user
     * cannot open a block dialog on themselves.
     */
    private View send_sms(String umsg, String userids, String getun, String getum)
    {
        tr = new TableRow(this);
        View v = LayoutInflater.from(this).inflate(R.layout.send_sms, tr, false);
        TextView user_n = (TextView) v.findViewById(R.id.textView1);
        TextView user_m = (TextView) v.findViewById(R.id.textView2);
        ImageView user_img = (ImageView) v.findViewById(R.id.imageButton);
        imageLoader.displayImage(getum, user_img, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        user_n.setText(getun);
        user_m.setText(umsg);
        return v;
    }

    /**
     * Builds the row for the user's own shared image, with the same placeholder-then-image loading
     * as received images.
     */
    private View send_img(String umsg, String userids, String getun, String getum)
    {
        tr = new TableRow(this);
        View v = LayoutInflater.from(this).inflate(R.layout.send_img, tr, false);
        TextView user_n = (TextView) v.findViewById(R.id.textView1);
        final ImageView usm = (ImageView) v.findViewById(R.id.user_share_img);
        ImageView user_img = (ImageView) v.findViewById(R.id.imageButton);
        imageLoader.displayImage(umsg, usm, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                usm.setImageResource(R.drawable.src);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, final FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        user_n.setText(getun);
        imageLoader.displayImage(getum, user_img, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
        return v;
    }

    /**
     * Shows a one-button alert; status picks the success or fail icon, and onCreate passes false.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
        alertDialog.setButton("Retry", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Retry finishes this activity and starts it again with the same intent, so every
                // connectivity check and all setup run again.
                finish();
                startActivity(getIntent());
            }
        });
        alertDialog.show();
    }

    /**
     * Loads and starts the track at songIndex asynchronously; the controls stay disabled from the
     * call until onPrepared, and an error skips ahead with wrap-around.
     */
    public void playSong(final int songIndex)
    {
        try
        {
            play_btn.setEnabled(false);
            btnNext.setEnabled(false);
            btnPrevious.setEnabled(false);
            // reset() returns the player to its idle state, which setDataSource requires, whatever
            // track was loaded before.
            mp.reset();
            String finalurl;
            if (status.equals("online"))
            {
                // For the "online" type, spaces in the URL become %20 before streaming; other
                // types pass the string unchanged.
                finalurl = naat_url.get(songIndex).replace(" ", "%20");
            }
            else
            {
                finalurl = naat_url.get(songIndex);
            }
            Log.w("url", "" + finalurl);
            if (status.equals("online"))
            {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mp.setDataSource(finalurl);
            songTitle.setText("Please Wait Buffering....!");
            songTitle.setSelected(true);
            ctitle = naat_title.get(songIndex);
            // curl keeps the raw URL, which DownloadNaat later opens.
            curl = naat_url.get(songIndex);
            songCurrentDurationLabel.setText("");
            songTotalDurationLabel.setText("");
            songProgressBar.setProgress(0);
            // The prepared listener is set after prepareAsync, but on this thread the callback
            // cannot run before this method returns, so it is in place in time.
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(final MediaPlayer mp)
                {
                    // Playback starts as soon as the track is ready, so every track change begins
                    // playing at once.
                    mp.start();
                    if (status.equals("online"))
                    {
                        download_btn.setVisibility(View.VISIBLE);
                    }
                    play_btn.setEnabled(true);
                    btnNext.setEnabled(true);
                    btnPrevious.setEnabled(true);
                    songTitle.setText(naat_title.get(songIndex));
                    play_btn.setBackgroundResource(R.drawable.btn_pause);
                    songProgressBar.setProgress(0);
                    songProgressBar.setMax(100);
                    // Starts the ticker that keeps the labels and the bar up to date every 100 ms.
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
                    {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent)
                        {
                            // Buffer percent is drawn as secondary progress only below the bar's
                            // maximum of 100, so at 100 the last smaller value stays drawn.
                            if (percent < songProgressBar.getMax())
                            {
                                songProgressBar.setSecondaryProgress(percent);
                            }
                        }
                    });
                }
            });
            // A failing track is skipped: index 2 of 3 goes to 2 + 1 = 3, which is out of range,
            // so it wraps to 0.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    if (status.equals("online"))
                    {
                        download_btn.setVisibility(View.GONE);
                    }
                    if (currentSongIndex < (naat_title.size() - 1))
                    {
                        currentSongIndex = currentSongIndex + 1;
                        playSong(currentSongIndex);
                    }
                    else
                    {
                        // play first song
                        playSong(0);
                        currentSongIndex = 0;
                    }
                    // Returning true marks the error as handled, so the player does not also call
                    // onCompletion for it.
                    return true;
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {

    }

    /**
     * The ticker stops while the thumb is held, so it does not move the thumb under the user's
     * finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * The bar's value is turned into a position that seekTo takes in milliseconds, and the ticker
     * restarts 100 ms later.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        mp.seekTo(currentPosition);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the duration labels and the bar every 100 ms while playing; once the player is not
     * playing it stops posting itself, and play, prepare or a seek restart it.
     */
    private Runnable mUpdateTimeTask = new Runnable()
    {
        public void run()
        {
            if (mp.isPlaying())
            {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);
                mHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Counts track completions between interstitials; it starts at 1, so an interstitial is tried
     * on the 2nd completion, the 4th and so on.
     */
    int adds_count = 1;

    /**
     * Handles the ad step first, then starts the next track by repeat, then shuffle, then
     * sequential order with wrap-around.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // At 2 an interstitial is shown if ready; the count resets when that ad closes, or at once
        // if none was ready.
        if (adds_count == 2)
        {
            if (!interstitial.isLoading() && !interstitial.isLoaded())
            {
                request_new_add();
            }
            if (interstitial.isLoaded())
            {
                interstitial.show();
                interstitial.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        adds_count = 1;
                        request_new_add();
                    }
                });
            }
            else
            {
                adds_count = 1;
            }
        }
        else
        {
            adds_count++;
        }
        if (isRepeat)
        {
            // repeat is on play same song again
            playSong(currentSongIndex);
        }
        else if (isShuffle)
        {
            // shuffle is on - play a random song
            Random rand = new Random();
            // nextInt(size) picks an index from 0 to size - 1; an empty list would make it throw.
            currentSongIndex = rand.nextInt(naat_title.size());
            playSong(currentSongIndex);
        }
        else
        {
            // no repeat or shuffle ON - play next song
            if (currentSongIndex < (naat_title.size() - 1))
            {
                playSong(currentSongIndex + 1);
                currentSongIndex = currentSongIndex + 1;
            }
            else
            {
                // play first song
                playSong(0);
                currentSongIndex = 0;
            }
        }
    }

    /**
     * super.onBackPressed() finishes the activity, so onDestroy also runs afterwards.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (mp.isPlaying())
        {
            // The ticker is removed before release so it does not query a released player.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp.release();
        }
        audioManager.abandonAudioFocus(this);
        mp.release();
        finish();
    }

    /**
     * Runs however the activity ends; chatListener is null when the offline alert path was taken,
     * so there is nothing to detach then.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // also when finished other than by back: stop the chat listener, the player and its focus
        if (chatListener != null)
        {
            chatQuery.removeEventListener(chatListener);
        }
        mHandler.removeCallbacks(mUpdateTimeTask);
        audioManager.abandonAudioFocus(this);
        mp.release();
    }

    /**
     * Builds a fresh request each time, with the emulator as a test device, and starts loading the
     * interstitial.
     */
    public void request_new_add()
    {
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Loads a rewarded video for the unit id in config; this request does not mark the emulator as
     * a test device.
     */
    private void loadRewardedVideoAd()
    {
        mAd.loadAd(config.rewarded_id, new AdRequest.Builder().build());
    }

    /**
     * Downloads the current track into the "Funny Poetry" folder on external storage, showing
     * progress in mpd and holding a partial wake lock so the CPU keeps running until it ends or is
     * cancelled.
     */
    private class DownloadNaat extends AsyncTask<String, Integer, String>
    {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadNaat(Context context)
        {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl)
        {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try
            {
                // Only the first argument is used; callers pass curl.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with a message that onPostExecute shows
                // as an error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // -1 when the server sends no length, which keeps the dialog indeterminate because
                // no progress is published.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // The file is named after ctitle as read when the stream opens, with ".mp3" added.
                output = new FileOutputStream("sdcard/Funny Poetry/" + ctitle + ".mp3");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks and checks for cancellation once per chunk.
                while ((count = input.read(data)) != -1)
                {
                    if (isCancelled())
                    {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                    {
                        // total is a long, so the product cannot overflow: 2,048,000 of 4,096,000
                        // bytes gives 50.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            }
            catch (Exception e)
            {
                // Any exception becomes its text, which the user sees as the download error.
                return e.toString();
            }
            finally
            {
                try
                {
                    if (output != null)
                    {
                        output.close();
                    }
                    if (input != null)
                    {
                        input.close();
                    }
                }
                catch (IOException ignored)
                {
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            // null is the success signal that onPostExecute checks for.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The partial wake lock keeps the CPU awake while the screen is off, and is released
            // in onCancelled or onPostExecute.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            mpd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // The first progress update turns the dialog from indeterminate into a 0 to 100 bar.
            mpd.setIndeterminate(false);
            mpd.setMax(100);
            mpd.setProgress(progress[0]);
        }

        /**
         * Runs instead of onPostExecute after a cancel; it releases only the wake lock, since the
         * Cancel button already dismissed the dialog.
         */
        @Override
        protected void onCancelled(String result)
        {
            mWakeLock.release();
        }

        /**
         * A non-null result is shown as an error; in both cases the download button is hidden
         * afterwards.
         */
        @Override
        protected void onPostExecute(String result)
        {
            mWakeLock.release();
            mpd.dismiss();
            if (result != null)
            {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                download_btn.setVisibility(View.GONE);
            }
            else
            {
                Toast.makeText(context, "Poetry downloaded successfully Now you can listen Offline", Toast.LENGTH_SHORT).show();
            }
            download_btn.setVisibility(View.GONE);
        }
    }
}
