package core.app.common.data.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A link known to the sync with its state: 1 while an article holds it, 0 once it was pending. */
@Entity(tableName = "link_markers")
public class LinkMarker {
    @PrimaryKey
    @NonNull
    public String link = "";
    public int state;
}
