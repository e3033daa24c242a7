/*
 * Names the podcast a player stop concerns. The empty constructor leaves podcast null.
 */
package ru.lorrolix.apptractor.events;

import ru.lorrolix.apptractor.data.models.Podcast;

public class ePlayerStop {
    public Podcast podcast;

    public ePlayerStop() {
    }

    public ePlayerStop(Podcast item) {
        this.podcast = item;
    }

}
