/*
 * Holds one particle's state for the jellyfish renderer: speed, size, radius, drag, velocity and
 * position vectors, and a 16-float matrix.
 */
package com.obrofen.livewallpaper.jellyfish;

class Particle {
    final JellyfishRenderer renderer;
    float speed;
    float size = 0.2f;
    float radius = 2.0f;
    float drag = -0.01f;
    float[] velocity = V3.$(0.0f, 0.0f, 0.0f);
    float[] position = V3.$(0.0f, 0.0f, 0.0f);
    float[] matrix = new float[16];

    Particle(JellyfishRenderer renderer) {
        this.renderer = renderer;
        this.speed = 0.1f;
    }
}
