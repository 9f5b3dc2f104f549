package com.elberix.videoplayer.custom;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

/**
 * A VideoView that keeps the video's own aspect ratio. The frame size is read from the file in
 * setVideoPath, before playback is set up, and onMeasure uses it.
 */
public class FADVideoView extends VideoView {
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoAspectRatio = 0;
    private int mVideoPlayerHeight = 0;
    private int mVideoPlayerWidth = 0;
    private Context mContext;
    private float mAspectRatio = 0;

    /*
     * This function is used to set the path of the video.
     */
    @Override
    public void setVideoPath(String path) {

        /* Create an instance of MediaMetadataRetriever to determine
         * the height and width of the video.
         */
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        /* With setDataSource we can define the path of the video.
         */
        try {
            metaRetriever.setDataSource(getContext(), Uri.parse(path));
            // Both sizes are parsed only when this key returns a value. A missing key, an
            // unreadable file or a non-numeric value leaves both at 0, and onMeasure then uses the
            // default size.
            if (metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
                mVideoHeight = Integer.parseInt(metaRetriever.extractMetadata
                        (MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                mVideoWidth = Integer.parseInt(metaRetriever.extractMetadata
                        (MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } else {
                mVideoHeight = 0;
                mVideoWidth = 0;
            }
            metaRetriever.release();

        } catch (Exception e) {
            mVideoHeight = 0;
            mVideoWidth = 0;
            Log.e("TAG", "setVideoPath: " + e.getLocalizedMessage());
        }

        // Playback is still handed to VideoView when reading the size failed.
        super.setVideoPath(path);
    }

    public FADVideoView(Context context) {
        super(context);
        mContext = context;
    }

    public FADVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FADVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Measures the view so that it keeps the aspect ratio of the video
     * read in setVideoPath.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mVideoWidth = this.mVideoWidth;
        int mVideoHeight = this.mVideoHeight;
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the two ratios without division. For a 1920x1080 video in
            // 1000x1000, 1920000 > 1080000, so the height becomes 1000*1080/1920 = 562.
            if ( mVideoWidth * height  > width * mVideoHeight ) {
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }

        /*
         * The setMeasuredDimension defines the measured width and
         * height of this view.
         */
        setMeasuredDimension(width, height);
    }
}
