package com.obrofen.livewallpaper.GLWallpaperService;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with a GLSurfaceView.Renderer on an OpenGL ES 2.0
 * context bound to the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private EngineSurfaceView surfaceView;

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
			surfaceView.setEGLContextClientVersion(2);
		}

		/**
		 * Starts the GL thread that drives the renderer; call once, from onCreate.
		 */
		public void setRenderer(GLSurfaceView.Renderer renderer) {
			surfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			surfaceView.setRenderMode(renderMode);
		}

		/**
		 * A hidden wallpaper pauses the GL thread, which lets its surface and context go; when
		 * shown again they are made anew, so the renderer's onSurfaceCreated runs again.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				surfaceView.onResume();
			} else {
				surfaceView.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			surfaceView.release();
		}
	}
}
