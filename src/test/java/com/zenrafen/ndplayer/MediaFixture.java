package com.zenrafen.ndplayer;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Media files in a temporary folder, served by the media-store stand-in: videos in Movies (two,
 * plus an empty one) and Camera, music in Music and a ringtone that is not music.
 */
public final class MediaFixture {
    private MediaFixture() {
    }

    public static File create(File root) throws IOException {
        write(root, "Movies/b.mp4", 2048);
        write(root, "Movies/a.mp4", 1024);
        write(root, "Movies/empty.mp4", 0);
        write(root, "Camera/c.mp4", 512);
        write(root, "Music/song.mp3", 256);
        write(root, "Ringtones/ring.mp3", 128);
        MediaProvider.setFolder(root);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return root;
    }

    private static void write(File root, String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }
}
