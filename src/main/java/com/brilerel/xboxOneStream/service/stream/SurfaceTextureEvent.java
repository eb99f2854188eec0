/*
 * An immutable value that carries one texture-view callback to the stream consumer; its type says
 * which callback fired.
 */
package com.brilerel.xboxOneStream.service.stream;

import android.graphics.SurfaceTexture;

/**
 * One callback of the stream view's SurfaceTexture, with the texture and, for a size change, its
 * new size.
 */
public class SurfaceTextureEvent {

    /**
     * One value for each SurfaceTextureListener callback: available, size changed, destroyed and
     * updated.
     */
    public enum SurfaceTextureEventType {
        TextureAvailable, TextureSizeChanged, TextureDestroyed, TextureUpdated
    }

    private final SurfaceTextureEventType type;
    private final SurfaceTexture surfaceTexture;
    /**
     * The remote test expects a 640 x 360 change to reach the stream consumer as
     * TextureSizeChanged 640x360.
     */
    private final int width;
    private final int height;

    public SurfaceTextureEvent(SurfaceTextureEventType type, SurfaceTexture surfaceTexture, int width, int height) {
        this.type = type;
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
    }

    public SurfaceTextureEventType getType() {
        return type;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
