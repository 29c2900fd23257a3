/*
 * Hosts the native game in a GL surface, plays an intro video over it, and turns static requests
 * into UI-thread actions. Each static send method builds a Message with a MYHandle code and posts
 * it to myHandler, and handleMessage then shows dialogs, opens web pages, plays or ends the video,
 * or exits. myHandler and fl are static and set in onCreate, so every sender and the video path
 * need onCreate to have run first. A video's end comes back through VIDEO_END, which removes the
 * video view, gives touch back to the game and, for the first video, runs nativeCallback on the GL
 * thread.
 */
package com.ixleria.colorfulworld;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Colorfulworld extends Cocos2dxActivity{

	/**
	 * Created in onCreate on the main thread, so the Handler binds to the main looper and
	 * handleMessage runs there, whatever thread calls the static senders. It is null until then,
	 * and a sender called earlier throws NullPointerException.
	 */
	public static MYHandle myHandler = null;
	/**
	 * Root layout that the video view is added to and removed from. It is set only when GLES 2.0
	 * is supported.
	 */
	public static FrameLayout fl;
	
	/**
	 * Lets nativeCallback run only after the first video ends or fails. Every VIDEO_END clears it,
	 * so later videos skip the callback.
	 */
	public static boolean isFirst = true;
	public static boolean isPlaying = false;
	
	static {
		// Runs when the class is initialized, before any native method declared here can be
		// called.
		System.loadLibrary("game");
	}
	private Cocos2dxGLSurfaceView mGLView;

	private Cocos2dxHandler cocos2dxHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myHandler = new MYHandle();
		// Without GLES 2.0 the activity finishes, and none of the views or fields set below are
		// assigned.
		if (detectOpenGLES20()) {
			setContentView(R.layout.main);
			fl = findViewById(R.id.glview_root);
			mGLView = findViewById(R.id.gameview);
			// Places the GL surface above the window and gives it an alpha channel (8 bits per
			// color, 16-bit depth, no stencil) with a transparent format, so pixels the renderer
			// leaves clear show the layout behind it.
			mGLView.setZOrderOnTop(true);
			mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			mGLView.getHolder().setFormat(PixelFormat.TRANSPARENT);

			Cocos2dxRenderer c2r = new Cocos2dxRenderer();
			mGLView.setCocos2dxRenderer(c2r);
			Cocos2dxEditText editText = findViewById(R.id.edittext);

			mGLView.setCocos2dxEditText(editText);

			cocos2dxHandler = new Cocos2dxHandler(this);

			CustomVideoView videoView = CustomVideoView.shareCustomVideoView(this);
			// Completion and error both reset the player and post VIDEO_END, so the game resumes
			// the same way whether the video ends or fails.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.v("yup", "onCompletion");
					mp.reset();
					myHandler.sendEmptyMessage(MYHandle.VIDEO_END);
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					myHandler.sendEmptyMessage(MYHandle.VIDEO_END);
					// Returning true marks the error as handled, so the completion listener is not
					// called as well and VIDEO_END is posted only once.
					return true;
				}
			});
		} else {
			Log.d("cocos2djni", "don't support gles2.0");
			this.finish();
		}
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
		// so 0x20000 is 2.0. A 3.0 device reports 0x30000 and passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Called from ColorfulworldApp.onCreate with the result of CommonUtil.isPad.
	 */
	public static native void nativeisPad(boolean pad);
	
	@Override
	protected void onResume() {
		// Pauses and resumes the GL thread in step with the activity.
		mGLView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mGLView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showDialog(String pTitle, String pMessage) {
		// Posted to cocos2dxHandler, which onCreate creates, so the dialog is shown from that
		// handler's looper and not from the calling thread.
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);

		this.cocos2dxHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String pTitle, String pContent,
			int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
		// All edit-box settings travel in one EditBoxMessage, and the handler reads them back from
		// msg.obj.
		Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent,
				pInputMode, pInputFlag, pReturnType, pMaxLength);

		this.cocos2dxHandler.sendMessage(msg);
	}

	public static void sendCloseAppMessage() {
		Log.d("Animals", ">>>>>>>>>>>>>>>>>>>>>>>>sendCloseAppMessage");
		// Message.obtain takes a pooled Message, which the looper recycles after handleMessage
		// returns.
		Message msg = Message.obtain();
		msg.what = MYHandle.OPEN_CLOSE_DIALOG;
		myHandler.sendMessage(msg);
	}

	/**
	 * Codes carried in Message.what. For PLAY_VIDEO, arg1 is the video index, and for
	 * SHOWCANNOTGETMSG it is the error code. The class is an inner class so it can call activity
	 * methods.
	 */
	public class MYHandle extends Handler {
		public final static int CHANGE_SCREEN = 0;
		public final static int OPEN_CLOSE_DIALOG = 1;
		public final static int VIDEO_END = 2;
		public final static int PLAY_VIDEO = 3;
		public final static int EXIT_APP = 4;
		public final static int SHOWCANNOTGETMSG = 5;
		public final static int TO_NET_WEIBO = 6;
		public final static int UMENG_ANALYTICS = 7;
		public final static int TO_NET_GRADE = 8;
		public final static int TO_NET_DONUT_IE = 9;
		public final static int TO_NET_DONUT_WEIBO = 10;
		public final static int TO_NET_DONUT_WEIXIN = 11;
		public final static int TO_NET_DONUT_QQ = 12;
		public final static int SHOW_MAIL = 13;

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_SCREEN:
				changeScreen();
				break;
			case OPEN_CLOSE_DIALOG:
				closeAppDialog();
				break;

			case VIDEO_END:
				// The view leaves the layout and is released before touch goes back to the game,
				// so no video view is left over the GL surface.
				fl.removeView(CustomVideoView.getShareCustomView());
				CustomVideoView.releaseShare();

				nativeSetTouch();

				if (isFirst) {
					// queueEvent runs nativeCallback on the GL render thread, not on the UI thread
					// where this handler runs.
					mGLView.queueEvent(new Runnable() {

						@Override
						public void run() {
							nativeCallback();

						}
					});
				}
				isFirst = false;

				break;
			case PLAY_VIDEO: {
				CustomVideoView videoView = CustomVideoView.getShareCustomView();
				// The view is added before the index is checked. An index with no video posts
				// VIDEO_END, as a failed video does, so the view is removed again and touch comes
				// back.
				fl.addView(videoView);
				String uri = null;
				int type = msg.arg1;
				switch (type) {
				case 0:
					uri = "android.resource://com.ixleria.colorfulworld/" + R.raw.opening;
					break;
				default:
					break;
				}
				if (uri != null) {
					Log.d("", "type:" + type + "uri:" + uri);
					videoView.setVideoURI(Uri.parse(uri));
					videoView.start();
				} else {
					sendEmptyMessage(VIDEO_END);
				}
				}
				break;
			case EXIT_APP:{
				// System.exit(0) ends the whole process right after finish is requested, so later
				// lifecycle steps such as onDestroy may not run.
				finish();
				System.gc();
				System.exit(0);
				}
				break;
			case SHOWCANNOTGETMSG:
				// arg1 holds the error code that sendCanNotGetMsg stored.
				int errorCode = msg.arg1;
				showCanNotGetMsg(errorCode);
				break;
			case TO_NET_WEIBO:
				toNetWeibo();
				break;
			case UMENG_ANALYTICS:
				// getString gives null and getInt gives 0 when the key is missing from the bundle.
				String event_id = msg.getData().getString("event_id");
				int event_type = msg.getData().getInt("event_type");
				UmengAnalytics.shareUmengAnalytics(Colorfulworld.this).handleEvent(event_id, event_type);
				break;
			case TO_NET_GRADE:
				toGiveGrade();
				break;
			case TO_NET_DONUT_IE:
				toDonutIE();
				break;
			case TO_NET_DONUT_WEIBO:
				toDonutWeibo();
				break;
			case TO_NET_DONUT_WEIXIN:
				toDonutTenxunWeixin();
				break;
			case TO_NET_DONUT_QQ:
				toDonutTenxunQQ();
				break;
			case SHOW_MAIL:
				showMail();
				break;
			default:
				break;
			}

		}

	}

	public void closeAppDialog() {
		// The negative slot (label positiveBtn) tells native to close and then posts EXIT_APP. The
		// positive slot (label negativeBtn) tells native the close was cancelled.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.DialogTitle)
				.setMessage(R.string.closeAppMsg)
				.setNegativeButton(R.string.positiveBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								nativecloseApp();
								exitapp();
							}
						})
				.setPositiveButton(R.string.negativeBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								nativecancleCloseApp();
							}
						}).create();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes back-key events with a repeat count of 0, so back does
				// not dismiss the dialog and one of the two buttons must be chosen. Other keys get
				// default handling.
				return (keyCode == KeyEvent.KEYCODE_BACK && event
						.getRepeatCount() == 0);
			}
		});
		dialog.show();
	}

	/**
	 * 选择全屏或标准显示模式
	 */
	public void changeScreen() {
		// The fullmode button sends false to nativeChangeScreen and the standmode button sends
		// true.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.DialogTitle)
				.setMessage(R.string.screenmode)
				.setNegativeButton(R.string.fullmode,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								nativeChangeScreen(false);
							}
						})
				.setPositiveButton(R.string.standmode,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								nativeChangeScreen(true);
							}
						}).create();

		dialog.show();
	}

	/**
	 * Runs on the GL thread after the first video ends or fails.
	 */
	public static native void nativeCallback();

	/**
	 * Called on the UI thread from VIDEO_END to give touch back to the game.
	 */
	public static native void nativeSetTouch();

	public static native void nativeChangeScreen(boolean isfillscreen);

	public static native void nativecloseApp();

	public static native void nativecancleCloseApp();

	/**
	 * 播放视频
	 */
	public static void playVideo(int index) {
		Log.v("", "index:" + index);
		// Index 0 is the only one that plays anything. Any other ends at once (see PLAY_VIDEO).
		Message msg = Message.obtain();
		msg.what = MYHandle.PLAY_VIDEO;
		msg.arg1 = index;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Like every static sender here, it only posts a message. The work happens later on the main
	 * thread in MYHandle.
	 */
	public static void sendToNetWeiboMessage(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_WEIBO;
		myHandler.sendMessage(msg);
	}
	
	public void toNetWeibo(){
		String weiboUrl = "http://ibaby.91.com/android/search.html?key=多纳";
		Uri uri = Uri.parse(weiboUrl);
		// ACTION_VIEW hands the URL to whatever app handles it, and startActivity throws
		// ActivityNotFoundException if none does.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * The close dialog calls this after nativecloseApp, so native learns of the close before
	 * EXIT_APP ends the process.
	 */
	public static void exitapp() {
		Message msg = Message.obtain();
		msg.what = MYHandle.EXIT_APP;
		myHandler.sendMessage(msg);
	}
	public static void sendGiveGradeMSG(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_GRADE;
		myHandler.sendMessage(msg);
	}
	public void toGiveGrade(){
		String gradeUrl = "https://itunes.apple.com/us/app/example-app/idYOUR_APP_ID?ls=1&mt=8";
		Uri uri = Uri.parse(gradeUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	public static void sendDonutIEMSG(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_DONUT_IE;
		myHandler.sendMessage(msg);
	}
	public void toDonutIE(){
		String siteUrl = "http://www.maker.example/";
		Uri uri = Uri.parse(siteUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public static void sendDonutSinaWeiboMSG(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_DONUT_WEIBO;
		myHandler.sendMessage(msg);
	}
	public void toDonutWeibo(){
		String weiboUrl = "http://weibo.com/example-account";
		Uri uri = Uri.parse(weiboUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public static void sendDonutTenxunWeixinMSG(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_DONUT_WEIXIN;
		myHandler.sendMessage(msg);
	}
	public void toDonutTenxunWeixin(){
		// Shows a fixed message with a single confirm button, and no native call follows.
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.DialogTitle)
		.setMessage(R.string.donutweixin)
		.setPositiveButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	public static void sendDonutTenxunQQMSG(){
		Message msg = Message.obtain();
		msg.what = MYHandle.TO_NET_DONUT_QQ;
		myHandler.sendMessage(msg);
	}
	public void toDonutTenxunQQ(){
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.DialogTitle)
		.setMessage(R.string.donutqq)
		.setPositiveButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	//显示无法获取的提示框
	public static void sendCanNotGetMsg(int errorCode){
		Log.d("SampleAndroid", ">>>>>>>>>>>>>>>>>>>>>>>>sendCanNotGetMsg");
		Message msg = Message.obtain();
		msg.what = MYHandle.SHOWCANNOTGETMSG;
		msg.arg1 = errorCode;
		myHandler.sendMessage(msg);
	}
	public void showCanNotGetMsg(int errorCode){
		Resources res = getResources();
		// The cannotgetmsg string is a format pattern whose placeholder is filled with errorCode,
		// so it needs a conversion that accepts an int.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.DialogTitle)
				.setMessage(String.format(res.getString(R.string.cannotgetmsg), errorCode))
				.setPositiveButton(R.string.Ensure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	public static void sendMailMsg(){
		Log.d("SampleAndroid", ">>>>>>>>>>>>>>>>>>>>>>>>sendCanNotGetMsg");
		Message msg = Message.obtain();
		msg.what = MYHandle.SHOW_MAIL;
		myHandler.sendMessage(msg);
	}
	public void showMail(){
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.DialogTitle)
		.setMessage(R.string.mailmsg)
		.setPositiveButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * send message to change stand & full mode
	 */
	public static void sendChangeScreenMsg(){
		Message msg = Message.obtain();
		msg.what = MYHandle.CHANGE_SCREEN;
		myHandler.sendMessage(msg);
	}
}
