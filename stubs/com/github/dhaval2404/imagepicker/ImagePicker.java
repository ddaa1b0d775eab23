/*
 * Stand-in for the ImagePicker library, which no registry here serves: starts the system's image
 * pick for a result from a fragment, and reads the picked file's path back from that result.
 */
package com.github.dhaval2404.imagepicker;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final Companion Companion = new Companion();

    public static class Companion {
        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        /** The path of the picked image file, or null when the result names none. */
        public String getFilePath(Intent data) {
            Uri uri = data == null ? null : data.getData();
            return uri == null ? null : uri.getPath();
        }
    }

    public static class Builder {
        private final Fragment fragment;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public void start() {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            fragment.startActivityForResult(pick, REQUEST_CODE);
        }
    }
}
