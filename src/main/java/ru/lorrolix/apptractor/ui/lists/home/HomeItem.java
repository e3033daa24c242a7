/*
 * Wraps one News item and works out once, from its tag links, which of six topic icons the home
 * list shows for it.
 */
package ru.lorrolix.apptractor.ui.lists.home;

import ru.lorrolix.apptractor.data.models.News;
import ru.lorrolix.apptractor.data.models.NewsInTag;

public class HomeItem {
    public News news;
    public boolean inInterview;
    public boolean in4Users;
    public boolean in4Developers;
    public boolean in4Marketing;
    public boolean in4Company;
    public boolean in4IntenetOfThings;

    public HomeItem(News news) {
        this.news = news;
        // The checks compare the tag's server id (its tag_id column), not its row id.
        for (NewsInTag i : news.getTags()) {
            // Each flag starts false and turns true if any linked tag matches. A news item in
            // several of these tags sets several flags.
            if (i.tag.id==123) inInterview = true;
            if (i.tag.id==96) in4Users = true;
            if (i.tag.id==92) in4Developers = true;
            if (i.tag.id==93) in4Marketing = true;
            if (i.tag.id==101) in4Company = true;
            if (i.tag.id==311) in4IntenetOfThings = true;
        }
    }
}
