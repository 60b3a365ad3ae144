/*
 * Groups four Particle slots with position, size, angle, spin, phase and scale; every slot in
 * spots starts null.
 */
package com.obrofen.livewallpaper.jellyfish;

class ParticleSystem {
    float angle;
    final JellyfishRenderer renderer;
    Particle[] spots;
    float spin;
    float[] position = V3.$();
    float[] size = V3.$();
    float phase = 0.0f;
    float id;
    float scale = 1.0f;

    ParticleSystem(JellyfishRenderer jellyfishRenderer) {
        this.renderer = jellyfishRenderer;
        this.angle = 0.0f;
        this.spin = 0.0f;
        this.spots = new Particle[4];
    }
}
