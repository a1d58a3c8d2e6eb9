package com.welvovio.funnypoetry;

public class Utilities {

    // Milliseconds as m:ss, or h:mm:ss when there are hours.
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hours > 0) {
            String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
            return hours + ":" + minutesString + ":" + secondsString;
        }
        return minutes + ":" + secondsString;
    }

    // The position as a percentage (0-100) of the total duration.
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    // The position in milliseconds for a progress of 0-100.
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
