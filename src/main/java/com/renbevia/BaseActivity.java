/*
 * Activity base that builds its context through a language-updating helper and scales resources to
 * a 1280-wide design. It turns onStop and onDestroy into guarded hooks, which subclasses fill in
 * by overriding execExStop and execExDestroy.
 */
package com.renbevia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.models.vod.utils.EXUtils;

public class BaseActivity extends Activity {
	public boolean actRestarted;
	public boolean execStoped;
	public boolean execDestroyed;

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(EXUtils.updateLanguage(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rearms the stop guard, so execExStop fires once per start-stop cycle.
		execStoped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		execStop();
	}

	public void execStop() {
		// Calling execStop early makes the later onStop call a no-op.
		if (execStoped) return;
		execStoped = true;
		execExStop();
	}

	public void execExStop() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		execDestroy();
	}

	public void execDestroy() {
		// Never reset, so execExDestroy runs at most once per instance.
		if (execDestroyed) return;
		execDestroyed = true;
		execExDestroy();
	}

	public void execExDestroy() {
	}

	/**　以寬為基準作等比縮放 */
	@Override
	public Resources getResources() {
		// Every resource lookup through this activity passes here, so dimensions scale as if the
		// screen were 1280 units wide.
		return AdaptScreenUtils.adaptWidth(super.getResources(), 1280);
	}

	public void setActRestarted(boolean actRestarted) {
		this.actRestarted = actRestarted;
	}

	public boolean isActRestarted() {
		return actRestarted;
	}
}
