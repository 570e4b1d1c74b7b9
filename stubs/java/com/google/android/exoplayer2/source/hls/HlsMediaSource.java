/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** An HLS media playlist whose length is the sum of its segments' #EXTINF durations. */
public final class HlsMediaSource implements MediaSource {
    private final DataSource dataSource;
    private final Uri uri;

    private HlsMediaSource(DataSource dataSource, Uri uri) {
        this.dataSource = dataSource;
        this.uri = uri;
    }

    /**
     * Unlike ExoPlayer's, which prepares media for a player, this only reads the playlist once and
     * sums its #EXTINF durations, so a master playlist gives 0.
     */
    @Override
    public long load() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.open(uri), StandardCharsets.UTF_8))) {
            if (!"#EXTM3U".equals(reader.readLine())) {
                throw new IOException("Not an HLS playlist: " + uri);
            }
            double seconds = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
            return (long) (seconds * 1000);
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory.createDataSource(), uri);
        }
    }
}
