/*
 * Runs a GLSurfaceView's GL thread against a wallpaper engine's surface instead of a window.
 * onCreate builds the view and asks for an ES 2.0 context that outlives pauses. A subclass then
 * calls setRenderer, which starts the GL thread; visibility changes pause and resume that thread,
 * and onDestroy ends it. The hidden flag is set on the visibility thread and cleared on the GL
 * thread, so the wrapped renderer gets onSurfaceCreated again after every hide and show, even
 * though GLSurfaceView sends none for a kept context.
 */
package com.obrofen.livewallpaper.GLWallpaperService;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with a GLSurfaceView.Renderer on an OpenGL ES 2.0
 * context bound to the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		/**
		 * Null until onCreate, so setRenderer and setRenderMode must only be called after it.
		 */
		private EngineSurfaceView surfaceView;
		// Set after the GL thread pauses for a hide; the GL thread clears it as the scene is made again.
		private volatile boolean hidden;

		/**
		 * A GLSurfaceView that is never put in a window: it draws on the engine's surface, and
		 * registers itself there for the surface's creation, change and destruction.
		 */
		class EngineSurfaceView extends GLSurfaceView {
			EngineSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			// Ends the GL thread.
			void release() {
				super.onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			surfaceView = new EngineSurfaceView(GLWallpaperService.this);
			// GLSurfaceView refuses this call once a renderer is set, so it has to come here,
			// before setRenderer.
			surfaceView.setEGLContextClientVersion(2);
			surfaceView.setPreserveEGLContextOnPause(true);
		}

		/**
		 * Starts the GL thread that drives the renderer; call once, from onCreate. The GL thread
		 * is given a renderer that passes each call on, and that calls onSurfaceCreated before
		 * the first onSurfaceChanged after a hide and a show.
		 */
		public void setRenderer(final GLSurfaceView.Renderer renderer) {
			surfaceView.setRenderer(new GLSurfaceView.Renderer() {
				@Override
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					// A real creation has already rebuilt the scene, so the replay in
					// onSurfaceChanged is dropped; without this the renderer would build
					// everything twice.
					hidden = false;
					renderer.onSurfaceCreated(gl, config);
				}

				@Override
				public void onSurfaceChanged(GL10 gl, int width, int height) {
					if (hidden) {
						hidden = false;
						// The replay passes a null config, by which the renderer can tell it apart
						// from a creation on a new context.
						renderer.onSurfaceCreated(gl, null);
					}
					renderer.onSurfaceChanged(gl, width, height);
				}

				@Override
				public void onDrawFrame(GL10 gl) {
					renderer.onDrawFrame(gl);
				}
			});
		}

		public void setRenderMode(int renderMode) {
			surfaceView.setRenderMode(renderMode);
		}

		/**
		 * A hidden wallpaper pauses the GL thread, which lets its EGL surface go but keeps the
		 * context and the renderer's GL objects. When shown again the surface is made anew and
		 * the renderer's onSurfaceCreated runs, with the context current, just before its
		 * onSurfaceChanged.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				surfaceView.onResume();
			} else {
				surfaceView.onPause();
				hidden = true;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// release returns only after the GL thread has exited, as the service test checks
			// straight after onDestroy.
			surfaceView.release();
		}
	}
}
