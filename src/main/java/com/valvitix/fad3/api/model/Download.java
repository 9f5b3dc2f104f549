/*
 * Mutable holder for one download's numbers: the total and current sizes can only be set here, and
 * progress is the one value that can be set and read back.
 */
package com.valvitix.fad3.api.model;

/**
 * Progress of a download as the screens show it.
 */
public class Download {

    private long totalFileSize;
    private long currentFileSize;
    private int progress;

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
