/*
 * Declares the Room database over six entity types and lazily creates one process-wide instance,
 * stored as myApp.db3, on first request. The first caller's config and context go into a
 * DatabaseCallback added to the builder. The databaseReady LiveData is set to true at once when
 * the database file already exists.
 */
package SelmeNia.reader.app.db;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import core.app.common.AppConfig;
import core.app.common.data.DatabaseCallback;
import core.app.common.data.dao.FeedDao;
import core.app.common.data.dao.ItemDao;
import core.app.common.data.dao.MarkerDao;
import core.app.common.data.dao.ReadStateDao;
import core.app.common.data.dao.ReaderDao;
import core.app.common.data.dao.SourceDao;
import core.app.common.data.entity.Article;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.FeedSource;
import core.app.common.data.entity.LinkMarker;
import core.app.common.data.entity.VideoEntry;

import java.io.File;

@Database(entities = {Category.class, FeedSource.class, Article.class, FeedItem.class, VideoEntry.class,
        LinkMarker.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    // Posted true only by getDatabase, and only when the file existed at build time; otherwise
    // this class leaves it without a value.
    public final MutableLiveData<Boolean> databaseReady;
    public abstract FeedDao getFeedDao();

    public abstract ItemDao getItemDao();

    public abstract SourceDao getSourceDao();

    public abstract ReadStateDao getReadStateDao();

    public abstract ReaderDao getReaderDao();

    public abstract MarkerDao getMarkerDao();

    public AppDatabase() {
        databaseReady = new MutableLiveData<>();
    }

    // Uses double-checked locking on the class. Only the call that builds the instance uses
    // appConfig and the context; later calls ignore them.
    public static AppDatabase getDatabase(Context context, AppConfig appConfig) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    final Context appContext = context.getApplicationContext();
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(
                            appContext, AppDatabase.class, "myApp.db3");
                    DatabaseCallback callback = new DatabaseCallback(appConfig, appContext);
                    builder.addCallback(callback);
                    instance = builder.build();

                    // Room creates the file when the database is first opened, not at build time,
                    // so on a first install this check is false. postValue is used because callers
                    // such as the splash task run off the main thread.
                    final File databasePath = context.getApplicationContext().getDatabasePath("myApp.db3");
                    if (databasePath.exists()) {
                        instance.databaseReady.postValue(true);
                    }
                }
            }
        }
        return instance;
    }
}
