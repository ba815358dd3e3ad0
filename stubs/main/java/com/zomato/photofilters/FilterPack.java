/*
 * Every factory here ignores its Context and returns one colour-matrix filter, unlike the
 * library's pack, whose filters chain subfilters such as tone curves and vignettes.
 */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Stand-in for the photo-filter library's pack of named filters, written in Java: each factory
 * gives a filter with its own colour change (tint, contrast, saturation or channel mix).
 */
public class FilterPack {

    private static Filter filter(String name, float[] matrix) {
        return new Filter(name, matrix);
    }

    /** Each channel scaled and offset: r' = r * rs + ro, and so on. */
    private static float[] scale(float rs, float gs, float bs, float ro, float go, float bo) {
        return new float[]{
                rs, 0, 0, 0, ro,
                0, gs, 0, 0, go,
                0, 0, bs, 0, bo,
                0, 0, 0, 1, 0};
    }

    /** Saturation s (0 grey, 1 unchanged), then each channel scaled by its factor. */
    private static float[] saturation(float s, float rs, float gs, float bs) {
        float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
        return new float[]{
                (lr + s) * rs, lg * rs, lb * rs, 0, 0,
                lr * gs, (lg + s) * gs, lb * gs, 0, 0,
                lr * bs, lg * bs, (lb + s) * bs, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** Contrast c around mid-grey, with an added brightness. */
    private static float[] contrast(float c, float brightness) {
        float offset = 128 * (1 - c) + brightness;
        return scale(c, c, c, offset, offset, offset);
    }

    public static Filter getAweStruckVibeFilter(Context context) {
        return filter("Struck", saturation(1.4f, 1.05f, 0.95f, 1.1f));
    }

    public static Filter getClarendon(Context context) {
        return filter("Clarendon", contrast(1.3f, 5));
    }

    public static Filter getOldManFilter(Context context) {
        return filter("OldMan", new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    public static Filter getMarsFilter(Context context) {
        return filter("Mars", scale(1.3f, 0.8f, 0.6f, 20, 0, 0));
    }

    public static Filter getAmazonFilter(Context context) {
        return filter("Amazon", scale(0.8f, 1.25f, 0.85f, 0, 15, 0));
    }

    public static Filter getStarLitFilter(Context context) {
        return filter("Starlit", contrast(1.15f, 30));
    }

    public static Filter getNightWhisperFilter(Context context) {
        return filter("Whisper", scale(0.7f, 0.75f, 1.0f, 0, 0, 25));
    }

    public static Filter getLimeStutterFilter(Context context) {
        return filter("Lime", scale(1.0f, 1.2f, 0.7f, 10, 25, 0));
    }

    public static Filter getBlueMessFilter(Context context) {
        return filter("BlueMess", scale(0.75f, 0.9f, 1.3f, 0, 0, 30));
    }

    public static Filter getAdeleFilter(Context context) {
        return filter("Adele", saturation(0.3f, 1.0f, 1.0f, 1.0f));
    }

    public static Filter getCruzFilter(Context context) {
        return filter("Cruz", saturation(0f, 1.0f, 1.0f, 1.0f));
    }

    public static Filter getMetropolis(Context context) {
        return filter("Metropolis", saturation(0.5f, 0.9f, 1.0f, 1.15f));
    }

    public static Filter getAudreyFilter(Context context) {
        return filter("Audrey", new float[]{
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    public static Filter getRiseFilter(Context context) {
        return filter("Rise", scale(1.1f, 1.05f, 0.9f, 25, 20, 10));
    }

    public static Filter getAprilFilter(Context context) {
        return filter("April", saturation(1.2f, 1.1f, 0.9f, 1.0f));
    }
}
