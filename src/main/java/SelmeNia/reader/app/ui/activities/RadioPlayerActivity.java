/*
 * Plays a network audio stream with one toggle button. mediaPlayer is the only state: it is
 * non-null from play until release, and both onClick's choice between play and stop and the
 * button's label are read from it. play prepares the stream asynchronously, and onPrepared starts
 * the player only if it is still the current one. stop, onError and onDestroy all go through
 * release, which nulls the field so that the next click creates a new player.
 */
package SelmeNia.reader.app.ui.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import com.SelmeNia.app.R;

import java.io.IOException;

/**
 * Plays the online radio stream (R.string.settings_radio_stream_url). One button starts and
 * stops it; the player is released on stop, on error and in onDestroy.
 */
public class RadioPlayerActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    // null while stopped
    public MediaPlayer mediaPlayer;
    public Button playButton;
    public TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        playButton = findViewById(R.id.radio_play_button);
        statusView = findViewById(R.id.radio_status);
        playButton.setOnClickListener(this);
        // No player exists yet, so the button reads Play.
        showState(R.string.radio_stopped);
    }

    @Override
    public void onClick(View view) {
        if (mediaPlayer != null) {
            stop();
        } else {
            play();
        }
    }

    /** Prepares the stream asynchronously; it starts in onPrepared. */
    public void play() {
        // Each play builds a new player, because release leaves the old one unusable and nulls the
        // field.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(getString(R.string.settings_radio_stream_url));
            mediaPlayer.prepareAsync();
            // The field is already set here, so the button reads Stop while buffering, and a click
            // during buffering stops the stream.
            showState(R.string.radio_buffering);
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            // Released before showState so that the label falls back to Play.
            release();
            showState(R.string.radio_error);
        }
    }

    public void stop() {
        release();
        showState(R.string.radio_stopped);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A player released (stopped) while preparing is not started.
        if (player == mediaPlayer) {
            player.start();
            showState(R.string.radio_playing);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        release();
        showState(R.string.radio_error);
        // Returning true marks the error as handled, so the player does not go on to call a
        // completion listener.
        return true;
    }

    /** The status line and the button's label (Stop while a player exists, else Play). */
    public void showState(int statusResId) {
        statusView.setText(statusResId);
        playButton.setText(mediaPlayer != null ? R.string.radio_stop : R.string.radio_play);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Released before super, so the stream stops when the screen is destroyed.
        release();
        super.onDestroy();
    }
}
