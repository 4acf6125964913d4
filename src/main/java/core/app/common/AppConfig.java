/*
 * Turns three string-array resources into the rows that DatabaseCallback inserts into a new
 * database. Ids come from array order. Reordering an array therefore changes the ids that source
 * rows and article feedIds point to.
 */
package core.app.common;

import android.content.Context;

import com.SelmeNia.app.R;

import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.FeedSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shipped configuration, read from res/values/config.xml: the categories (id = position
 * + 1), the feed sources ("categoryId|name|url|scrape|json|searchPath|jsonSearchPath", id =
 * position + 1) and the YouTube feeds ("channel or playlist id|type", 1 a channel, 0 a playlist).
 */
public class AppConfig {

    public List<Category> getCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        // Category ids start at 1: the first name becomes id 1, the second id 2, and so on.
        String[] names = context.getResources().getStringArray(R.array.config_categories);
        for (int i = 0; i < names.length; i++) {
            Category category = new Category();
            category.id = i + 1;
            category.name = names[i];
            categories.add(category);
        }
        return categories;
    }

    public List<FeedSource> getSources(Context context) {
        List<FeedSource> sources = new ArrayList<>();
        String[] rows = context.getResources().getStringArray(R.array.config_sources);
        for (int i = 0; i < rows.length; i++) {
            // The -1 limit keeps trailing empty fields, so "2|News|u|0|0||" still gives seven
            // fields, with empty search paths. A row with fewer than seven fields throws
            // ArrayIndexOutOfBoundsException. A categoryId, scrape or json that is not a number
            // throws NumberFormatException.
            String[] f = rows[i].split("\\|", -1);
            FeedSource source = new FeedSource();
            source.id = i + 1;
            source.categoryId = Integer.parseInt(f[0]);
            source.name = f[1];
            source.url = f[2];
            source.scrape = Integer.parseInt(f[3]);
            source.json = Integer.parseInt(f[4]);
            source.searchPath = f[5];
            source.jsonSearchPath = f[6];
            sources.add(source);
        }
        return sources;
    }

    /** Pending feeds: untitled until YoutubeTypeSyncWorker reads them. */
    public List<FeedItem> getYoutubeFeeds(Context context) {
        List<FeedItem> feeds = new ArrayList<>();
        for (String row : context.getResources().getStringArray(R.array.config_youtube_feeds)) {
            // The empty title written here is what FeedDao.getPending selects, so every seeded
            // feed starts out pending. The second field must parse as an int.
            String[] f = row.split("\\|", -1);
            feeds.add(new FeedItem(0, f[0], "", Integer.parseInt(f[1]), ""));
        }
        return feeds;
    }
}
