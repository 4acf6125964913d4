/*
 * Two UPDATE queries on articles: one sets readState for many ids, the other sets the starred flag
 * for a single id.
 */
package core.app.common.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/** Read state and bookmark of articles. */
@Dao
public interface ReadStateDao {

    @Query("UPDATE articles SET readState = :state WHERE id IN (:ids)")
    void updateReadState(int state, List<Integer> ids);

    @Query("UPDATE articles SET starred = :starred WHERE id = :id")
    void setStarred(int id, int starred);
}
