/*
 * A text span that draws with a font file from the assets' fonts folder, falling back to
 * Avenir-Book.ttf when no name is given. Loaded typefaces are kept in a process-wide LRU cache of
 * up to 12 entries keyed by file name, so later spans reuse them instead of reading the asset
 * again.
 */
package com.melralor.es.ue.colleagues;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Static and keyed by file name, so spans created in any screen share the same loaded
     * typefaces.
     */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = sTypefaceCache.get(typefaceName);
        // A cache miss loads the asset and stores it; a file missing from assets makes
        // createFromAsset fail here.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                            .getAssets(), String.format("fonts/%s", typefaceName));
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    public TypefaceSpan(Context context) {
        mTypeface = sTypefaceCache.get("Avenir-Book.ttf");

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("fonts/%s", "Avenir-Book.ttf"));
            sTypefaceCache.put("Avenir-Book.ttf", mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing set the same typeface and flag so line measurements match the
        // drawn glyphs.
        p.setTypeface(mTypeface);

        // The bitwise OR adds subpixel positioning while keeping every flag already set on the
        // paint.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
