/*
 * Reports only whether loading podcasts succeeded; isSuccess starts false.
 */
package ru.lorrolix.apptractor.events;

public class ePodcastsComplete {
    public boolean isSuccess = false;

    public ePodcastsComplete(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
