/*
 * Names the podcast a player start concerns. Built without arguments, podcast is null.
 */
package ru.lorrolix.apptractor.events;

import ru.lorrolix.apptractor.data.models.Podcast;

public class ePlayerStart {
    public Podcast podcast;

    public ePlayerStart(){

    }

    public ePlayerStart(Podcast item) {
           this.podcast = item;

     }

}
