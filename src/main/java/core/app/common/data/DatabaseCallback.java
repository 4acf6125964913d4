/*
 * Fills a newly created database from AppConfig: categories, then feed sources, then YouTube
 * feeds, each written as raw ContentValues into its table. Room calls onCreate only when the
 * database is first created, so later edits to the config resources never reach an existing
 * database. After seeding, the shared AppDatabase instance, if already assigned, is told that the
 * database is ready.
 */
package core.app.common.data;

import SelmeNia.reader.app.db.AppDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import core.app.common.AppConfig;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.FeedSource;

/** Seeds a new database with the shipped categories, feed sources and YouTube feeds. */
public class DatabaseCallback extends RoomDatabase.Callback {
    public final AppConfig appConfig;
    public final Context context;

    public DatabaseCallback(AppConfig appConfig, Context context) {
        this.appConfig = appConfig;
        this.context = context;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        super.onCreate(db);
        for (Category category : appConfig.getCategories(context)) {
            ContentValues values = new ContentValues();
            values.put("id", category.id);
            values.put("name", category.name);
            // CONFLICT_REPLACE makes a duplicate id overwrite the earlier row instead of aborting
            // the seed.
            db.insert("categories", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
        for (FeedSource source : appConfig.getSources(context)) {
            ContentValues values = new ContentValues();
            values.put("id", source.id);
            values.put("categoryId", source.categoryId);
            values.put("name", source.name);
            values.put("url", source.url);
            values.put("scrape", source.scrape);
            values.put("json", source.json);
            values.put("searchPath", source.searchPath);
            values.put("jsonSearchPath", source.jsonSearchPath);
            db.insert("feed_sources", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
        // No id column is written, so the 0 id that AppConfig gives each FeedItem is not stored.
        // Only uniqueId, title, type and extra go in.
        for (FeedItem feed : appConfig.getYoutubeFeeds(context)) {
            ContentValues values = new ContentValues();
            values.put("uniqueId", feed.uniqueId);
            values.put("title", feed.title);
            values.put("type", feed.type);
            values.put("extra", feed.extra);
            db.insert("feed_items", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
        // The null check covers onCreate running before AppDatabase.instance is assigned; no ready
        // signal is posted here in that case. postValue is used because it may be called from a
        // background thread.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.databaseReady.postValue(true);
        }
    }
}
