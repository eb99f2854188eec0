// Stand-in for the game stream's video decoder and renderer, which can't be had here. It keeps the
// stream view's surface texture, releases it when the view is destroyed, and logs what it gets.
package com.brilerel.xboxOneStream.service.stream;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.brilerel.xboxOneStream.XboxAPI;

public class MediaCoreConsumer {
    private static final String TAG = "MediaCoreConsumer";

    private XboxAPI xboxAPI;
    private SurfaceTexture surfaceTexture;

    public void setXboxAPI(XboxAPI xboxAPI) {
        this.xboxAPI = xboxAPI;
    }

    public void setSurfaceTextureEvent(SurfaceTextureEvent event) {
        Log.d(TAG, event.getType() + " " + event.getWidth() + "x" + event.getHeight());
        if (event.getType() == SurfaceTextureEvent.SurfaceTextureEventType.TextureDestroyed) {
            event.getSurfaceTexture().release();
            surfaceTexture = null;
        } else {
            surfaceTexture = event.getSurfaceTexture();
        }
    }

    public void startDecoding() {
        Log.i(TAG, "decoding the stream of the connected console onto " + surfaceTexture);
    }
}
