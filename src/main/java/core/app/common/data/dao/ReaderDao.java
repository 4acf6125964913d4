/*
 * Room queries behind the reader: int arrays of article ids for paging, LiveData lists for the
 * list screens, and reads and writes of video_entries. Every article query sorts by publishedAt
 * and then by id, both descending. Rows with the same time therefore keep a fixed order, and the
 * id arrays line up with the lists.
 */
package core.app.common.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import core.app.common.data.entity.Article;
import core.app.common.data.entity.VideoEntry;

import java.util.List;

/**
 * What the reader shows: the id lists the entry pager swipes through (newest first; "new" ones are
 * the bookmarks), one entry, and the stored videos.
 */
@Dao
public interface ReaderDao {

    @Query("SELECT id FROM articles ORDER BY publishedAt DESC, id DESC")
    int[] getAllEntryIds();

    @Query("SELECT id FROM articles WHERE readState = 0 ORDER BY publishedAt DESC, id DESC")
    int[] getAllUnreadEntryIds();

    /**
     * Category filtering joins on feed_sources, so an article whose feedId has no matching source
     * row never appears in any category.
     */
    @Query("SELECT a.id FROM articles a JOIN feed_sources s ON a.feedId = s.id WHERE s.categoryId = :categoryId"
            + " ORDER BY a.publishedAt DESC, a.id DESC")
    int[] getCategoryEntryIds(int categoryId);

    @Query("SELECT a.id FROM articles a JOIN feed_sources s ON a.feedId = s.id WHERE s.categoryId = :categoryId"
            + " AND a.readState = 0 ORDER BY a.publishedAt DESC, a.id DESC")
    int[] getCategoryUnreadEntryIds(int categoryId);

    @Query("SELECT id FROM articles WHERE starred = 1 ORDER BY publishedAt DESC, id DESC")
    int[] getNewEntryIds();

    @Query("SELECT id FROM articles WHERE starred = 1 AND readState = 0 ORDER BY publishedAt DESC, id DESC")
    int[] getNewUnreadEntryIds();

    @Query("SELECT id FROM articles WHERE feedId = :feedId ORDER BY publishedAt DESC, id DESC")
    int[] getEntryIds(int feedId);

    @Query("SELECT id FROM articles ORDER BY publishedAt DESC, id DESC")
    int[] getEntryIds();

    @Query("SELECT id FROM articles WHERE feedId = :feedId AND readState = 0 ORDER BY publishedAt DESC, id DESC")
    int[] getUnreadEntryIds(int feedId);

    @Query("SELECT id FROM articles WHERE readState = 0 ORDER BY publishedAt DESC, id DESC")
    int[] getUnreadEntryIds();

    /**
     * The query sits inside % wildcards, so a % or _ typed by the user also acts as a wildcard,
     * and SQLite's LIKE ignores ASCII case. An empty query matches every row whose title or
     * content is not null.
     */
    @Query("SELECT id FROM articles WHERE title LIKE '%' || :query || '%' OR content LIKE '%' || :query || '%'"
            + " ORDER BY publishedAt DESC, id DESC")
    int[] searchEntryIds(String query);

    @Query("SELECT id FROM articles WHERE starred = 1 AND (title LIKE '%' || :query || '%'"
            + " OR content LIKE '%' || :query || '%') ORDER BY publishedAt DESC, id DESC")
    int[] searchNewEntryIds(String query);

    @Query("SELECT * FROM articles WHERE id = :id")
    Article getEntry(int id);

    @Query("SELECT COUNT(*) FROM video_entries WHERE feedId = :feedId AND videoId = :videoId")
    int countByVideo(int feedId, String videoId);

    @Query("SELECT * FROM video_entries WHERE feedId = :feedId AND videoId = :videoId LIMIT 1")
    VideoEntry findByVideo(int feedId, String videoId);

    /**
     * (:unreadOnly = 0 OR a.readState = 0) lets one query serve both modes. Room binds the boolean
     * as 1 or 0: with false the first term is true for every row, and with true only rows with
     * readState 0 pass. The LiveData runs the query again whenever articles or feed_sources
     * change.
     */
    @Query("SELECT a.* FROM articles a JOIN feed_sources s ON a.feedId = s.id WHERE s.categoryId = :categoryId"
            + " AND (:unreadOnly = 0 OR a.readState = 0) ORDER BY a.publishedAt DESC, a.id DESC")
    LiveData<List<Article>> getCategoryEntries(int categoryId, boolean unreadOnly);

    @Query("SELECT * FROM articles WHERE feedId = :feedId AND (:unreadOnly = 0 OR readState = 0)"
            + " ORDER BY publishedAt DESC, id DESC")
    LiveData<List<Article>> getSourceEntries(int feedId, boolean unreadOnly);

    @Query("SELECT * FROM articles WHERE starred = 1 AND (:unreadOnly = 0 OR readState = 0)"
            + " ORDER BY publishedAt DESC, id DESC")
    LiveData<List<Article>> getBookmarks(boolean unreadOnly);

    @Query("SELECT * FROM articles WHERE title LIKE '%' || :query || '%' OR content LIKE '%' || :query || '%'"
            + " ORDER BY publishedAt DESC, id DESC")
    LiveData<List<Article>> searchEntries(String query);

    @Query("SELECT * FROM articles WHERE starred = 1 AND (title LIKE '%' || :query || '%'"
            + " OR content LIKE '%' || :query || '%') ORDER BY publishedAt DESC, id DESC")
    LiveData<List<Article>> searchBookmarks(String query);

    /**
     * Emits again whenever video_entries changes, for example after insertAll or updateAll.
     */
    @Query("SELECT * FROM video_entries ORDER BY publishedMillis DESC, rowId DESC")
    LiveData<List<VideoEntry>> getVideos();

    /**
     * A plain Insert aborts on a key clash; updateAll matches rows by their primary key.
     */
    @Insert
    void insertAll(List<VideoEntry> entries);

    @Update
    void updateAll(List<VideoEntry> entries);
}
