/*
 * Pairs the int progress value in to with the podcast it applies to. Both fields are public and
 * mutable.
 */
package ru.lorrolix.apptractor.events;

import ru.lorrolix.apptractor.data.models.Podcast;

public class ePlayerUdateProgress {
    public int to;
    public Podcast podcast;

    public ePlayerUdateProgress(int to, Podcast item) {
        this.to = to;
        this.podcast = item;

    }

}
