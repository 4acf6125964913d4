package core.app.common.data.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import app.util.DateParser;

/**
 * One stored article of a feed. An article's guid is its link: the constructors that take a link
 * and no guid set the guid to it.
 */
@Entity(tableName = "articles", indices = {@Index("feedId"), @Index("link")})
public class Article {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int feedId;
    public String title;
    public String author;
    public String link;
    public String guid;
    public String content;
    public String summary;
    public String imageUrl;
    /** The date text as the feed gives it. */
    public String pubDate;
    /** The date in epoch millis, 0 when the feed gives none. */
    public long publishedAt;
    public int status;
    public int readState;
    public int starred;
    public String tags;
    public String mediaType;
    public String mediaUrl;
    public int hasMedia;

    public Article() {
    }

    /** A parsed article (FeedParser, JsonFeedParser). */
    @Ignore
    public Article(int feedId, String title, String author, String pubDate, long publishedAt, String link,
                   String imageUrl, String content, String summary, int status, int readState, int starred) {
        this.feedId = feedId;
        this.title = title;
        this.author = author;
        this.pubDate = pubDate;
        this.publishedAt = publishedAt;
        this.link = link;
        this.guid = link;
        this.imageUrl = imageUrl;
        this.content = content;
        this.summary = summary;
        this.status = status;
        this.readState = readState;
        this.starred = starred;
    }

    /** A stored article refreshed by FeedSyncWorker; the millis follow the date text. */
    @Ignore
    public Article(int id, int feedId, String title, String link, String content, String pubDate, String guid,
                   String author, String imageUrl, String summary, int readState, int starred, String tags) {
        this(feedId, title, author, pubDate, parseMillis(pubDate), link, imageUrl, content, summary, 1, readState, starred);
        this.id = id;
        this.guid = guid;
        this.tags = tags;
    }

    /** A stored article refreshed by FeedPeriodicSyncWorker. */
    @Ignore
    public Article(int id, int feedId, String title, String author, String content, long publishedAt, String link,
                   String imageUrl, int status, String summary, String mediaType, String mediaUrl, int hasMedia) {
        this(feedId, title, author, null, publishedAt, link, imageUrl, content, summary, status, 0, 0);
        this.id = id;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.hasMedia = hasMedia;
    }

    private static long parseMillis(String pubDate) {
        return pubDate == null || pubDate.isEmpty() ? 0 : DateParser.parseDate(pubDate, false);
    }
}
