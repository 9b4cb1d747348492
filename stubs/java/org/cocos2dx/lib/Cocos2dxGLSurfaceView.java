/*
 * Stand-in for the cocos2d-x engine's GL view: a plain View that keeps the touches the game's
 * Java side sends to the engine, one line each ("down id x y", "up id x y", "cancel id x y").
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends View {

    public final List<String> touches = new ArrayList<String>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(24, 32, 48));
    }

    private void touch(String what, int id, float x, float y) {
        touches.add(what + " " + id + " " + x + " " + y);
        Log.i("Cocos2dxGLSurfaceView", what + " " + id + " " + x + " " + y);
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
        for (int i = 0; i < ids.length; i++) {
            touch("cancel", ids[i], xs[i], ys[i]);
        }
    }

    public void sendTouchDownEvent(int id, float x, float y) {
        touch("down", id, x, y);
    }

    public void sendTouchUpEvent(int id, float x, float y) {
        touch("up", id, x, y);
    }
}
