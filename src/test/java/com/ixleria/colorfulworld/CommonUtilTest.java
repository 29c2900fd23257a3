/*
 * Checks the helpers of CommonUtil and the ComtonDialog. It covers the info dialogs' words and
 * click callback, the HTML built from news text and image addresses, and storage checks against
 * Robolectric's StatFs figures. It also covers MD5 hex output, bitmap scaling, pad detection and
 * process exit. Tests that need an activity or the native call log reuse launch, idle and
 * gameWasTold from ColorfulworldTest, and the log is emptied before each test.
 */
package com.ixleria.colorfulworld;

import static com.ixleria.colorfulworld.ColorfulworldTest.gameWasTold;
import static com.ixleria.colorfulworld.ColorfulworldTest.idle;
import static com.ixleria.colorfulworld.ColorfulworldTest.launch;
import static com.ixleria.colorfulworld.ColorfulworldTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.utils.ComtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Before
	public void forgetWhatTheGameWasTold() {
		ColorfulworldTest.GAME_LOG.delete();
	}

	@Test
	public void infoDialogShowsMessageWithItsTitleAndButtons() {
		Colorfulworld activity = launch();
		// The one-argument form falls back to the default title and to the OK and cancel words.
		CommonUtil.showInfoDialog(activity, "网络不可用");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("网络不可用", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		int[] clicked = {0};
		CommonUtil.showInfoDialog(activity, "下载完成", "下载", "打开", (d, which) -> clicked[0] = which);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载", shadowOf(dialog).getTitle());
		assertEquals("打开", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The click listener runs only after idle, since the dialog posts it, and it receives the
		// positive button constant.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void newsBecomesHtmlWithAThirdWideImagePerAddress() {
		// At mdpi, 720dp is 720 pixels, so each image is 240 wide, a third of the screen, and 180
		// high.
		Colorfulworld activity = launch();
		String html = CommonUtil.getHtmlFromNewsContent("新闻\r\n标题", "第一行\r\n第二行",
				new String[] {"http://img.example/a.png", "http://img.example/b.png"}, activity);
		// Splitting on the tag with limit -1 keeps trailing pieces, so the piece count minus one
		// counts the tags: two addresses give two images.
		assertEquals(2, html.split("<img ", -1).length - 1);
		assertTrue(html.contains("<img height=\"180\" vspace=\"3\" hspace=\"3\" src=\"http://img.example/a.png\" width=\"240\""));
		// Each image also carries a click handler that passes its address to the js2java bridge.
		assertTrue(html.contains("window.js2java.show('http://img.example/b.png')"));
		// Every CRLF in the title and the body becomes a <br/>.
		assertTrue(html.contains("新闻<br/>标题") && html.contains("第一行<br/>第二行"));
		assertFalse(html.contains("\r\n"));

		// An empty address array yields no image tag.
		assertFalse(CommonUtil.getHtmlFromNewsContent("标题", "内容", new String[0], activity).contains("<img"));
	}

	@Test
	public void storageIsUsableOnlyWhenMountedWithMoreFreeBytesThanTheFile() {
		// The figures are 100 blocks, 20 free and 10 available, so the room is the 10 available
		// blocks times the shadow block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		long free = 10L * ShadowStatFs.BLOCK_SIZE;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(CommonUtil.getExternalStorageState());
		// A file one byte smaller fits but one of exactly that size does not, so the room must be
		// strictly larger than the file.
		assertTrue(CommonUtil.isFileDownloadSdcard(free - 1));
		assertFalse(CommonUtil.isFileDownloadSdcard(free));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(CommonUtil.getExternalStorageState());
		// Unmounted storage rejects even a one-byte file.
		assertFalse(CommonUtil.isFileDownloadSdcard(1));
	}

	@Test
	public void md5GivesLowercaseHexDigits() {
		// These are the standard MD5 vectors for "abc" and the empty string, as 32 lowercase hex
		// digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtil.md5(""));
		// Each byte gives two zero-padded digits: 0x0a gives 0a, 0xff gives ff and 0 gives 00.
		assertEquals("0aff00", CommonUtil.byteToHexString(new byte[] {0x0a, (byte) 0xff, 0}));
	}

	@Test
	public void scaleImageShrinksTheLeadingSideAndNeverEnlarges() {
		// 1600x900 in an 800 box halves to 800x450, 1000x1000 within 800x500 takes the tighter
		// limit of 500 to give 500x500, and 400x300 already fits and keeps its size.
		assertSize(800, 450, CommonUtil.ScaleImage(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888), 800, 800));
		assertSize(450, 800, CommonUtil.ScaleImage(Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888), 800, 800));
		assertSize(500, 500, CommonUtil.ScaleImage(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 800, 500));
		assertSize(400, 300, CommonUtil.ScaleImage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 800, 800));
	}

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	@Test
	public void padIsSixInchesOrMoreAndTheGameIsToldAtStart() throws Exception {
		assertFalse(CommonUtil.isPad(RuntimeEnvironment.getApplication()));
		// 1024x768 dp at mdpi (160 dpi) is 6.4 by 4.8 inches, an 8-inch diagonal, above the six
		// inches the test name sets.
		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-mdpi");
		assertTrue(CommonUtil.isPad(RuntimeEnvironment.getApplication()));
		// Running onCreate again now tells the game nativeisPad(true).
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(Collections.singletonList("nativeisPad(true)"), gameWasTold());
	}

	@Test
	public void exitAppKillsItsOwnProcess() {
		CommonUtil.exitApp(RuntimeEnvironment.getApplication());
		// exitApp kills the process with the caller's own pid, which the shadow records instead of
		// ending the run.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void comtonDialogOkClosesMinGradesCancelDismisses() throws Exception {
		Colorfulworld activity = launch();
		// The first argument becomes the window title, and the second is shown in the view with id
		// dialog_title.
		ComtonDialog dialog = new ComtonDialog(activity, "退出游戏", "要休息一下吗？");
		dialog.show();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		assertEquals("要休息一下吗？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
		// Cancel only closes the dialog: there is no native call and no page opened.
		assertEquals(string(R.string.negativeBtn), press(dialog, R.id.dialog_cancle_btn));
		assertTrue(gameWasTold().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.show();
		// The middle button opens the grade page and does not queue an exit.
		assertEquals(string(R.string.gradeBtn), press(dialog, R.id.dialog_min_btn));
		assertEquals("https://itunes.apple.com/us/app/example-app/idYOUR_APP_ID?ls=1&mt=8",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(Colorfulworld.myHandler.hasMessages(Colorfulworld.MYHandle.EXIT_APP));

		dialog.show();
		// OK tells the game nativecloseApp and queues EXIT_APP, and since nothing here runs the
		// looper the message stays pending for hasMessages.
		assertEquals(string(R.string.positiveBtn), press(dialog, R.id.dialog_ok_btn));
		assertEquals(Collections.singletonList("nativecloseApp()"), gameWasTold());
		assertTrue(Colorfulworld.myHandler.hasMessages(Colorfulworld.MYHandle.EXIT_APP));
	}

	/** Clicks a ComtonDialog button, checks that the dialog is gone and returns the button's word. */
	private static CharSequence press(ComtonDialog dialog, int button) {
		Button pressed = (Button) dialog.findViewById(button);
		pressed.performClick();
		// Every button closes the dialog on click.
		assertFalse(dialog.isShowing());
		return pressed.getText();
	}
}
