/*
 * Asserts nothing: it passes whenever no call throws, and its printed lines are the result to
 * read. The renderer's callbacks are called on the renderer itself, not through GLEngine's
 * wrapper, so the hidden-flag replay plays no part. The GL object and the config passed are null.
 * JellyfishRenderer's statics are not reset, so values left by other tests in the same run can
 * show in the touch line.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start example, run with: mvn -q test -Dtest=StartWallpaper
 * Under Robolectric there is no EGL, so this plays the home screen (bind the service, make and
 * show its engine) and the GL thread (surface created and changed, frames), drags a finger, and
 * prints what changed; then it opens the settings screen as the wallpaper picker does and prints
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		JellyfishWallpaperService service = Robolectric.setupService(JellyfishWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// Private, so it is read by reflection; visibility has already made the engine read its
		// settings.
		JellyfishRenderer renderer = ReflectionHelpers.getField(engine, "renderer");

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		// boundsSize is printed after onSurfaceChanged, once the surface size is known; the
		// service test's 480 by 800 surface gives 12, 20, 12.
		System.out.println("bounds " + Arrays.toString(Debug.ZoaParam.boundsSize));
		printJellyfish("after spawn", renderer);
		// Each frame steps the simulation once, so the second printout shows 120 steps of motion.
		for (int frame = 0; frame < 120; frame++) {
			renderer.onDrawFrame(null);
		}
		printJellyfish("after 120 frames", renderer);

		System.out.println("touch angles before the drag: touchX " + JellyfishRenderer.touchX + ", touchY " + JellyfishRenderer.touchY);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 800, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 560, 830, 0));
		// By the service test's drag, where 50 px right and 20 px down gave touchY 0.5 and touchX
		// 0.2, horizontal motion shows up in touchY.
		engine.onTouchEvent(MotionEvent.obtain(0, 32, MotionEvent.ACTION_UP, 560, 830, 0));
		renderer.onDrawFrame(null);
		System.out.println("touch angles after dragging 60 px right, 30 px down: touchX " + JellyfishRenderer.touchX + ", touchY " + JellyfishRenderer.touchY);

		// Ends the GL thread before the settings screen is opened.
		engine.onDestroy();

		// The wallpaper picker's Settings button opens the activity that wallpaper.xml names.
		List<ResolveInfo> services = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		WallpaperInfo info = new WallpaperInfo(service, services.get(0));
		Intent settingsIntent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(JellyfishSettingActivity.class, settingsIntent).setup().get();
		System.out.println("settings screen " + info.getSettingsActivity() + ":");
		printRows(settings.getPreferenceScreen(), "  ");
	}

	private static void printRows(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference row = group.getPreference(i);
			CharSequence text = row.getTitle();
			if (row instanceof ImageOptionPreference) {
				// These rows show their text in their own view, not as a title, so the row is
				// inflated, with a null parent, to read it.
				text = ((TextView) row.getView(null, null).findViewById(R.id.image_option_textview)).getText();
			}
			// Check boxes print on or off in place of a summary.
			CharSequence summary = row instanceof CheckBoxPreference ? ((CheckBoxPreference) row).isChecked() ? "on" : "off" : row.getSummary();
			System.out.println(indent + row.getClass().getSimpleName() + " " + (row.getKey() == null ? "" : row.getKey() + " ")
					+ "\"" + text + "\"" + (summary == null ? "" : " - " + summary));
			if (row instanceof PreferenceGroup) {
				// Groups such as categories are walked with deeper indent, so nested rows print
				// under their group.
				printRows((PreferenceGroup) row, indent + "  ");
			}
		}
	}

	private static void printJellyfish(String when, JellyfishRenderer renderer) {
		ParticleSystem[] jellyfishes = ReflectionHelpers.getField(renderer, "jellyfishes");
		System.out.println("jellyfish " + when + ":");
		for (ParticleSystem jellyfish : jellyfishes) {
			System.out.printf("  at (%.2f, %.2f, %.2f)%n", jellyfish.position[0], jellyfish.position[1], jellyfish.position[2]);
		}
	}
}
