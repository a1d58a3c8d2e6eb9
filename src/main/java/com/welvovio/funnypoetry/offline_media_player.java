/*
 * Plays the poems listed by offline_tracks, starting at the songIndex extra and stepping through
 * the list with wrap-around at both ends. One MediaPlayer is reset and reused for every track.
 * mUpdateTimeTask reposts itself on mHandler every 100 ms while playing, refreshing the time
 * labels and the 0-100 seek bar through Utilities. Touching the seek bar pauses those updates, and
 * releasing it seeks and resumes them. Completion advances to the next track, and back stops the
 * updates before releasing the player.
 */
package com.welvovio.funnypoetry;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class offline_media_player extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
{
    private Button play_btn, btnNext, btnPrevious;
    private SeekBar songProgressBar;
    private TextView songTitle, songCurrentDurationLabel, songTotalDurationLabel;
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    private Utilities utils;
    private int currentSongIndex;
    /**
     * These refer to the lists held by offline_tracks rather than copies, so titles and paths are
     * read at each play and must stay index-aligned.
     */
    ArrayList<String> naat_title = offline_tracks.naat_title, naat_url = offline_tracks.naat_url;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_player);
        play_btn = (Button) findViewById(R.id.play_btn);
        btnNext = (Button) findViewById(R.id.next_btn);
        btnPrevious = (Button) findViewById(R.id.prev_btn);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitle = (TextView) findViewById(R.id.song_Title);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        mp = new MediaPlayer();
        utils = new Utilities();
        songProgressBar.setOnSeekBarChangeListener(this);
        mp.setOnCompletionListener(this);
        // Starts the track chosen by the launching intent before any button is wired.
        playSong(getIntent().getExtras().getInt("songIndex"));
        play_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (mp.isPlaying())
                {
                    mp.pause();
                    play_btn.setBackgroundResource(R.drawable.play);
                }
                else
                {
                    mp.start();
                    // Resuming must repost the progress task, because it stopped rescheduling
                    // itself once isPlaying turned false on pause.
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                    play_btn.setBackgroundResource(R.drawable.btn_pause);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                playNext();
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // play the last song from the first
                playSong(currentSongIndex > 0 ? currentSongIndex - 1 : naat_title.size() - 1);
            }
        });
    }

    /**
     * Shared by the next button and by completion. With three tracks, index 2 moves to 0.
     */
    private void playNext()
    {
        // play the first song after the last
        playSong(currentSongIndex < naat_title.size() - 1 ? currentSongIndex + 1 : 0);
    }

    public void playSong(final int songIndex)
    {
        try
        {
            // Cancels any pending update first, so it cannot read the player while it is being
            // reset.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp.reset();
            mp.setDataSource(naat_url.get(songIndex));
            // Set only after setDataSource accepts the path, so a rejected path keeps the old
            // index. A failure in prepare comes after the index has already changed.
            currentSongIndex = songIndex;
            mp.prepare();
            mp.start();
            songTitle.setText(naat_title.get(songIndex));
            play_btn.setBackgroundResource(R.drawable.btn_pause);
            songProgressBar.setProgress(0);
            // Progress is kept as a percentage, so the maximum stays 100 whatever the track
            // length.
            songProgressBar.setMax(100);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e)
        {
            // On failure nothing else is updated and no progress task is posted.
            e.printStackTrace();
        }
    }

    private Runnable mUpdateTimeTask = new Runnable()
    {
        public void run()
        {
            // Once the player is paused or stopped the task stops reposting, which ends the loop
            // until something posts it again.
            if (mp.isPlaying())
            {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();
                songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
                songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
                songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stops updates while dragging, so the task does not move the thumb away from the finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Turns the 0-100 bar value back into milliseconds. For example, 50 on a 60000 ms track
        // seeks to 30000.
        mp.seekTo(utils.progressToTimer(seekBar.getProgress(), mp.getDuration()));
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // When a track ends the next one starts, returning to the first after the last.
        playNext();
    }

    @Override
    public void onBackPressed()
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The update task was removed first because it calls isPlaying on this player, which must
        // not be used after release.
        mp.release();
        super.onBackPressed();
    }
}
