/*
 * TextureView that acts as its own SurfaceTextureListener and turns each surface lifecycle
 * callback into a SurfaceTextureEvent handed to a MediaCoreConsumer. Every constructor registers
 * the listener, so the view reports events however it is created. setGamestreamConsumer must be
 * called before the surface becomes available, because each callback uses the consumer without a
 * null check.
 */
package com.brilerel.xboxOneStream.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.brilerel.xboxOneStream.service.stream.MediaCoreConsumer;
import com.brilerel.xboxOneStream.service.stream.SurfaceTextureEvent;

public class CustomTextureView extends TextureView
        implements TextureView.SurfaceTextureListener {
    /**
     * Receives every event; null until setGamestreamConsumer is called.
     */
    private MediaCoreConsumer gamestreamConsumer;

    public void setGamestreamConsumer(MediaCoreConsumer gamestreamConsumer) {
        this.gamestreamConsumer = gamestreamConsumer;
    }

    public CustomTextureView(Context context) {
        super(context);

        setListener();
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setListener();
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setListener();
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setListener();
    }

    private void setListener() {
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Width and height are passed as 0 here; only the size-changed event carries real
        // dimensions.
        gamestreamConsumer.setSurfaceTextureEvent(
                new SurfaceTextureEvent(SurfaceTextureEvent.SurfaceTextureEventType.TextureAvailable,
                        surfaceTexture, 0, 0));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        gamestreamConsumer.setSurfaceTextureEvent(
                new SurfaceTextureEvent(SurfaceTextureEvent.SurfaceTextureEventType.TextureSizeChanged,
                        surfaceTexture, width, height));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        gamestreamConsumer.setSurfaceTextureEvent(
                new SurfaceTextureEvent(SurfaceTextureEvent.SurfaceTextureEventType.TextureDestroyed,
                        surfaceTexture, 0, 0));
        // Returning false tells TextureView not to release the SurfaceTexture itself, so whoever
        // handles the destroyed event must release it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Called for every new frame, so one event object is created per frame.
        gamestreamConsumer.setSurfaceTextureEvent(
                new SurfaceTextureEvent(SurfaceTextureEvent.SurfaceTextureEventType.TextureUpdated,
                        surfaceTexture, 0, 0));
    }
}
