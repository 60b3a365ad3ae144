/*
 * Builds OpenGL ES 2.0 shader programs from text assets. initShader reads name-vs.txt and
 * name-fs.txt through JellyfishRenderer.context and compiles each with compileShader. It then
 * links them into a program and returns its handle, or 0 when program creation or linking fails.
 * The GL calls need a current GL context on the calling thread, and the renderer's context must be
 * set before loading.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.opengl.GLES20;

import java.io.InputStream;

public class Shader {
    /**
     * Returns 0 when the shader object cannot be created or compiling fails; a failed shader is
     * deleted before returning.
     */
    private static int compileShader(int type, String source) {
        int[] status = new int[1];
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteShader(shader);
                return 0;
            }
        }
        return shader;
    }

    /**
     * Reads the whole asset into one string; on any exception it prints the stack trace and
     * returns the empty string.
     */
    private static String loadShaderSource(String name) {
        String source = "";
        try {
            InputStream is = JellyfishRenderer.context.getAssets().open(name + ".txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            source = new String(buffer);
            is.close();
            return source;
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    public static int initShader(String name) {
        int[] status = new int[1];
        String vsource = loadShaderSource(name + "-vs");
        String fsource = loadShaderSource(name + "-fs");
        int vshader = compileShader(GLES20.GL_VERTEX_SHADER, vsource);
        int fshader = compileShader(GLES20.GL_FRAGMENT_SHADER, fsource);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vshader);
        GLES20.glAttachShader(program, fshader);
        GLES20.glLinkProgram(program);
        // The shaders stay while attached and are freed with the program, linked or not.
        GLES20.glDeleteShader(vshader);
        GLES20.glDeleteShader(fshader);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link deletes the program and reports 0, the same value used when creation
        // fails.
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
