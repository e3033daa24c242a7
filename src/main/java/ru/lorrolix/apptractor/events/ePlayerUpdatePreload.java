/*
 * Pairs a preload percent with its podcast. The constructor stores the value as given, with no
 * range check.
 */
package ru.lorrolix.apptractor.events;

import ru.lorrolix.apptractor.data.models.Podcast;

public class ePlayerUpdatePreload {
    public int percent;
    public Podcast podcast;

    public ePlayerUpdatePreload(int percent, Podcast item) {
        this.percent = percent;
        this.podcast = item;

    }

}
