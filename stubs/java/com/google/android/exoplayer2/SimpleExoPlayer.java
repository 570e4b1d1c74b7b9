/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loads its source off the main thread, then plays by the Android clock to the source's length. */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private long durationMs;
    private long positionMs;
    private long startedAtMs;
    private int loads;

    public static final class Builder {
        /**
         * Ignores the context, which ExoPlayer's builder uses to create renderers and other
         * components.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int load = ++loads;
        if (resetPosition) {
            positionMs = 0;
            startedAtMs = SystemClock.elapsedRealtime();
        }
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = mediaSource.load();
                handler.post(() -> {
                    if (load == loads) {
                        durationMs = duration;
                        setState(STATE_READY);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (load == loads) {
                        setState(STATE_IDLE);
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(ExoPlaybackException.createForSource(e));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // ExoPlayer also reports a changed flag to onPlayerStateChanged; this stub calls only
        // onIsPlayingChanged.
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    public long getCurrentPosition() {
        return playing ? Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - startedAtMs) : positionMs;
    }

    /**
     * Fixed at 0 here, whereas ExoPlayer returns the index of the window being played.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public void release() {
        loads++;
        handler.removeCallbacks(end);
        listeners.clear();
        playing = false;
        state = STATE_IDLE;
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        updatePlaying();
    }

    private void updatePlaying() {
        boolean now = state == STATE_READY && playWhenReady;
        if (now == playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playing = now;
        startedAtMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(end);
        if (now) {
            handler.postDelayed(end, durationMs - positionMs);
        }
        for (EventListener listener : listeners) {
            listener.onIsPlayingChanged(now);
        }
    }
}
