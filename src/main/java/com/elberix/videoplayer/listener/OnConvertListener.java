/*
 * Callbacks reporting whether a video conversion succeeded or failed, with no arguments.
 */
package com.elberix.videoplayer.listener;

public interface OnConvertListener {
    void onSuccess();
    void onFailure();
}
