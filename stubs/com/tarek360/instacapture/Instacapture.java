// Stand-in for the Instacapture library: draws the activity's window into a Bitmap, later on the
// main looper, and hands it to the listener.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.tarek360.instacapture.listener.SimpleScreenCapturingListener;

public final class Instacapture {
    private Instacapture() {
    }

    public static void capture(Activity activity, SimpleScreenCapturingListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                    Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            listener.onCaptureComplete(bitmap);
        });
    }
}
