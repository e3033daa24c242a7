/*
 * Names the podcast a player refresh concerns. The no-argument form leaves podcast null.
 */
package ru.lorrolix.apptractor.events;

import ru.lorrolix.apptractor.data.models.Podcast;

public class ePlayerRefreshPodcast {
    public Podcast podcast;

    public ePlayerRefreshPodcast(){

    }

    public ePlayerRefreshPodcast(Podcast item) {
        this.podcast = item;

    }

}
