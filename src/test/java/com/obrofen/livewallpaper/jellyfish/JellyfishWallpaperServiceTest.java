package com.obrofen.livewallpaper.jellyfish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JellyfishWallpaperServiceTest {

	@Test
	public void serviceMakesEngineWhoseRendererRunsOnTheEngineSurface() {
		JellyfishWallpaperService service = Robolectric.setupService(JellyfishWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		assertTrue(engine instanceof JellyfishWallpaperService.JellyfishEngine);
		engine.onCreate(engine.getSurfaceHolder());

		Object renderer = ReflectionHelpers.getField(engine, "renderer");
		assertTrue(renderer instanceof JellyfishRenderer);
		GLSurfaceView view = ReflectionHelpers.getField(engine, "surfaceView");
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		// The GL side draws on the engine's surface and hears of its creation, change and end.
		assertSame(engine.getSurfaceHolder(), view.getHolder());
		Object[] callbacks = ReflectionHelpers.callInstanceMethod(engine.getSurfaceHolder(), "getCallbacks");
		assertTrue(Arrays.asList(callbacks).contains(view));

		Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
		assertTrue(glThread.isAlive());
		engine.onDestroy();
		assertFalse(glThread.isAlive());
	}
}
