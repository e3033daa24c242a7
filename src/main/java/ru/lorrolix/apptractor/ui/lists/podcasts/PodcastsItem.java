/*
 * Wraps one Podcast as a row of the podcasts list.
 */
package ru.lorrolix.apptractor.ui.lists.podcasts;

import ru.lorrolix.apptractor.data.models.Podcast;

public class PodcastsItem {

	public Podcast podcast;
	
	public PodcastsItem(Podcast podcast){
		this.podcast = podcast;
	}
}
