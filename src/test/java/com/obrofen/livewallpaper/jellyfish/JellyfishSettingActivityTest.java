/*
 * Robolectric tests that reach the settings activity the way the wallpaper picker does, through
 * the WallpaperInfo read from the service's metadata. The picker test follows one value all the
 * way: from PicselectActivity's result intent, into the settings activity's result handling, into
 * SharedPreferences, and then into the engine, which reads it when shown. openSettings builds a
 * fresh activity for every test. prefs is the default store, the same one the wallpaper reads.
 */
package com.obrofen.livewallpaper.jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JellyfishSettingActivityTest {
	private JellyfishSettingActivity settings;
	private PreferenceScreen screen;
	private SharedPreferences prefs;
	private ShadowActivity.IntentForResult request;

	/** Opens the settings screen as the wallpaper picker's Settings button does. */
	@Before
	public void openSettings() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// Only services that answer the wallpaper interface and carry their metadata are listed.
		List<ResolveInfo> services = host.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Takes the first match, so the test relies on the jellyfish service being the first or
		// only wallpaper service declared.
		WallpaperInfo info = new WallpaperInfo(host, services.get(0));
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		// setup runs create, start and resume, so the preference screen exists by the time it is
		// read.
		settings = Robolectric.buildActivity(JellyfishSettingActivity.class, intent).setup().get();
		screen = settings.getPreferenceScreen();
		prefs = PreferenceManager.getDefaultSharedPreferences(settings);
	}

	private boolean shows(ImageView view, int drawableId) {
		Drawable expected = settings.getResources().getDrawable(drawableId);
		// Two loads of one resource give different Drawable objects that share a constant state,
		// so comparing that state tells whether the view shows the resource.
		return view.getDrawable().getConstantState() == expected.getConstantState();
	}

	@Test
	public void screenListsItsRowsUnderTheKeysTheWallpaperReads() {
		for (String key : new String[] {"jellyfishCheckBox", "showInPointsCheckBox", "planktonCheckBox", "rayCheckBox"}) {
			assertTrue(key, screen.findPreference(key) instanceof CheckBoxPreference);
		}
		for (String key : new String[] {"jellyfishNumber", "jellyfishSpeed", "planktonNumber", "planktonSpeed", "rayNumber", "raySpeed"}) {
			assertTrue(key, screen.findPreference(key) instanceof SeekBarPreference);
		}
		for (String key : new String[] {"rec1", "rec2", "rec3", "more"}) {
			assertTrue(key, screen.findPreference(key) instanceof ImageOptionPreference);
		}
		// The look row stores nothing itself; the activity writes the key only when the picker
		// returns OK, as cancelledPickerStoresNothing shows.
		assertFalse(screen.findPreference("shaderTypeList").isPersistent());
		// Only direct children are counted, while findPreference also searches nested groups, so
		// the rows found above can sit inside these four.
		assertEquals(4, screen.getPreferenceCount());
	}

	/** Clicks the look row, opens the picker it asks for, and chooses the gallery item at position. */
	private PicselectActivity openPickerAndChoose(int position) {
		settings.onPreferenceTreeClick(screen, screen.findPreference("shaderTypeList"));
		// Robolectric records the intent and request code instead of starting the picker.
		request = shadowOf(settings).getNextStartedActivityForResult();
		PicselectActivity picker = Robolectric.buildActivity(PicselectActivity.class, request.intent).setup().get();
		picker.gallery.setSelection(position);
		// Running the main looper lets posted work, such as the gallery's selection callback,
		// finish before the slots are read.
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	@Test
	public void pickedLookIsStoredAsAnIntAndReadByTheEngineWhenShown() {
		PicselectActivity picker = openPickerAndChoose(3);
		assertEquals(PicselectActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(2, request.requestCode);
		ImageView[] slots = {picker.slotImage1, picker.slotImage2, picker.slotImage3, picker.slotImage4, picker.slotImage5, picker.slotImage6};
		for (int i = 0; i < slots.length; i++) {
			// Exactly one slot shows the active image: the one at the chosen position.
			assertEquals("slot " + i, i == 3, shows(slots[i], R.drawable.slot_active));
			assertEquals("slot " + i, i != 3, shows(slots[i], R.drawable.slot_inactive));
		}
		picker.okButton.performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The result carries sampleIndices[position], not the gallery position itself.
		assertEquals(PicselectActivity.sampleIndices[3], result.getIntExtra(PicselectActivity.return_IMG, -1));

		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result);
		// Position 3 ends up stored as the int 5, not as the position or as a string.
		assertEquals(5, prefs.getInt("shaderTypeList", -1));

		JellyfishWallpaperService service = Robolectric.setupService(JellyfishWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The engine reads the stored value as it becomes visible, without needing a GL surface,
		// and keeps it as a float in Debug.ZoaParam.shaderType.
		engine.onVisibilityChanged(true);
		assertEquals(5f, Debug.ZoaParam.shaderType, 0);
		engine.onDestroy();
	}

	@Test
	public void cancelledPickerStoresNothing() {
		PicselectActivity picker = openPickerAndChoose(2);
		picker.cancelButton.performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
		// Cancel leaves the key absent rather than storing a fallback value.
		assertFalse(prefs.contains("shaderTypeList"));
	}

	@Test
	public void sliderDialogKeepsTheValueOnOkAndRestoresItOnCancel() {
		SeekBarPreference number = (SeekBarPreference) screen.findPreference("jellyfishNumber");
		// The dialog opens at the default of 3; OK then stores 7. Cancelling a move to 2 opens at
		// 7, keeps 7 stored, and moves the preference's progress back to 7.
		assertEquals(3, moveSliderAndClose(number, 7, DialogInterface.BUTTON_POSITIVE));
		assertEquals(7, prefs.getInt("jellyfishNumber", -1));
		assertEquals(7, moveSliderAndClose(number, 2, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(7, prefs.getInt("jellyfishNumber", -1));
		assertEquals(7, number.getProgress());
	}

	/** Returns the value that the dialog opened with. */
	private int moveSliderAndClose(SeekBarPreference preference, int value, int button) {
		// onClick is not public on the preference, so reflection calls it to show the dialog.
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Read before the bar moves, because getProgress follows the bar while the dialog is open.
		int opened = preference.getProgress();
		SeekBar bar = ReflectionHelpers.getField(preference, "seekBar");
		// min is 1, so the bar sits one below the value.
		bar.setProgress(value - 1);
		assertEquals(value, preference.getProgress());
		dialog.getButton(button).performClick();
		// Lets the dismiss and the dialog-closed handling, which are posted, run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return opened;
	}

	@Test
	public void storeRowsOpenTheirMarketPages() {
		for (String key : new String[] {"rec1", "rec2", "rec3", "more"}) {
			settings.onPreferenceTreeClick(screen, screen.findPreference(key));
			// Each call takes the next recorded intent, so every loop pass sees the one its own
			// click started.
			Intent started = shadowOf(settings).getNextStartedActivity();
			assertEquals(key, Intent.ACTION_VIEW, started.getAction());
			// Only the action and the market scheme are checked, not the rest of the URI.
			assertEquals(key, "market", started.getData().getScheme());
		}
	}

	@Test
	public void imageRowShowsItsImageAndTextOrNoImage() {
		ListView list = new ListView(settings);
		// A null convertView makes the preference inflate a new row; the list serves as its
		// parent.
		View row = screen.findPreference("rec2").getView(null, list);
		assertTrue(shows((ImageView) row.findViewById(R.id.image_option_imageview), R.drawable.rec_icon2));
		assertEquals(settings.getString(R.string.rec_name2), ((TextView) row.findViewById(R.id.image_option_textview)).getText().toString());

		// Built with no XML attributes, so it has no image, no text and no layout until
		// setLayoutResource gives it one; the row then falls back to no_image and empty text.
		Preference bare = new ImageOptionPreference(settings, Robolectric.buildAttributeSet().build());
		bare.setLayoutResource(R.layout.preference_widget_image);
		View bareRow = bare.getView(null, list);
		assertTrue(shows((ImageView) bareRow.findViewById(R.id.image_option_imageview), R.drawable.no_image));
		assertEquals("", ((TextView) bareRow.findViewById(R.id.image_option_textview)).getText().toString());
	}
}
