/*
 * Shows the settings screen from settings_pref. The "more" and "rec1" to "rec3" rows open store
 * pages, and the "shaderTypeList" row launches PicselectActivity for a result. When that result
 * comes back with request code 2 and RESULT_OK, the chosen int is written to the "shaderTypeList"
 * preference. JellyfishWallpaperService reads that preference into Debug.ZoaParam.shaderType on
 * its next visibility change.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class JellyfishSettingActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_pref);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the one used when PicselectActivity is launched below. Any other
		// request or a cancelled result changes nothing.
		if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {
			
			//インテントから情報を受け取る
			int selected = data.getIntExtra(PicselectActivity.return_IMG, 1);
			
			//プリファレンス項目を更新する
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("shaderTypeList", selected);  //プリファレンスに保存
			// commit writes at once and the change is not applied to the scene here; the engine
			// picks it up only when the wallpaper next becomes visible.
			editor.commit();
		}
	}

	// リスト項目が選択されたときに呼ばれる
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
										 Preference preference) {

		String preferenceKey = preference.getKey();

		// Each row key is compared in turn, and at most one branch runs. Keys not listed here get
		// only the default handling.
		if ("more".equals(preferenceKey)) {
			Uri uri = Uri.parse("market://search?q=pub:\"Example Studio\"");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if ("rec1".equals(preferenceKey)) {
			Uri uri = Uri.parse("market://details?id=com.example.lwp.matrix4");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if ("rec2".equals(preferenceKey)) {
			Uri uri = Uri.parse("market://details?id=com.example.koipond3d");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if ("rec3".equals(preferenceKey)) {
			Uri uri = Uri.parse("market://details?id=com.example.lwp.globe");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if ("shaderTypeList".equals(preferenceKey)) {
			Intent intent = new Intent(this , PicselectActivity.class);
			startActivityForResult(intent, 2);
		}

		// Every branch still falls through to the superclass, so its default click handling also
		// runs.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
