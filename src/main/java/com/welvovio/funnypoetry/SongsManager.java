/*
 * Builds the offline playlist by listing the download folder. It sorts the files and turns each
 * .mp3 into a map holding a display title and the file's path.
 */
package com.welvovio.funnypoetry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SongsManager {

    // The folder content_page downloads into.
    final String MEDIA_PATH = "sdcard/Funny Poetry/";

    // One map per .mp3 file of the download folder: songTitle and songPath.
    public ArrayList<HashMap<String, String>> getPlayList() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        File[] files = new File(MEDIA_PATH).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, so the caller gets an
        // empty list.
        if (files == null) {
            return songsList;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // The match is case-sensitive, so a file ending in .MP3 is skipped.
            if (name.endsWith(".mp3")) {
                HashMap<String, String> song = new HashMap<String, String>();
                // Cuts off the four characters of ".mp3", so "Poem.mp3" becomes "Poem".
                song.put("songTitle", name.substring(0, name.length() - 4));
                song.put("songPath", file.getPath());
                songsList.add(song);
            }
        }
        return songsList;
    }
}
