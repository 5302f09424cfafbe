package com.legendmohe.fontabletextview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the fontable text view helper: loads fonts from the app's assets by file name
 * (looked up under assets/fonts/ first, then assets/) and caches them.
 */
public class FontableHelper {

    private static final String RES_AUTO_NS = "http://schemas.android.com/apk/res-auto";
    private static final Map<String, Typeface> sCache = new HashMap<>();

    /**
     * The font, or null (the default typeface) when the assets hold no such font.
     */
    public static synchronized Typeface getFont(Context context, String fontName) {
        if (sCache.containsKey(fontName)) {
            return sCache.get(fontName);
        }
        Typeface typeface = null;
        for (String path : new String[]{"fonts/" + fontName, fontName}) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                break;
            } catch (RuntimeException ignore) {
            }
        }
        sCache.put(fontName, typeface);
        return typeface;
    }

    /**
     * Applies the font named by the view's optional app:font attribute.
     */
    static void applyFont(TextView textView, AttributeSet attrs) {
        if (attrs == null || textView.isInEditMode()) {
            return;
        }
        String fontName = attrs.getAttributeValue(RES_AUTO_NS, "font");
        if (fontName != null) {
            Typeface typeface = getFont(textView.getContext(), fontName);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
