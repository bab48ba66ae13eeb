/*
 * Stores images through MetroFileDownloadManager without overwrite, so an image already kept for a
 * URL is not fetched again; a null URL is ignored.
 */
package com.lantevo.base.utils;

import com.lantevo.base.MetroMainApplication;

/**
 * Keeps images in app storage so that they show offline.
 */
public class MetroImageManager {
    private static final MetroImageManager instance = new MetroImageManager();

    public static MetroImageManager getInstance() {
        return instance;
    }

    public void addImage(String url) {
        if (url != null) {
            MetroFileDownloadManager.getInstance(MetroMainApplication.getInstance()).addDownload(url, getIdentifier(url), false);
        }
    }

    private String getIdentifier(String url) {
        // The file name is "image_" plus the URL's String hash in hex, one to eight digits, so the
        // same URL maps to the same file on every run.
        return "image_" + Integer.toHexString(url.hashCode());
    }
}
