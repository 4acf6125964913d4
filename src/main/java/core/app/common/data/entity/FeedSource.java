package core.app.common.data.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A feed of a category. scrape 1: the feed url returns a JSON feed; json 1: the search results
 * (jsonSearchPath) are JSON, else the searchPath results are a feed.
 */
@Entity(tableName = "feed_sources", indices = {@Index("categoryId")})
public class FeedSource {
    @PrimaryKey
    public int id;
    public int categoryId;
    public String name;
    public String url;
    public int scrape;
    public int json;
    public String searchPath;
    public String jsonSearchPath;
}
