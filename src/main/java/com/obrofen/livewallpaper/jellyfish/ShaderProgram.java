/*
 * Plain holder with one int per shader input. Each field stays zero until loadShader sets it. A
 * location belongs to one linked program object, so each program needs its own instance, and a
 * value from one program must not be used with another.
 */
package com.obrofen.livewallpaper.jellyfish;

/**
 * Attribute and uniform locations of one linked shader program, filled by
 * JellyfishRenderer.loadShader.
 */
class ShaderProgram {
    // Vertex attributes.
    int vertexPositionLoc, vertexNormalLoc, vertexColorLoc, textureCoordLoc;

    // Matrices.
    int worldLoc, worldViewProjLoc, viewInvLoc;

    // Samplers.
    int sampler0Loc, sampler1Loc, sampler2Loc;

    // Jellyfish joints and their inverse transposes.
    int joint0Loc, joint1Loc, joint2Loc, joint3Loc;
    int joint0InvTransposeLoc, joint1InvTransposeLoc, joint2InvTransposeLoc, joint3InvTransposeLoc;

    // Time, look and alpha.
    int currentTimeLoc, currentJellyfishTimeLoc, shaderDebugLoc, alphaLoc;

    // Clipping, lighting and fog.
    int nearLoc, farLoc;
    int lightPosLoc, lightColLoc, lightSpecColLoc, lightRadiusLoc, specPowerLoc, ambientColLoc;
    int fogDistLoc, fogTopColLoc, fogBottomColLoc, fresnelColLoc, fresnelPowerLoc;

    // Particles.
    int particlePositionLoc, particleScaleLoc, particleMatrixLoc, particleBboxLoc;
    int particleIdLoc, particleAlphaLoc, rayAlphaLoc;
}
