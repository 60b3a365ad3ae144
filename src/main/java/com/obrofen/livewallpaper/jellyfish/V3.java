/*
 * Static helpers on three-component float arrays, using indices 0 to 2 only. Overloads that take a
 * result array write into it and return it, so callers can avoid allocating. Overloads without one
 * allocate a new array on each call. tmp1, tmp2 and tmp3 are static arrays shared by every caller.
 */
package com.obrofen.livewallpaper.jellyfish;

public class V3 {
    static float[] tmp1 = {0.0f, 0.0f, 0.0f};
    static float[] tmp2 = {0.0f, 0.0f, 0.0f};
    static float[] tmp3 = {0.0f, 0.0f, 0.0f};

    public static float[] $() {
        return new float[]{0.0f, 0.0f, 0.0f};
    }

    public static float[] $(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * result may be u or v, since each index reads only its own inputs before writing.
     */
    public static float[] add(float[] u, float[] v, float[] result) {
        result[0] = u[0] + v[0];
        result[1] = u[1] + v[1];
        result[2] = u[2] + v[2];
        return result;
    }

    /**
     * result must not be u or v: result[0] is written before the following lines read u[0] and
     * v[0].
     */
    public static float[] cross(float[] u, float[] v, float[] result) {
        result[0] = (u[1] * v[2]) - (u[2] * v[1]);
        result[1] = (u[2] * v[0]) - (u[0] * v[2]);
        result[2] = (u[0] * v[1]) - (u[1] * v[0]);
        return result;
    }

    /**
     * Gives the unit vector from v toward u, e.g. u=(3,4,0), v=(0,0,0) gives (0.6,0.8,0), reusing
     * result for the difference.
     */
    public static float[] direction(float[] u, float[] v, float[] result) {
        return normalize(sub(u, v, result), result);
    }

    /**
     * Takes the first vector as separate components rather than an array.
     */
    public static float dot(float ux, float uy, float uz, float[] v) {
        return (ux * v[0]) + (uy * v[1]) + (uz * v[2]);
    }

    public static float length(float[] v) {
        return (float) Math.sqrt((v[0] * v[0]) + (v[1] * v[1]) + (v[2] * v[2]));
    }

    public static float[] normalize(float[] v) {
        float[] result = {0.0f, 0.0f, 0.0f};
        // A zero-length vector gives an infinite inverse, and 0 times infinity makes every
        // component NaN.
        float inverseLength = (float) (1.0d / length(v));
        result[0] = v[0] * inverseLength;
        result[1] = v[1] * inverseLength;
        result[2] = inverseLength * v[2];
        return result;
    }

    public static float[] normalize(float[] v, float[] result) {
        // Same as the allocating overload; result may be v itself.
        float inverseLength = (float) (1.0d / length(v));
        result[0] = v[0] * inverseLength;
        result[1] = v[1] * inverseLength;
        result[2] = inverseLength * v[2];
        return result;
    }

    public static float[] scale(float[] v, float s) {
        float[] result = {0.0f, 0.0f, 0.0f};
        result[0] = v[0] * s;
        result[1] = v[1] * s;
        result[2] = v[2] * s;
        return result;
    }

    public static float[] scale(float[] v, float s, float[] result) {
        result[0] = v[0] * s;
        result[1] = v[1] * s;
        result[2] = v[2] * s;
        return result;
    }

    public static float[] sub(float[] u, float[] v) {
        float[] result = {0.0f, 0.0f, 0.0f};
        result[0] = u[0] - v[0];
        result[1] = u[1] - v[1];
        result[2] = u[2] - v[2];
        return result;
    }

    public static float[] sub(float[] u, float[] v, float[] result) {
        result[0] = u[0] - v[0];
        result[1] = u[1] - v[1];
        result[2] = u[2] - v[2];
        return result;
    }
}
