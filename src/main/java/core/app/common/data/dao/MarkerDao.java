/*
 * Room queries on link_markers: read the links in state 1, set one state on a set of links, and
 * save markers with REPLACE on conflict.
 */
package core.app.common.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import core.app.common.data.entity.LinkMarker;

import java.util.List;

/** The links the sync has marked. */
@Dao
public interface MarkerDao {

    @Query("SELECT link FROM link_markers WHERE state = 1")
    List<String> getPendingLinks();

    /**
     * Only updates markers that already exist; a link with no row is not added.
     */
    @Query("UPDATE link_markers SET state = :state WHERE link IN (:links)")
    void setLinkState(int state, List<String> links);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAll(List<LinkMarker> markers);
}
