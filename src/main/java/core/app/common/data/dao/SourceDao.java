/*
 * Reads categories and feed sources through Room, each list ordered by id; getByCategory filters
 * sources on their categoryId column, which the feed_sources table indexes.
 */
package core.app.common.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedSource;

import java.util.List;

/** The categories and their feed sources. */
@Dao
public interface SourceDao {

    @Query("SELECT * FROM categories ORDER BY id")
    List<Category> getCategories();

    @Query("SELECT * FROM feed_sources ORDER BY id")
    List<FeedSource> getAll();

    @Query("SELECT * FROM feed_sources WHERE categoryId = :categoryId ORDER BY id")
    List<FeedSource> getByCategory(int categoryId);
}
