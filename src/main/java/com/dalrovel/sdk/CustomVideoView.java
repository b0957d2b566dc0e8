/*
 * A VideoView that can size itself to the video's aspect ratio. setVideoURI reads the video's
 * pixel width and height from the media metadata and stores them. onMeasure uses them when the
 * aspect mode from the integer resource xlplayvideo_aspect is 1, and otherwise takes the full size
 * the parent offers. Only the one-argument constructor reads that resource, so views built with
 * attributes keep mode 0.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import java.io.IOException;

class CustomVideoView extends VideoView {
    static final String TAG = "CustomVideoView";
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    int m_nVideoAspect = 0;
    Activity m_MainAC;

    public CustomVideoView(Context context)     {
        super(context);
        // The context must be an Activity, or this cast throws.
        m_MainAC = (Activity)context;
        // The lookup gives a resource id, or 0 when no such resource exists; only a nonzero id is
        // then replaced by the integer it holds.
        m_nVideoAspect = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlplayvideo_aspect");
        if (m_nVideoAspect != 0) {
            m_nVideoAspect = m_MainAC.getResources().getInteger(m_nVideoAspect);
            Log.d(TAG, "xlplayvideo_aspect mode " + m_nVideoAspect);
        }
    }

    public CustomVideoView (Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public CustomVideoView (Context context, AttributeSet attributes, int defStyle)	{
        super(context, attributes, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);

        // The video size is read here so that onMeasure can keep the aspect ratio. Until a URI is
        // set, both dimensions stay 0; media without a video size gives 0 too.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getContext(), uri);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing metadata key gives 0, which sends onMeasure to its default-size branch.
        m_nVideoWidth = width == null ? 0 : Integer.parseInt(width);
        m_nVideoHeight = height == null ? 0 : Integer.parseInt(height);

        Log.i(TAG, String.format("video W: %d H: %d", m_nVideoWidth, m_nVideoHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (m_nVideoAspect == 1) {
            // keep the video's aspect ratio inside the available space
            int defWidth = getDefaultSize(m_nVideoWidth, widthMeasureSpec);
            int defHeight = getDefaultSize(m_nVideoHeight, heightMeasureSpec);
            if (m_nVideoWidth > 0 && m_nVideoHeight > 0) {
                // Width is scaled to fill the offered height; if that overflows, height is scaled
                // to the offered width instead. Example: a 1920x1080 video offered 1000x1000 gives
                // 1920*1000/1080 = 1777 > 1000, so height becomes 1080*1000/1920 = 562 and the
                // view measures 1000x562; offered 2000x500 it measures 1920*500/1080 = 888 by 500.
                defWidth = m_nVideoWidth * height / m_nVideoHeight;
                if (defWidth > width) {
                    height = m_nVideoHeight * width / m_nVideoWidth;
                    defWidth = width;
                }
            } else {
                // With no known video size, getDefaultSize returns the spec size for EXACTLY and
                // AT_MOST specs and 0 for UNSPECIFIED.
                height = defHeight;
            }
            setMeasuredDimension(defWidth, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }
}
