/*
 * Queries MediaStore for video or audio files on the calling thread. It builds a MediaFile for
 * each row whose file on disk has a nonzero length and hands the list to the matching holder's
 * setFiles. It then returns the paths of those same rows in the same order. VideoListHolder
 * receives the videos and AudioListHolder the audio, and a holder is skipped when its getInstance
 * returns null. Both methods close their cursor before returning.
 */
package com.zenrafen.ndplayer.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.player.base.model.MediaFile;

import com.zenrafen.ndplayer.utils.holders.AudioListHolder;
import com.zenrafen.ndplayer.utils.holders.VideoListHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton: the constructor is private and callers use MediaScanner.instance.
 */
public final class MediaScanner {
    @NotNull
    public static final MediaScanner instance=new MediaScanner();

    private MediaScanner(){

    }
    @Nullable
    public final ArrayList<String> loadVideoFiles(@NotNull Activity activity) {
        ArrayList<String> filesFound=null;
        Cursor cursor = null;
        try {
            List<MediaFile> arrayList = new ArrayList<>();
            Uri Videouri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The projection order fixes the column indexes used below: 0 is the file path, 1 the
            // display name, 2 the duration and 3 the id.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID};

            cursor = activity.getContentResolver().query(Videouri, projection, null, null, null);

            filesFound = new ArrayList<>();

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // File.length returns 0 for a file that is missing or empty, so such rows are
                    // skipped. A null path makes new File throw, which sends this method to its
                    // catch block.
                    File file = new File(cursor.getString(0));
                    if (file.length() != 0 && file.length() > 0) {

                       MediaFile videoModel = new MediaFile();
                     videoModel.setPath(cursor.getString(0));
                     videoModel.setFile(new File(cursor.getString(0)));
                      videoModel.setType("type_video");

                        String str = cursor.getString(1);
                        // A null name or duration is stored as an empty string. The id is stored
                        // as given and can be null.
                        if (str == null) {
                            str = "";
                        }
                       videoModel.setName(str);
                        String str2 = cursor.getString(2);
                        if (str2 == null) {
                            str2 = "";
                        }
                       videoModel.setDuration(str2);
                        String string = cursor.getString(3);

                       videoModel.setId(string);

                        arrayList.add(videoModel);
                        filesFound.add(cursor.getString(0));

                    }
                }
            }

            VideoListHolder videoListHolder = VideoListHolder.Companion.getInstance();
            if (videoListHolder != null) {
                videoListHolder.setFiles(arrayList);
            }
        }
        catch (Exception e){
            filesFound = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        if (filesFound==null) return null;

        return filesFound;
    }

    @NotNull
    public final ArrayList<String> loadAudioFiles(@NotNull Activity activity) {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
        MediaFile mediaFile;
        // The selection keeps only rows whose IS_MUSIC column is nonzero, so audio that MediaStore
        // does not flag as music is left out.
        Cursor cursor = activity.getContentResolver().query(uri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        ArrayList<String> filesFound = new ArrayList<>();
        if (cursor != null) {

            try {
                while (cursor.moveToNext()) {

                    File file = new File(cursor.getString(0));
                    if (file.length() != 0 && file.length() > 0) {
                        mediaFile = new MediaFile();
                        mediaFile.setPath(cursor.getString(0));
                        mediaFile.setFile(new File(cursor.getString(0)));

                       mediaFile.setType("type_audio");

                        String str = cursor.getString(1);
                        if (str == null) {
                            str = "";
                        }
                       mediaFile.setName(str);
                        String str2 = cursor.getString(2);
                        if (str2 == null) {
                            str2 = "";
                        }
                       mediaFile.setDuration(str2);
                        String string = cursor.getString(3);

                       mediaFile.setId(string);

                        mediaFiles.add(mediaFile);
                        filesFound.add(cursor.getString(0));

                    }
                }
            } finally {
                cursor.close();
            }
        }

        // The holder is updated even when the cursor was null, and then it receives an empty list.
        AudioListHolder aAudioList = AudioListHolder.Companion.getInstance();
        if (aAudioList != null) {
            aAudioList.setFiles(mediaFiles);
        }
        return filesFound;
    }
}
