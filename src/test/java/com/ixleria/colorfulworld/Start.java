/*
 * Runs as a plain program. main hands this class to JUnit so that the test runner builds the
 * Robolectric Android environment, and start then launches the activity, lists the views under
 * glview_root and replays the requested calls. After each call it idles the main looper and prints
 * only what changed: a newly shown dialog with its visible buttons, a started page, and a video
 * that began playing, which it then ends at once.
 */
package com.ixleria.colorfulworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start, hosted by Robolectric: does what Android does when a person taps the app's icon on a
 * device with OpenGL ES 2.0, prints what the screen holds, then makes the calls that the system
 * property "calls" names, in order, as the game's native code makes them (for example
 * playVideo:0,sendCloseAppMessage), and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Each failure's trace goes to standard error first, and the exit status is 0 only when
		// the one test passed, otherwise 1.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Robolectric has already created ColorfulworldApp from the manifest.
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gles20 = new ConfigurationInfo();
		gles20.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles20);
		// The launcher activity is read from the manifest's launch intent rather than named, and
		// it is built with that intent as the home screen would start it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		ViewGroup root = (ViewGroup) activity.findViewById(R.id.glview_root);
		StringBuilder screen = new StringBuilder("screen: glview_root holds");
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Each child prints as its resource entry name and class, for example gameview
			// (Cocos2dxGLSurfaceView).
			screen.append(' ').append(app.getResources().getResourceEntryName(child.getId()))
					.append(" (").append(child.getClass().getSimpleName()).append(')');
		}
		System.out.println(screen);

		AlertDialog lastDialog = null;
		String lastVideo = null;
		// An unset property yields one empty item, which is skipped, so only the screen line is
		// printed.
		for (String call : System.getProperty("calls", "").split(",")) {
			if (call.isEmpty()) {
				continue;
			}
			System.out.println("> " + call);
			// A part after a colon is parsed as the one int argument, as in playVideo:0; otherwise
			// the public static method is called with no arguments, and an unknown name throws and
			// fails the run.
			String[] nameAndArg = call.split(":");
			if (nameAndArg.length > 1) {
				Colorfulworld.class.getMethod(nameAndArg[0], int.class).invoke(null, Integer.parseInt(nameAndArg[1]));
			} else {
				Colorfulworld.class.getMethod(nameAndArg[0]).invoke(null);
			}
			shadowOf(Looper.getMainLooper()).idle();

			// The latest dialog stays the same across calls, so comparing it with lastDialog
			// prints each dialog only once.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				StringBuilder shown = new StringBuilder("dialog: ").append(shadowOf(dialog).getTitle())
						.append(" | ").append(shadowOf(dialog).getMessage()).append(" |");
				// Buttons are listed negative first, then positive, skipping any that are hidden.
				for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
					Button button = dialog.getButton(which);
					if (button.getVisibility() == View.VISIBLE) {
						shown.append(" [").append(button.getText()).append(']');
					}
				}
				System.out.println(shown);
			}
			// getNextStartedActivity pops each intent, so every page is printed once.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (opened != null) {
				System.out.println("opens: " + opened.getAction() + " " + opened.getData());
			}
			CustomVideoView video = CustomVideoView.getShareCustomView();
			boolean plays = video != null && shadowOf(video).getCurrentVideoState() == ShadowVideoView.START;
			// The state line is printed only when it differs from the state after the previous
			// call.
			String videoState = video != null && video.getParent() == root
					? "video view under glview_root plays " + (plays ? shadowOf(video).getVideoURIString() : "nothing") : null;
			if (videoState != null && !videoState.equals(lastVideo)) {
				System.out.println(videoState);
			}
			// The video is ended at once so that the next call starts with it off the root, and
			// videoState is cleared so that a replay of the same video prints again.
			if (plays) {
				// The placeholder video ends, as it does on a device.
				shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("video ends; glview_root holds " + root.getChildCount() + " views");
				videoState = null;
			}
			lastVideo = videoState;
		}
	}
}
