/*
 * Base activity that hosts a MiniPlayerFragment in the R.id.mini_player container and shows or
 * hides it as the audio session changes. Each session update goes through
 * updateMiniPlayerVisibleState. A null session closes the fragment; any other session first makes
 * sure the fragment exists and is wired up, then opens it. Subclasses can override
 * requiresMiniPlayerFragment to turn the mechanism off, shouldShowAlbumArt to control primary art,
 * and buildMiniPlayerFragment to supply another fragment. Clicks on the fragment reach
 * showPlayerActivity through a listener that holds only a weak reference to the activity.
 */
package tunein.ui.actvities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.ref.WeakReference;

import tunein.audio.audiosession.model.AudioSession;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.nowplaying.MiniPlayerFragment;

public class MiniPlayerActivity extends TuneInBaseActivity {
	private static final String LOG_TAG = LogHelper.getTag(MiniPlayerActivity.class);

	/**
	 * Holds the activity weakly so the fragment's listener does not keep a finished activity
	 * reachable; clicks after the activity has been collected are ignored.
	 */
	private static class MiniPlayerFragmentClickListener implements OnClickListener {
		private WeakReference<MiniPlayerActivity> mActivityRef = null;

		public MiniPlayerFragmentClickListener(MiniPlayerActivity activity) {
			mActivityRef = new WeakReference<MiniPlayerActivity>(activity);
		}

		@Override
		public void onClick(View v) {
			MiniPlayerActivity activity = mActivityRef.get();
			if (activity == null) {
				return;
			}
			activity.onMiniPlayerFragmentClicked();
		}
	}

	// Methods

	private void closeMiniPlayerFragment() {
		// Skips a destroyed activity so no fragment is touched after teardown.
		if (isActivityDestroyed() || !this.requiresMiniPlayerFragment()) {
			return;
		}

		MiniPlayerFragment miniPlayerFragment = getMiniPlayerFragment();
		if (miniPlayerFragment != null) {
			miniPlayerFragment.close();
		}
	}

	/**
	 * Returns null when the feature is off, when the container is empty, or when it holds a
	 * fragment that is not a MiniPlayerFragment (subclasses are accepted).
	 */
	private MiniPlayerFragment getMiniPlayerFragment() {
		MiniPlayerFragment fragment = null;
		if (this.requiresMiniPlayerFragment()) {
			final Fragment f = getSupportFragmentManager().findFragmentById(R.id.mini_player);
			if (f != null && MiniPlayerFragment.class.isAssignableFrom(f.getClass())) {
				fragment = (MiniPlayerFragment) f;
			}
		}
		return fragment;
	}

	/**
	 * An existing fragment is only rewired with a fresh listener and art setting; otherwise a new
	 * one is set up before it is added.
	 */
	private void loadMiniPlayerFragment() {
		if (isActivityDestroyed() || !this.requiresMiniPlayerFragment()) {
			return;
		}

		MiniPlayerFragment miniPlayerFragment = getMiniPlayerFragment();
		if (miniPlayerFragment != null) {
			this.setupMiniPlayerFragment(miniPlayerFragment);
		} else {
			miniPlayerFragment = buildMiniPlayerFragment();
			if (miniPlayerFragment != null) {
				setupMiniPlayerFragment(miniPlayerFragment);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.mini_player, miniPlayerFragment);
				// commitAllowingStateLoss lets this run after state has been saved.
				// executePendingTransactions applies the add at once, so the
				// openMiniPlayerFragment call that follows finds the fragment through
				// findFragmentById.
				transaction.commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
			}
		}
	}

	private void onMiniPlayerFragmentClicked() {
		showPlayerActivity();
	}

	/**
	 * Does nothing when no fragment is present, for example when buildMiniPlayerFragment returned
	 * null.
	 */
	private void openMiniPlayerFragment() {
		if (!this.requiresMiniPlayerFragment()) {
			return;
		}

		MiniPlayerFragment miniPlayerFragment = getMiniPlayerFragment();
		if (miniPlayerFragment != null) {
			miniPlayerFragment.open();
		}
	}

	private void setupMiniPlayerFragment(MiniPlayerFragment miniPlayerFragment) {
		miniPlayerFragment.setOnClickListener(new MiniPlayerFragmentClickListener(this));
		miniPlayerFragment.setShouldShowPrimaryArt(this.shouldShowAlbumArt());
	}

	/**
	 * Loading must come before opening, because open acts only on a fragment already in the
	 * container.
	 */
	private void updateMiniPlayerVisibleState(AudioSession audioSession) {
		if (audioSession == null) {
			closeMiniPlayerFragment();
		} else {
			loadMiniPlayerFragment();
			openMiniPlayerFragment();
		}
	}

	protected MiniPlayerFragment buildMiniPlayerFragment() {
		MiniPlayerFragment fragment = new MiniPlayerFragment();
		return fragment;
	}

	/**
	 * False when no fragment is present.
	 */
	@Override
	public boolean isMiniPlayerOpen() {
		boolean isOpen = false;

		MiniPlayerFragment miniPlayerFragment = getMiniPlayerFragment();
		if (miniPlayerFragment != null) {
			isOpen = miniPlayerFragment.isOpen();
		}

		return isOpen;
	}

	@Override
	public void onAudioSessionUpdated(AudioSession audioSession) {
		super.onAudioSessionUpdated(audioSession);
		updateMiniPlayerVisibleState(audioSession);
	}

	/**
	 * Reapplies the art setting on each resume so an existing fragment matches the current
	 * shouldShowAlbumArt result.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MiniPlayerFragment miniPlayerFragment = getMiniPlayerFragment();
		if (miniPlayerFragment != null) {
			miniPlayerFragment.setShouldShowPrimaryArt(shouldShowAlbumArt());
		}
	}

	/**
	 * Overridable hook; returning false makes load, open, close and the fragment lookup all do
	 * nothing.
	 */
	protected boolean requiresMiniPlayerFragment() {
		return true;
	}

	protected boolean shouldShowAlbumArt() {
		return true;
	}
}
