/*
 * Tests that play the home screen and the GL thread around one engine per test, made in
 * createEngine and destroyed in destroyEngine. Private fields are read by reflection. The
 * renderer's static touch and offset values outlive a test, so they are reset before each one.
 * glRenderer is GLEngine's wrapping renderer, so calling it includes the replay of
 * onSurfaceCreated after a hide. Calling renderer directly skips that replay.
 */
package com.obrofen.livewallpaper.jellyfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The wallpaper as the home screen runs it: the service makes its engine, and the tests play
 * the GL thread by calling the surface and frame callbacks themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class JellyfishWallpaperServiceTest {
	private WallpaperService.Engine engine;
	private JellyfishRenderer renderer;
	private GLSurfaceView view;
	/** The renderer that the engine gave its GLSurfaceView, which the GL thread calls. */
	private GLSurfaceView.Renderer glRenderer;
	private SharedPreferences prefs;

	@Before
	public void createEngine() {
		JellyfishWallpaperService service = Robolectric.setupService(JellyfishWallpaperService.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(service);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		renderer = ReflectionHelpers.getField(engine, "renderer");
		view = ReflectionHelpers.getField(engine, "surfaceView");
		// GLSurfaceView keeps the renderer it was given in this private field; here that is the
		// wrapper, not the JellyfishRenderer.
		glRenderer = ReflectionHelpers.getField(view, "mRenderer");
		JellyfishRenderer.touchX = 0;
		JellyfishRenderer.touchY = 0;
		JellyfishRenderer.xOffset = 0;
		// Static, so one test's view state would otherwise leak into the next.
		JellyfishRenderer.InitView = false;
	}

	@After
	public void destroyEngine() {
		// A test that destroys the engine itself sets it to null, so it is not destroyed twice.
		if (engine != null) {
			engine.onDestroy();
		}
	}

	/** Shows the wallpaper and makes its GL surface, 480 by 800: bounds 12, 20, 12. */
	private void show() {
		engine.onVisibilityChanged(true);
		glRenderer.onSurfaceCreated(null, null);
		glRenderer.onSurfaceChanged(null, 480, 800);
	}

	private <T> T field(String name) {
		return ReflectionHelpers.getField(renderer, name);
	}

	private static float distance(float[] a, float[] b) {
		return V3.length(V3.sub(a, b));
	}

	@Test
	public void serviceMakesEngineWhoseRendererRunsOnTheEngineSurface() {
		assertTrue(engine instanceof JellyfishWallpaperService.JellyfishEngine);
		assertTrue(renderer instanceof JellyfishRenderer);
		// The GL side draws on the engine's surface and hears of its creation, change and end.
		assertSame(engine.getSurfaceHolder(), view.getHolder());
		// Finding the view among the holder's callbacks shows that GLSurfaceView's constructor
		// registered it on the engine's holder, through the overridden getHolder.
		Object[] callbacks = ReflectionHelpers.callInstanceMethod(engine.getSurfaceHolder(), "getCallbacks");
		assertTrue(Arrays.asList(callbacks).contains(view));

		Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
		assertTrue(glThread.isAlive());
		engine.onDestroy();
		// Cleared so that destroyEngine skips it.
		engine = null;
		assertFalse(glThread.isAlive());
	}

	@Test
	public void framesPulseAndMoveTheJellyfishInsideTheBoundsWithTheirJointsTrailing() throws InterruptedException {
		// Committed before show, since the engine reads settings as it becomes visible.
		prefs.edit().putInt("jellyfishNumber", 1).putBoolean("planktonCheckBox", true).commit();
		show();
		ParticleSystem jellyfish = ((ParticleSystem[]) field("jellyfishes"))[0];
		// Far outside the 12 by 20 bounds: one frame has to bring it back inside, and the angle
		// grows every frame.
		jellyfish.position = V3.$(100, -100, 5);
		float angle = jellyfish.angle;
		renderer.onDrawFrame(null);
		assertTrue(Math.abs(jellyfish.position[0]) <= 12 && Math.abs(jellyfish.position[1]) <= 20);
		assertTrue(jellyfish.angle > angle);

		float[] start = jellyfish.position.clone();
		// The jump left the joint spots behind, so headGap starts large; after 60 frames spot 0
		// has closed in on the body.
		float headGap = distance(jellyfish.spots[0].position, start);
		for (int frame = 0; frame < 60; frame++) {
			renderer.onDrawFrame(null);
		}
		assertNotEquals(0, distance(jellyfish.position, start), 1e-4);
		assertTrue(distance(jellyfish.spots[0].position, jellyfish.position) < headGap);
		for (int j = 1; j <= 3; j++) {
			// Neighbouring joints stay less than 20 units apart.
			assertTrue(distance(jellyfish.spots[j].position, jellyfish.spots[j - 1].position) < 20);
		}

		// The plankton shader's clock, in whole seconds, steps at the next second.
		long time = field("time");
		// Sleeps until the next whole second of wall-clock time, for example 700 ms at 12.300 s,
		// so the stored second has to change.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		renderer.onDrawFrame(null);
		assertNotEquals(time, (long) field("time"));
	}

	@Test
	public void planktonAndBothRayPassesWrapInsideTheBounds() {
		prefs.edit().putBoolean("planktonCheckBox", true).putBoolean("rayCheckBox", true).commit();
		show();
		ParticleSystem[] plankton = field("plankton");
		ParticleSystem[] rays = field("rays");
		// Each is just past a bound: plankton by 0.5 beyond 12 and -20, the rays by 1 beyond 36 on
		// x and z.
		plankton[0].position = V3.$(12.5f, -20.5f, 0);
		rays[0].position = V3.$(37, 5, -37);
		rays[1].position = V3.$(-37, 5, 37);
		renderer.onDrawFrame(null);

		// Wrapping moves by the full width: 12.5 - 24 = -11.5 and -20.5 + 40 = 19.5. The 0.1
		// tolerance leaves room for one frame of drift.
		assertEquals(-11.5f, plankton[0].position[0], 0.1f);
		assertEquals(19.5f, plankton[0].position[1], 0.1f);
		for (ParticleSystem ray : new ParticleSystem[] {rays[0], rays[1]}) {
			assertTrue(Math.abs(ray.position[0]) <= 36 && Math.abs(ray.position[2]) <= 36);
			// Rays are also held at height 0, whatever height they had.
			assertEquals(0, ray.position[1], 0);
		}
		// 37 - 72 = -35, and the other pass wraps from -37 to 35.
		assertEquals(-35f, rays[0].position[0], 0.1f);
		assertEquals(35f, rays[1].position[0], 0.1f);
	}

	@Test
	public void changedSettingsAreReadWhenShownAndTakeEffectOnTheKeptContextWhenShownAgain() {
		show();
		assertTrue(view.getPreserveEGLContextOnPause());
		assertFalse((Boolean) field("planktonEnabled"));
		// Defaults: plankton off and 3 jellyfish.
		assertEquals(3, ((ParticleSystem[]) field("jellyfishes")).length);

		prefs.edit().putBoolean("planktonCheckBox", true).putInt("jellyfishNumber", 5)
				.putInt("shaderTypeList", 9).putInt("raySpeed", 4).commit();
		engine.onVisibilityChanged(false);
		// Hiding and showing rereads the settings at once, but the scene is only rebuilt on the
		// next GL callback.
		engine.onVisibilityChanged(true);
		assertTrue(Debug.ZoaParam.showPlankton);
		assertEquals(5, Debug.ZoaParam.jellyfishCount);
		assertEquals(9f, Debug.ZoaParam.shaderType, 0);
		// raySpeed 4 is read as 0.1.
		assertEquals(0.1f, Debug.ZoaParam.raySpeed, 1e-6);

		// A kept context gets no onSurfaceCreated from GLSurfaceView, only onSurfaceChanged.
		glRenderer.onSurfaceChanged(null, 480, 800);
		assertTrue((Boolean) field("planktonEnabled"));
		// With plankton enabled there are 30, a count not taken from these settings.
		assertEquals(30, ((ParticleSystem[]) field("plankton")).length);
		assertEquals(5, ((ParticleSystem[]) field("jellyfishes")).length);
		assertEquals(9f, (Float) field("shaderType"), 0);
		glRenderer.onDrawFrame(null);

		// A resize while shown makes nothing again.
		Debug.ZoaParam.jellyfishCount = 2;
		glRenderer.onSurfaceChanged(null, 800, 480);
		assertEquals(5, ((ParticleSystem[]) field("jellyfishes")).length);

		// A new context, to which GLSurfaceView hands its EGLConfig, gets textures of its own.
		int texture = field("jellyfishTexture0");
		// A non-null config marks a new context, so the renderer loads its textures again and gets
		// a new id.
		glRenderer.onSurfaceCreated(null, new EGLConfig() {});
		assertNotEquals(texture, (int) field("jellyfishTexture0"));
	}

	@Test
	public void dragTurnsTheViewThreeFingersResetItAndScrollingTurnsIt() {
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		// A wallpaper window receives touch only without FLAG_NOT_TOUCHABLE, which enabling touch
		// events on the engine clears.
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		show();
		renderer.onDrawFrame(null);
		float[] home = ((float[]) field("viewMatrix")).clone();

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
		// A finger held still turns nothing more.
		engine.onTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_MOVE, 150, 120, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 120, 0));
		// A drag of 50 px right and 20 px down gives touchY 0.5 and touchX 0.2: horizontal motion
		// goes to touchY.
		assertEquals(0.5f, JellyfishRenderer.touchY, 1e-6);
		assertEquals(0.2f, JellyfishRenderer.touchX, 1e-6);
		renderer.onDrawFrame(null);
		assertFalse(Arrays.equals(home, (float[]) field("viewMatrix")));

		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[3];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
		for (int i = 0; i < 3; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 * i;
		}
		// A move with three pointers sets both angles to zero; the next frame then rebuilds
		// exactly the home view matrix.
		engine.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 3, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		renderer.onDrawFrame(null);
		assertEquals(0, JellyfishRenderer.touchX, 0);
		assertEquals(0, JellyfishRenderer.touchY, 0);
		assertArrayEquals(home, (float[]) field("viewMatrix"), 1e-6f);

		// Only the x offset is kept, as given; 0.5 turns the view away from home on the next
		// frame.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		assertEquals(0.5f, JellyfishRenderer.xOffset, 0);
		renderer.onDrawFrame(null);
		assertFalse(Arrays.equals(home, (float[]) field("viewMatrix")));
	}

	@Test
	public void meshAssetsParseWithinTheRendererCounts() {
		float[] skybox = floats("skyboxVertexPositions");
		// The upper limits are the counts the renderer's buffers are sized for; 2436 floats make
		// 812 vertices.
		assertTrue(skybox.length > 0 && skybox.length <= 2436 && skybox.length % 3 == 0);
		assertIndicesInside(shorts("skyboxIndices"), 4860, skybox.length / 3);

		float[] jellyfish = floats("jellyfishVertexPositions");
		assertTrue(jellyfish.length > 0 && jellyfish.length <= 8772 && jellyfish.length % 3 == 0);
		for (String attribute : new String[] {"Normals", "Colors", "TextureCoords"}) {
			// Every attribute array holds three floats per vertex, texture coordinates included,
			// so all match the positions in length.
			assertEquals(attribute, jellyfish.length, floats("jellyfishVertex" + attribute).length);
		}
		assertIndicesInside(shorts("jellyfishIndices"), 13848, jellyfish.length / 3);
	}

	private float[] floats(String asset) {
		return ReflectionHelpers.callInstanceMethod(renderer, "readFloatAsset", ClassParameter.from(String.class, asset));
	}

	private short[] shorts(String asset) {
		return ReflectionHelpers.callInstanceMethod(renderer, "readShortAsset", ClassParameter.from(String.class, asset));
	}

	private static void assertIndicesInside(short[] indices, int limit, int vertexCount) {
		// Indices are whole triangles, no more than the limit, and each one points at an existing
		// vertex; short is signed, so an index past 32767 would read as negative and fail.
		assertTrue(indices.length > 0 && indices.length <= limit && indices.length % 3 == 0);
		for (short index : indices) {
			assertTrue(index >= 0 && index < vertexCount);
		}
	}
}
