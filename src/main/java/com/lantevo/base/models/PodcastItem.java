package com.lantevo.base.models;

import java.util.Objects;

/**
 * An episode. Two items are equal when their ids are.
 */
public class PodcastItem {
    public String id;
    public String title;
    public ShowItem show;
    public String audioUrl;
    public long audioSizeInBytes;
    public String smallImageUrl;
    /**
     * Set by the download manager when a download of this episode is added.
     */
    public long trackId;

    public String getIdentifier() {
        return id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PodcastItem && Objects.equals(id, ((PodcastItem) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
