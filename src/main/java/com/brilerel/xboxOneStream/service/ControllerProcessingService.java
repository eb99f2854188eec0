/*
 * Turns a JSON layout stored as a raw resource into buttons placed on the on-screen controller
 * image. The layout states its own design size. Each button rectangle is stretched by the ratio of
 * the real image size to that design size, separately along x and along y.
 */
package com.brilerel.xboxOneStream.service;

import static com.brilerel.xboxOneStream.views.ControllerLayoutView.*;

import android.content.Context;
import android.graphics.Rect;

import com.brilerel.xboxOneStream.model.ControllerButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads a controller layout from res/raw and scales its button rectangles from the layout's size
 * to the size of the image they lie on.
 */
public class ControllerProcessingService {

    public ArrayList<ControllerButton> processButtons(Context context, String rawName, int width, int height) {
        // Resolved by name, so a rawName with no matching resource yields id 0, and
        // openRawResource then throws.
        int rawId = context.getResources().getIdentifier(rawName, RAW, context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // The \A delimiter makes the whole stream a single token, so next() returns the entire
            // file as one string.
            JSONObject layout = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject screenSize = layout.getJSONObject(JSON_META_DATA_TITLE).getJSONObject(JSON_SCREEN_SIZE_TITLE);
            // Float division: with a 360 x 240 layout and a 720 x 480 image, both scales are 2.0.
            float scaleX = (float) width / screenSize.getInt(FIELD_NAME_WIDTH_DP);
            float scaleY = (float) height / screenSize.getInt(FIELD_NAME_HEIGHT_DP);

            ArrayList<ControllerButton> buttons = new ArrayList<>();
            JSONArray rButtons = layout.getJSONArray(JSON_BUTTONS_TITLE);
            for (int i = 0; i < rButtons.length(); i++) {
                JSONObject button = rButtons.getJSONObject(i);
                // Each edge is rounded on its own: a layout rectangle from 280,110 to 310,140 at
                // scale 2 becomes 560,220 to 620,280.
                Rect rect = new Rect(
                        Math.round(button.getInt(FIELD_NAME_RECT_START_X) * scaleX),
                        Math.round(button.getInt(FIELD_NAME_RECT_START_Y) * scaleY),
                        Math.round(button.getInt(FIELD_NAME_RECT_END_X) * scaleX),
                        Math.round(button.getInt(FIELD_NAME_RECT_END_Y) * scaleY));
                buttons.add(new ControllerButton(button.getString(FIELD_NAME_KEY_CODE), rect));
            }
            return buttons;
        } catch (IOException | JSONException e) {
            // Read and parse failures come out as one unchecked exception that carries the layout
            // name; no partial list is returned.
            throw new IllegalStateException("Unreadable controller layout " + rawName, e);
        }
    }
}
