/*
 * Wraps the DAOs behind a few calls: category and source lookups, pending YouTube feeds, article
 * read state and link markers. It keeps no state besides the database, so each call goes straight
 * to one DAO method.
 */
package core.app.common.data;

import SelmeNia.reader.app.db.AppDatabase;

import core.app.common.data.entity.Article;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.FeedSource;
import core.app.common.data.entity.LinkMarker;

import java.util.ArrayList;
import java.util.List;

/** The one entry to the database for the workers and screens; built once by MyApplication. */
public class FeedRepository {

    public static FeedRepository instance;

    public final AppDatabase database;

    public FeedRepository(AppDatabase database) {
        this.database = database;
    }

    public List<Category> getCategories() {
        return database.getSourceDao().getCategories();
    }

    public List<FeedSource> getFeedsByCategory(int categoryId) {
        return database.getSourceDao().getByCategory(categoryId);
    }

    /** The YouTube feeds not yet titled. */
    public List<FeedItem> getPendingItems() {
        return database.getFeedDao().getPending();
    }

    /**
     * Only the article ids are used, and every other field of the passed articles is ignored. All
     * rows are set to the new state in one UPDATE.
     */
    public void updateReadState(int state, List<Article> articles) {
        List<Integer> ids = new ArrayList<>();
        for (Article article : articles) {
            ids.add(article.id);
        }
        database.getReadStateDao().updateReadState(state, ids);
    }

    /**
     * Returns the links whose marker state is 1.
     */
    public List<String> getPendingLinks() {
        return database.getMarkerDao().getPendingLinks();
    }

    public void setLinkState(int state, List<String> links) {
        database.getMarkerDao().setLinkState(state, links);
    }

    /** Marks each link with the flag, adding the links not yet marked. */
    public void setLinkFlags(int flag, List<String> links) {
        // Null links are dropped before saving. saveAll uses REPLACE, so a marker that clashes on
        // its key is replaced by the new one with this flag.
        List<LinkMarker> markers = new ArrayList<>();
        for (String link : links) {
            if (link != null) {
                LinkMarker marker = new LinkMarker();
                marker.link = link;
                marker.state = flag;
                markers.add(marker);
            }
        }
        database.getMarkerDao().saveAll(markers);
    }
}
