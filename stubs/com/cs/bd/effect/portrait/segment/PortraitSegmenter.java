// Stand-in for the maker's portrait segmentation SDK (com.cs.bd.effect.portrait.segment), which no
// registry serves. It finds no real person: the mask is an upright ellipse in the middle of the
// picture, 3/4 of its width and 9/10 of its height, and the result is the picture cut out to that
// ellipse on a transparent ground. A picture smaller than 32 px on a side has no person to find and
// fails.
package com.cs.bd.effect.portrait.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cs.bd.effect.portrait.segment.result.SegmentResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortraitSegmenter {
    private static final int MIN_SIDE = 32;
    private static PortraitSegmenter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PortraitSegmenter() {
    }

    public static synchronized PortraitSegmenter getInstance(Context context) {
        if (instance == null) {
            instance = new PortraitSegmenter();
        }
        return instance;
    }

    public LiveData<SegmentResult> segment(Bitmap bitmap) {
        MutableLiveData<SegmentResult> result = new MutableLiveData<>();
        executor.execute(() -> result.postValue(cutOut(bitmap)));
        return result;
    }

    private static SegmentResult cutOut(Bitmap source) {
        if (source == null || source.getWidth() < MIN_SIDE || source.getHeight() < MIN_SIDE) {
            return new SegmentResult(null);
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap person = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(person).drawOval(new RectF(w / 8f, h / 20f, w * 7 / 8f, h * 19 / 20f), paint);
        return new SegmentResult(person);
    }
}
