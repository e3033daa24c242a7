/*
 * Pairs a News entry with six flags, each telling whether the news carries one specific tag id, so
 * the tag list can show its icons without scanning the tags on every bind.
 */
package ru.lorrolix.apptractor.ui.lists.tag;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.NewsInTag;

public class TagItem {

	public News news;
	public boolean inInterview = false;
	public boolean in4Users = false;
	public boolean in4Developers = false;
	public boolean in4Marketing = false;
	public boolean in4Company = false;
	public boolean in4IntenetOfThings = false;
	
	public TagItem(News news) {
		this.news = news;

		// The flags are computed once here: news with tags 92 and 311 ends with in4Developers and
		// in4IntenetOfThings true and the rest false. Any other id sets no flag, and a repeated id
		// only sets the same flag again.
		for (NewsInTag i : news.getTags()) {
			if(i.tag.id == 123){
				inInterview = true;
			}

			if(i.tag.id == 96){
				in4Users = true;
			}
			
			if(i.tag.id == 92){
				in4Developers = true;
			}
			
			if(i.tag.id == 93){
				in4Marketing = true;
			}
			
			if(i.tag.id == 101){
				in4Company = true;
			}
			
			if(i.tag.id == 311){
				in4IntenetOfThings = true;
			}
		}
	}
}
