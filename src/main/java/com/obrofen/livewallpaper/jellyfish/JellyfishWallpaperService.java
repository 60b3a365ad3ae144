/*
 * Runs the jellyfish scene as an OpenGL live wallpaper. Each engine creates a JellyfishRenderer
 * that draws continuously and passes input to it through the renderer's static fields. Home-screen
 * scrolling sets JellyfishRenderer.xOffset, drags add to touchX and touchY, and a touch with three
 * pointers sets InitView. Each time the wallpaper becomes visible, saved preferences are copied
 * into Debug.ZoaParam and scaled to the units it holds. The touch-tracking fields belong to the
 * service, so every engine it creates shares them.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.obrofen.livewallpaper.GLWallpaperService.GLWallpaperService;

public class JellyfishWallpaperService extends GLWallpaperService {
	// タッチによるカメラ操作を許可するか
	public static boolean moveable = true;

	/**
	 * Base point of the current drag, in view pixels. It is set on ACTION_DOWN, moved on each
	 * ACTION_MOVE and zeroed on ACTION_UP.
	 */
	float touchDownX = 0.0f;
	float touchDownY = 0.0f;
	/**
	 * Latest move point, used only to work out the delta from the base point.
	 */
	float touchCurrentX = 0.0f;
	float touchCurrentY = 0.0f;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Passes the service itself, so the engine can reach the shared touch fields.
		return new JellyfishEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// エンジンクラスを定義
	public class JellyfishEngine extends GLEngine {
		
		private Context appContext;
		private JellyfishRenderer renderer;
		// 外部クラスを参照
		final JellyfishWallpaperService wallpaperService;

		public JellyfishEngine(JellyfishWallpaperService wallpaperService) {
			super();
			this.wallpaperService = wallpaperService;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine is never given a touch, and onTouchEvent never runs.
			setTouchEventsEnabled(true);
			appContext = JellyfishWallpaperService.this.getApplicationContext();
			renderer = new JellyfishRenderer(appContext);

		    setRenderer(renderer);
	        // Continuous mode redraws every frame. Renderer state changed by touches and offsets
	        // therefore shows up without any explicit redraw request.
	        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Only the horizontal offset, 0 to 1 across the home screens, is forwarded. The
			// vertical offset and the steps go only to the superclass.
			JellyfishRenderer.xOffset = xOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (moveable) {
				// Three pointers reset the camera instead of turning it. This check runs before
				// the action switch, so such events leave the touch fields unchanged.
				if (event.getPointerCount() == 3) {
					JellyfishRenderer.InitView = true; // カメラの位置をリセットする
				} 
				else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						wallpaperService.touchDownX = event.getX();
						wallpaperService.touchDownY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						wallpaperService.touchCurrentX = event.getX();
						wallpaperService.touchCurrentY = event.getY();

						// Horizontal motion feeds touchY and vertical motion feeds touchX. The
						// delta is measured from the previous down or move point, which then moves
						// here, so a finger held still turns nothing more.
						JellyfishRenderer.touchY += (wallpaperService.touchCurrentX - wallpaperService.touchDownX) / 100.0f;
						JellyfishRenderer.touchX += (wallpaperService.touchCurrentY - wallpaperService.touchDownY) / 100.0f;
						// Example: down at (300,400) then a move to (350,380) adds 0.5 to touchY
						// and -0.2 to touchX. (350,380) then becomes the base for the next move.
						wallpaperService.touchDownX = wallpaperService.touchCurrentX;
						wallpaperService.touchDownY = wallpaperService.touchCurrentY;
						
						break;
					case MotionEvent.ACTION_UP:
						// Clearing the fields on release means the next drag needs an ACTION_DOWN
						// to set a fresh base point.
						wallpaperService.touchDownX = 0.0f;
						wallpaperService.touchDownY = 0.0f;
						wallpaperService.touchCurrentX = 0.0f;
						wallpaperService.touchCurrentY = 0.0f;
						break;
					}
				}
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) 
		{

			if (visible)
			{
				// プリファレンスマネージャーの取得
				SharedPreferences preferenceManager = PreferenceManager
						.getDefaultSharedPreferences(appContext);

				// Each preference key is read with its own default. The plankton and ray switches
				// default to false here even though Debug starts them true, so with no saved
				// values the first visibility turns them off.
				Debug.ZoaParam.showJellyfish = preferenceManager.getBoolean("jellyfishCheckBox", true);
				Debug.ZoaParam.jellyfishCount = preferenceManager.getInt("jellyfishNumber", 3);	
				// Speeds are saved as integers and scaled here. The jellyfish default 5 gives
				// 0.025, the plankton default 3 gives 0.03 and the ray default 2 gives 0.05.
				Debug.ZoaParam.jellyfishSpeed = preferenceManager.getInt("jellyfishSpeed", 5) / 200.0f;	
				Debug.ZoaParam.shaderType = preferenceManager.getInt("shaderTypeList", 1);
				Debug.ZoaParam.showInPoints = preferenceManager.getBoolean("showInPointsCheckBox", false);
				Debug.ZoaParam.showPlankton = preferenceManager.getBoolean("planktonCheckBox", false);
				Debug.ZoaParam.planktonCount = preferenceManager.getInt("planktonNumber", 30);	
				Debug.ZoaParam.planktonSpeed = preferenceManager.getInt("planktonSpeed", 3) / 100.0f;	
				Debug.ZoaParam.showRays = preferenceManager.getBoolean("rayCheckBox", false);
				Debug.ZoaParam.rayCount = preferenceManager.getInt("rayNumber", 20);
				Debug.ZoaParam.raySpeed = preferenceManager.getInt("raySpeed", 2) / 40.0f;
				

			}
			
			super.onVisibilityChanged(visible);
		}
	}
}
