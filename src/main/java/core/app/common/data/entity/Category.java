/*
 * A Room row of categories: an id that is set, not generated, and a name.
 */
package core.app.common.data.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "categories")
public class Category {
    @PrimaryKey
    public int id;
    public String name;
}
