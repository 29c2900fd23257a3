/*
 * Drives the game's activity under Robolectric and checks how it reacts to each call the game
 * makes: dialogs, the screen-mode switch, video playback, opened pages and analytics. It judges
 * this by what the activity shows and by the log of calls into the native game. Each test launches
 * the activity on a device that reports OpenGL ES 2.0, sends one of the static messages, then
 * idles the main looper so the posted handler work runs before any assertion. The @Before step
 * empties the call log and detaches the shared video view, since both outlive a single test.
 */
package com.ixleria.colorfulworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.umeng.analytics.pro.aq;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorfulworldTest {

	/** Where the native game stand-in writes a line for each call it gets (surefire sets GAME_LOG). */
	static final File GAME_LOG = new File(System.getenv("GAME_LOG"));

	@Before
	public void forgetWhatTheGameWasTold() {
		// Deleting the log makes gameWasTold start empty, because a missing file reads as an empty
		// list.
		GAME_LOG.delete();
		// The shared video view outlives each test's activity: stop it and take it off.
		CustomVideoView video = CustomVideoView.getShareCustomView();
		// The view is null until a first video is made, and its parent is null once a video has
		// ended, so both cases skip the cleanup.
		if (video != null && video.getParent() != null) {
			video.stopPlayback();
			((ViewGroup) video.getParent()).removeView(video);
		}
	}

	static List<String> gameWasTold() throws Exception {
		// The list has one entry per line, in call order.
		return GAME_LOG.exists() ? Files.readAllLines(GAME_LOG.toPath()) : Collections.<String>emptyList();
	}

	/** The game's activity on a device that reports OpenGL ES 2.0. */
	static Colorfulworld launch() {
		ConfigurationInfo gles20 = new ConfigurationInfo();
		// ConfigurationInfo keeps the major version in the upper 16 bits, so 0x20000 reads as 2.0;
		// without it the activity finishes at once, as withoutOpenGLES20TheActivityFinishes
		// checks.
		gles20.reqGlEsVersion = 0x20000;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles20);
		// setup takes the activity from create through resume and makes it visible, so its views
		// are attached when this returns.
		return Robolectric.buildActivity(Colorfulworld.class).setup().get();
	}

	static void idle() {
		// Runs every task queued on the main looper, including messages sent to the activity's
		// handler by the static send methods.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * Checks that the newest dialog is showing with the shared DialogTitle and the given message
	 * string, and returns it so a test can click it.
	 */
	static AlertDialog shownDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.DialogTitle), shadowOf(dialog).getTitle());
		assertEquals(string(message), shadowOf(dialog).getMessage());
		return dialog;
	}

	/** Clicks a dialog button and runs only its listener, which the dialog posts to the main looper. */
	static void click(AlertDialog dialog, int which, int word) {
		assertEquals(string(word), dialog.getButton(which).getText());
		dialog.getButton(which).performClick();
		// Only the one posted task runs, so anything the listener itself queues, such as EXIT_APP,
		// stays pending where hasMessages can see it.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** Waits until the GL thread has run all that was queued on it. */
	static void waitForGlThread(Colorfulworld activity) throws Exception {
		// The latch's countDown runs only after everything queued on the GL thread before it, and
		// the ten-second wait fails the test if that thread never reaches it.
		CountDownLatch done = new CountDownLatch(1);
		((android.opengl.GLSurfaceView) activity.findViewById(R.id.gameview)).queueEvent(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void startTellsTheGameAndShowsTheGameView() throws Exception {
		// Running the application's onCreate again with the default qualifiers gives the single
		// nativeisPad(false) entry.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(Collections.singletonList("nativeisPad(false)"), gameWasTold());

		ViewGroup root = (ViewGroup) launch().findViewById(R.id.glview_root);
		// The layout root holds the GL view first and the edit text second.
		assertEquals(R.id.gameview, root.getChildAt(0).getId());
		assertTrue(root.getChildAt(0) instanceof org.cocos2dx.lib.Cocos2dxGLSurfaceView);
		assertEquals(R.id.edittext, root.getChildAt(1).getId());
	}

	@Test
	public void withoutOpenGLES20TheActivityFinishes() {
		// No device configuration is set here, so the activity must already be finishing right
		// after create.
		assertTrue(Robolectric.buildActivity(Colorfulworld.class).create().get().isFinishing());
	}

	@Test
	public void closeDialogClosesOrCancelsAndKeepsBack() throws Exception {
		launch();
		Colorfulworld.sendCloseAppMessage();
		idle();
		AlertDialog dialog = shownDialog(R.string.closeAppMsg);
		// Back is consumed on both key down and key up, and the dialog stays open.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing());
		// The positive slot carries the negativeBtn word and cancels: the game is told
		// nativecancleCloseApp and no EXIT_APP message is queued.
		click(dialog, AlertDialog.BUTTON_POSITIVE, R.string.negativeBtn);
		assertFalse(dialog.isShowing());
		assertEquals(Collections.singletonList("nativecancleCloseApp()"), gameWasTold());
		assertFalse(Colorfulworld.myHandler.hasMessages(Colorfulworld.MYHandle.EXIT_APP));

		Colorfulworld.sendCloseAppMessage();
		idle();
		dialog = shownDialog(R.string.closeAppMsg);
		click(dialog, AlertDialog.BUTTON_NEGATIVE, R.string.positiveBtn);
		assertFalse(dialog.isShowing());
		// The log still holds the earlier cancel, so the close call is the second entry.
		assertEquals("nativecloseApp()", gameWasTold().get(1));
		// EXIT_APP is still pending because click ran only the listener's own task.
		assertTrue(Colorfulworld.myHandler.hasMessages(Colorfulworld.MYHandle.EXIT_APP));
	}

	@Test
	public void screenModeDialogTellsTheGameFullOrStandard() throws Exception {
		launch();
		Colorfulworld.sendChangeScreenMsg();
		idle();
		// The full-mode button sits in the negative slot and yields nativeChangeScreen(false),
		// while standard mode in the positive slot yields true.
		click(shownDialog(R.string.screenmode), AlertDialog.BUTTON_NEGATIVE, R.string.fullmode);
		Colorfulworld.sendChangeScreenMsg();
		idle();
		click(shownDialog(R.string.screenmode), AlertDialog.BUTTON_POSITIVE, R.string.standmode);
		assertEquals(List.of("nativeChangeScreen(false)", "nativeChangeScreen(true)"), gameWasTold());
	}

	@Test
	public void videoPlaysThenGivesTouchBackAndCallsBackAfterTheFirstOnly() throws Exception {
		Colorfulworld activity = launch();
		View root = activity.findViewById(R.id.glview_root);
		// With isFirst set to true, only the first of the two plays ends with nativeCallback.
		Colorfulworld.isFirst = true;
		// Pins the resource id so that the expected video URI string below is fixed.
		assertEquals(2130968576, R.raw.opening);
		for (int played = 1; played <= 2; played++) {
			Colorfulworld.playVideo(0);
			idle();
			CustomVideoView video = CustomVideoView.getShareCustomView();
			assertSame(root, video.getParent());
			// The URI has the android.resource form: the package name, then the raw resource id.
			assertEquals("android.resource://com.ixleria.colorfulworld/2130968576", shadowOf(video).getVideoURIString());
			assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

			// Firing the completion listener by hand ends the video as finished playback would.
			shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
			idle();
			// On completion the view is stopped and removed from the root.
			assertNull(video.getParent());
			assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
			// Lets anything the end of the video queued on the GL thread run before the next play
			// or the final log check.
			waitForGlThread(activity);
		}
		// The first play gives touch back and then calls back, while the second gives touch back
		// only.
		assertEquals(List.of("nativeSetTouch()", "nativeCallback()", "nativeSetTouch()"), gameWasTold());
	}

	@Test
	public void videoErrorIsHandledAndEndsTheVideoOnce() throws Exception {
		launch();
		Colorfulworld.playVideo(0);
		idle();
		CustomVideoView video = CustomVideoView.getShareCustomView();
		// onError returning true marks the error as handled.
		assertTrue(shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		idle();
		assertNull(video.getParent());
		assertEquals("nativeSetTouch()", gameWasTold().get(0));
		// A single nativeSetTouch shows that the error path ends the video only once.
		assertEquals(1, Collections.frequency(gameWasTold(), "nativeSetTouch()"));
	}

	@Test
	public void videoIndexWithoutVideoEndsAtOnceSoTheNextVideoPlays() throws Exception {
		Colorfulworld activity = launch();
		// Index 1 has no video, so the view is never attached or started, yet touch is handed back
		// at once.
		Colorfulworld.playVideo(1);
		idle();
		CustomVideoView video = CustomVideoView.getShareCustomView();
		assertNull(video.getParent());
		assertNotEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals("nativeSetTouch()", gameWasTold().get(0));
		// The same shared view is then attached and started for index 0, so the empty index left
		// nothing in the way.
		Colorfulworld.playVideo(0);
		idle();
		assertSame(activity.findViewById(R.id.glview_root), video.getParent());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void pagesOpenTheirAddresses() {
		Colorfulworld activity = launch();
		Runnable[] senders = {Colorfulworld::sendToNetWeiboMessage, Colorfulworld::sendGiveGradeMSG,
				Colorfulworld::sendDonutIEMSG, Colorfulworld::sendDonutSinaWeiboMSG};
		String[] addresses = {"http://ibaby.91.com/android/search.html?key=多纳",
				"https://itunes.apple.com/us/app/example-app/idYOUR_APP_ID?ls=1&mt=8",
				"http://www.maker.example/", "http://weibo.com/example-account"};
		for (int i = 0; i < senders.length; i++) {
			senders[i].run();
			idle();
			// getNextStartedActivity pops started intents in order, so each pass sees the page its
			// own sender opened.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(addresses[i], opened.getDataString());
		}
	}

	@Test
	public void messagesShowTheirDialogsAndEnsureDismisses() {
		launch();
		Runnable[] senders = {Colorfulworld::sendDonutTenxunWeixinMSG, Colorfulworld::sendDonutTenxunQQMSG,
				Colorfulworld::sendMailMsg};
		int[] messages = {R.string.donutweixin, R.string.donutqq, R.string.mailmsg};
		for (int i = 0; i < senders.length; i++) {
			senders[i].run();
			idle();
			AlertDialog dialog = shownDialog(messages[i]);
			// The positive button carries the Ensure word and closes the dialog.
			click(dialog, AlertDialog.BUTTON_POSITIVE, R.string.Ensure);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void cannotGetShowsTheErrorCode() {
		launch();
		for (int code : new int[] {404, 500}) {
			Colorfulworld.sendCanNotGetMsg(code);
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The message is the cannotgetmsg format filled with the code, so the first pass
			// expects it filled with 404.
			assertEquals(string(R.string.cannotgetmsg, code), shadowOf(dialog).getMessage());
		}
	}

	@Test
	public void analyticsEventReachesUmengWithItsTypeAsLabel() throws Exception {
		Colorfulworld activity = launch();
		String[][] events = {{"level_done", "3"}, {"shop_open", "12"}};
		for (String[] event : events) {
			Message msg = Message.obtain();
			msg.what = Colorfulworld.MYHandle.UMENG_ANALYTICS;
			msg.getData().putString("event_id", event[0]);
			msg.getData().putInt("event_type", Integer.parseInt(event[1]));
			// After idle the handler has passed the event on, but the SDK records it on its own
			// thread, hence the polling below.
			Colorfulworld.myHandler.sendMessage(msg);
			idle();
			// The Umeng SDK, on a thread of its own, adds the event to the cache of those it has not
			// sent yet (field l of its CacheImpl).
			Object cache = aq.b(activity).a(activity);
			Field unsent = cache.getClass().getDeclaredField("l");
			unsent.setAccessible(true);
			JSONObject last = null;
			// Polls up to 100 times, 50 ms apart (about five seconds), until the newest unsent
			// event carries the event id as a key.
			for (int tries = 0; tries < 100 && (last == null || !last.has(event[0])); tries++) {
				Thread.sleep(50);
				JSONArray cached = (JSONArray) unsent.get(cache);
				last = cached.length() == 0 ? null : cached.getJSONObject(cached.length() - 1);
			}
			// For level_done with type 3, the cached object has id level_done and maps level_done
			// to "3", so the type, turned to a string, is stored under the event's own id.
			assertEquals(event[0], last.getString("id"));
			assertEquals(event[1], last.getString(event[0]));
		}
	}

	@Test
	public void engineDialogsShowTheirTitleAndText() {
		Colorfulworld activity = launch();
		// idle runs the posted work that builds the dialog before the test looks it up.
		activity.showDialog("游戏", "存档已保存");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏", shadowOf(dialog).getTitle());
		assertEquals("存档已保存", shadowOf(dialog).getMessage());

		activity.showEditTextDialog("名字", "小明", 0, 0, 0, 20);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("名字", shadowOf(dialog).getTitle());
		// The edit-text dialog's view is an EditText prefilled with the given content; the mode,
		// flag, return type and length arguments are not checked here.
		assertEquals("小明", ((EditText) shadowOf(dialog).getView()).getText().toString());
	}
}
