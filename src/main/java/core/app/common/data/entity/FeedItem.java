package core.app.common.data.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A YouTube feed: uniqueId is the channel or playlist id, type 1 a channel and 0 a playlist. A
 * feed without a title is pending until YoutubeTypeSyncWorker titles it.
 */
@Entity(tableName = "feed_items", indices = {@Index(value = "uniqueId", unique = true)})
public class FeedItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String uniqueId;
    public String title;
    public int type;
    public String extra;

    public FeedItem() {
    }

    @Ignore
    public FeedItem(int id, String uniqueId, String title, int type, String extra) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.title = title;
        this.type = type;
        this.extra = extra;
    }
}
