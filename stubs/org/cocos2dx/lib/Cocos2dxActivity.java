/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the game engine), which is not rebuilt here: an
 * Activity that loads the game's native library when it is created, and whose GL thread is stood
 * in for by the main looper, as there is no GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("game");
    }

    /** Queues the runnable for the GL thread. */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
