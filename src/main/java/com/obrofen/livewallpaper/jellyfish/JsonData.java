/*
 * Every array is read as three floats per vertex for each attribute, so the texture coordinates
 * carry an unused third component, and index i picks floats 3i to 3i+2 of each array.
 */
package com.obrofen.livewallpaper.jellyfish;

/**
 * The one unit quad, facing +Z, that plankton and rays share: 4 vertices of 3 floats per
 * attribute and 2 triangles.
 */
class JsonData {
    static final float[] planktonVertexPosition = {
        -0.5f, -0.5f, 0.0f,
         0.5f, -0.5f, 0.0f,
         0.5f,  0.5f, 0.0f,
        -0.5f,  0.5f, 0.0f };

    static final float[] planktonVertexNormal = {
        0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 1.0f };

    static final float[] planktonVertexTextureCoord = {
        0.0f, 0.0f, 0.0f,
        1.0f, 0.0f, 0.0f,
        1.0f, 1.0f, 0.0f,
        0.0f, 1.0f, 0.0f };

    /**
     * Triangles 0-1-2 and 0-2-3 wind counter-clockwise seen from +Z, the side the normals face.
     */
    static final short[] planktonIndice = { 0, 1, 2, 0, 2, 3 };
}
