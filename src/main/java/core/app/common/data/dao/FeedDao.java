/*
 * Room queries over feed_items: a lookup by uniqueId, all rows ordered by id, the untitled rows,
 * and a bulk save that replaces a row on key conflict.
 */
package core.app.common.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import core.app.common.data.entity.FeedItem;

import java.util.List;

/** The YouTube feeds. */
@Dao
public interface FeedDao {

    @Query("SELECT * FROM feed_items WHERE uniqueId = :uniqueId LIMIT 1")
    FeedItem findById(String uniqueId);

    @Query("SELECT * FROM feed_items ORDER BY id")
    List<FeedItem> getAll();

    /**
     * Both null and empty titles count as pending, which covers the empty titles written by the
     * seed.
     */
    @Query("SELECT * FROM feed_items WHERE title IS NULL OR title = ''")
    List<FeedItem> getPending();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAll(List<FeedItem> items);
}
