/*
 * Checks that releaseFocus on AudioFocusHelper abandons audio focus, after a transient loss and
 * after ducking, and returns the focus state to FOCUS_NO_PLAY.
 */
package com.telrelix.alarmclock.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The ringtone preview's audio focus.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {

	/**
	 * Released after a transient loss or ducking, the focus request is abandoned all the same.
	 */
	@Test
	public void releaseAbandonsFocusAfterLoss() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAudioManager audio = Shadows.shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		// The listener does nothing; the test only follows the helper's own focus state.
		AudioFocusListener listener = new AudioFocusListener() {
			@Override
			public void onAudioFocusLost() {
			}

			@Override
			public void onAudioFocusGained() {
			}
		};
		// Each kind of loss gets a fresh helper, so one case cannot leave state behind for the
		// other.
		for (int loss : new int[] { AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK }) {
			AudioFocusHelper helper = new AudioFocusHelper(null, context, listener);
			helper.acquireFocus();
			assertEquals(AudioFocusHelper.FOCUS_GAIN, helper.getFocusState());
			helper.onAudioFocusChange(loss);
			helper.releaseFocus();
			// assertSame shows that the helper itself is the focus-change listener passed to
			// AudioManager when focus is abandoned.
			assertSame(helper, audio.getLastAbandonedAudioFocusListener());
			assertEquals(AudioFocusHelper.FOCUS_NO_PLAY, helper.getFocusState());
		}
	}
}
