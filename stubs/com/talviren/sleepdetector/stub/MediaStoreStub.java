// Stands in for the system's media store (content://media), which the host (Robolectric) does not
// have: its audio tables list the sound files of a folder (setting sleepdetector.ringtones,
// default stubs/ringtones), each with its title (the file name) and its path.
package com.talviren.sleepdetector.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class MediaStoreStub extends ContentProvider {

    /** The sound files the store lists, by name. */
    public static File[] sounds() {
        File[] files = new File(System.getProperty("sleepdetector.ringtones", "stubs/ringtones"))
                .listFiles((dir, name) -> name.endsWith(".wav"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
        File[] files = sounds();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            cursor.addRow(new Object[]{i + 1, name.substring(0, name.length() - 4), files[i].getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
