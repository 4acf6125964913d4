/*
 * Shows the stored YouTube videos as rows of a title and a channel, duration and view-count line,
 * and drives their syncing through WorkManager. On view creation it observes the video list, adds
 * a scroll listener that asks for more at the list's end, and starts a first sync. videos is
 * filled in row order, so a tap indexes it directly.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.service.YoutubeTypeSyncWorker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.util.AppUtils;

import com.SelmeNia.app.R;

import core.app.common.data.FeedRepository;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.VideoEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored videos, newest first. Opening it syncs the YouTube feeds (titles of pending feeds,
 * then each feed's videos); the list's end loads each feed's next page; a tap opens the video.
 */
public class VideoFragment extends RecyclerFragment {
    List<VideoEntry> videos = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FeedRepository repository = ((MyApplication) requireContext().getApplicationContext()).getRepository();
        // The rows are rebuilt from the whole list on each change.
        repository.database.getReaderDao().getVideos().observe(getViewLifecycleOwner(), list -> {
            videos = list;
            List<String[]> rows = new ArrayList<>();
            for (VideoEntry video : list) {
                rows.add(new String[]{video.title,
                        getString(R.string.video_info, video.channelTitle, video.duration, video.viewCount)});
            }
            showRows(rows);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) is false once
                // the last row is reached.
                if (dy > 0 && !list.canScrollVertically(1)) {
                    sync(repository, true);
                }
            }
        });
        sync(repository, false);
    }

    void sync(FeedRepository repository, boolean loadMore) {
        // The context and WorkManager are taken here on the calling thread, so the background task
        // only uses what it captured.
        Context context = requireContext().getApplicationContext();
        WorkManager workManager = WorkManager.getInstance(context);
        if (!loadMore) {
            // A load-more skips this general run and enqueues only the per-feed requests.
            workManager.enqueue(new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class)
                    .setInputData(new Data.Builder().putBoolean("is_type_video", false).build()).build());
        }
        // The feed list is read on the DATABASE executor, off the main thread.
        EntryPageFragment.DATABASE.execute(() -> {
            for (FeedItem feed : repository.database.getFeedDao().getAll()) {
                // Only feed type 1 is sent as a channel; every other type goes with is_channel
                // false.
                Data data = new Data.Builder().putInt("id", feed.id).putString("unique_id", feed.uniqueId)
                        .putBoolean("is_channel", feed.type == 1).putBoolean("is_load_more", loadMore).build();
                // one sync of a feed at a time
                workManager.enqueueUniqueWork("video_sync_" + feed.id, ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class).setInputData(data).build());
            }
        });
    }

    @Override
    void onRowClicked(int position) {
        // The watch URL is built from the tapped row's videoId.
        AppUtils.openUrl(requireActivity(), "https://www.youtube.com/watch?v=" + videos.get(position).videoId);
    }
}
