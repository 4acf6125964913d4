/*
 * Room generates the abstract queries. purgeOld is the only concrete method: it computes a cutoff
 * and passes it to deletePublishedBefore. The duplicate checks come in pairs, by guid or link and
 * by title plus date, each with a count form and a find form. Two of them compare the string
 * pubDate and two the numeric publishedAt.
 */
package core.app.common.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import core.app.common.data.entity.Article;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The articles as the sync workers store, find, update and trim them. */
@Dao
public abstract class ItemDao {

    /** Articles older than this, bookmarks aside, are purged at each launch. */
    public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30);

    /**
     * Counts rather than fetches, so a caller can test whether a row exists without loading it; 0
     * means the guid is new for that feed.
     */
    @Query("SELECT COUNT(*) FROM articles WHERE feedId = :feedId AND guid = :guid")
    public abstract int countArticleByGuid(int feedId, String guid);

    @Query("SELECT COUNT(*) FROM articles WHERE feedId = :feedId AND title = :title AND pubDate = :pubDate")
    public abstract int countArticleByTitleAndDate(int feedId, String title, String pubDate);

    @Query("SELECT * FROM articles WHERE feedId = :feedId AND guid = :guid LIMIT 1")
    public abstract Article findArticleByGuid(int feedId, String guid);

    @Query("SELECT COUNT(*) FROM articles WHERE feedId = :feedId AND link = :link")
    public abstract int countByFeedAndLink(int feedId, String link);

    @Query("SELECT COUNT(*) FROM articles WHERE feedId = :feedId AND title = :title AND publishedAt = :publishedAt")
    public abstract int countByFeedTitleAndDate(int feedId, String title, long publishedAt);

    @Query("SELECT * FROM articles WHERE feedId = :feedId AND link = :link LIMIT 1")
    public abstract Article findByFeedAndLink(int feedId, String link);

    @Query("SELECT * FROM articles WHERE feedId = :feedId AND title = :title AND publishedAt = :publishedAt LIMIT 1")
    public abstract Article findByFeedTitleAndDate(int feedId, String title, long publishedAt);

    @Query("SELECT * FROM articles WHERE feedId = :feedId AND title = :title AND pubDate = :pubDate LIMIT 1")
    public abstract Article findArticleByTitleAndDate(int feedId, String title, String pubDate);

    /**
     * A plain Insert aborts on conflict, so one clashing primary key fails the whole batch. The
     * returned row ids follow the input order.
     */
    @Insert
    public abstract List<Long> insertArticles(List<Article> articles);

    @Insert
    public abstract long insertArticle(Article article);

    @Update
    public abstract void updateArticles(List<Article> articles);

    /** Newest first, so trimming keeps the newest. */
    @Query("SELECT id FROM articles ORDER BY publishedAt DESC, id DESC")
    public abstract List<Integer> getArticleIds();

    @Query("DELETE FROM articles WHERE id IN (:ids)")
    public abstract void deleteArticles(List<Integer> ids);

    @Query("SELECT guid FROM articles")
    public abstract List<String> getArticleGuids();

    @Query("SELECT link FROM articles")
    public abstract List<String> getAllLinks();

    /**
     * Takes longs, the type insertArticles returns, so newly inserted rows can be read back newest
     * first.
     */
    @Query("SELECT * FROM articles WHERE id IN (:ids) ORDER BY publishedAt DESC, id DESC")
    public abstract List<Article> getByIds(List<Long> ids);

    /**
     * starred = 0 limits the delete to rows that are not bookmarked. The return value is the
     * number of rows deleted.
     */
    @Query("DELETE FROM articles WHERE starred = 0 AND publishedAt < :before")
    public abstract int deletePublishedBefore(long before);

    /** Deletes the articles published more than MAX_AGE_MILLIS ago; bookmarked articles stay. */
    public int purgeOld() {
        // With 30 days being 2,592,000,000 ms, a call at time T deletes unstarred rows whose
        // publishedAt is below T minus 2,592,000,000. This only lines up if publishedAt is stored
        // in epoch milliseconds.
        return deletePublishedBefore(System.currentTimeMillis() - MAX_AGE_MILLIS);
    }
}
