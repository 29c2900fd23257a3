/*
 * Static helpers with no shared state except a few endpoint strings: info dialogs, HTML for
 * article text with images, storage checks, MD5 hex digests, bitmap downscaling and screen-size
 * detection. Each method stands alone and needs no call order, but several need a Context, and
 * getHtmlFromNewsContent needs an Activity.
 */
package com.ixleria.colorfulworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;

public class CommonUtil {

	/**
	 * Each endpoint ends in '?', ready for a query string to be appended.
	 */
	public static String GetRewardImg = "http://app.maker.example/api/app/resourcelist_ng.json?";
	public static String AppId = "YOUR_APP_ID";
	public static String SendPhotoUrl = "http://app.maker.example/api/app_user/upload_profile_image.json?";
	public static String SetUserInfo = "http://app.maker.example/api/app_user/set_info.json?";
	public static String CategoryName = "RewardImage";
	public static String GetAllRewardImg = "http://app.maker.example/api/donut/badges.json?";
	
	/**
	 * Display the info dialog depend on the custom message
	 * @param context
	 * @param message
	 */
	public static void showInfoDialog(final Context context, final String message) {
		showInfoDialog(context, message, "提示", "确定", null);
	}
	

	/**
	 * Display the info dialog depend on the custom message
	 * @param context
	 * @param message
	 * @param titleStr
	 * @param positiveStr
	 * @param onClickListener
	 */
	public static void showInfoDialog(final Context context, final String message, final String titleStr, final String positiveStr, final DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr);
		builder.setMessage(message);
		builder.setPositiveButton(positiveStr,
				onClickListener == null ? new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				} : onClickListener);
		// A null listener here means the cancel button only dismisses.
		builder.setNegativeButton("取消",null);
		builder.show();
	}
	
	/**
	 * 资讯内容转换为html网页代码形式
	 * @param title    标题
	 * @param contents 文件内容, 字符串中的\r\n 自动转为<br/>
	 * @param imageArr 图片url数组
	 * @param context 
	 * @return
	 */
	public static String getHtmlFromNewsContent(String title,  String contents,  String[] imageArr, Context context) {
		StringBuffer builder = new StringBuffer();
		// context must be an Activity, or the cast throws ClassCastException. Each image is a
		// third of the screen width at a 4:3 ratio: a 720-pixel-wide screen gives width 240 and
		// height 180.
		int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth())/3;
	    int height = (width * 3)/4;
		
		for (String image : imageArr) {
			Log.d(CommonUtil.class.getSimpleName(), image);
			String heightPart = String.format("<div><img height=\"%s\" vspace=\"3\" hspace=\"3\" src=\"", height);
			String widthPart = String.format("\" width=\"%s\" border=\"0\" onclick=\"window.js2java.show('", width);
			// Each URL is written twice: once as the image source and once as the argument to
			// window.js2java.show, called when the image is tapped. URLs are not escaped.
			builder.append(heightPart + image + widthPart +  image + "')\"/></div>");
		}
		
		String str = "<div style=\"CLEAR: right;font-size:19px;\">" +
				"<div style=\"FLOAT: right;\">" + builder.toString() + "</div>" +
						"<div style=\"margin-bottom:10px;\"><font size=\"5\" st>&nbsp;&nbsp;&nbsp;&nbsp;" +
								title.replaceAll("\r\n", "<br/>") + "<br/></font></div><div><font color=\"#5b5b5b\" size=\"4\">" + contents.replaceAll("\r\n", "<br/>")
								+ "</font></div> </div>";
		return str;
	}


	/**
	 * 判断是否有 sdcard.
	 *
	 * @return true if sdcard exist
	 */
	public static boolean getExternalStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * md5 加密
	 * @param text 加密前字符
	 * @return 加密后字符
	 */
	public static String md5(String text) {
		String returnStr;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform's default charset, so the same text can hash differently
			// on devices with different defaults.
			digest.update(text.getBytes());
			returnStr = byteToHexString(digest.digest());
		} catch (Exception e) {
			// If the digest fails, the input comes back unchanged instead of a hash.
			returnStr = text;
		}
		return returnStr;
	}
	
	/**
	 * 字节转换为字符串
	 * @param b byte[]
	 * @return
	 */
	public static String byteToHexString(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" and not a
			// sign-extended "ffffffff". A single digit such as "a" is padded to "0a", which gives
			// two characters per byte.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexString.append(hex.toLowerCase());
		}
		return hexString.toString();
	}

	/**
	 * exit the application
	 * @param context
	 */
    public static void exitApp(Context context){
            android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    public static boolean isFileDownloadSdcard(long fileSize) { // 判断文件是否文件的大小放到sdcard中
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			@SuppressWarnings("deprecation")
			long blockSize = statFs.getBlockSize();
			@SuppressWarnings("deprecation")
			long blocks = statFs.getAvailableBlocks();
			// Free space is whole available blocks times block size, for example 1000 blocks of
			// 4096 bytes give 4,096,000 bytes. It is multiplied as long to avoid int overflow.
			long availableSpare = blocks * blockSize;
			Log.d("剩余空间", "availableSpare = " + availableSpare + "\r\n file size: " + fileSize);
			// Only strictly more free space than fileSize passes, and an unmounted card always
			// gives false.
			if (availableSpare > fileSize) {
				return true;
			}
		}
		return false;
	}
    
    public static Bitmap ScaleImage(Bitmap bitmap, int tagetWidth, int tagetHeight){
    	int width = 0;
    	int height = 0;
    	int srcwidth = bitmap.getWidth();
    	int srcheight = bitmap.getHeight();
    	float scale;
    	
    	width = srcwidth;
    	height = srcheight;
    	
    	// Landscape images (wider than tall) are limited by the target width, and portrait or
    	// square ones by the target height. Images already inside the limit keep their size, so
    	// this only shrinks. Example: 2000x1000 with a target width of 800 gives a scale of 0.4
    	// and 800x400.
    	if (srcwidth - srcheight > 0){
    		//横屏的宽作为基准点
    		if (srcwidth > tagetWidth){
    			scale = ((float)tagetWidth )/ srcwidth;
    			
    			width = tagetWidth;
    			height = (int) (srcheight * scale);
    		}
    	}
    	else{
    		//竖屏的高作为基准点
    		if (srcheight > tagetHeight) {
    			scale = ((float)tagetHeight ) / srcheight;
    			
    			width = (int) (srcwidth * scale);
    			height = tagetHeight;
    		}
    	}
    	// OPTIONS_RECYCLE_INPUT recycles the source bitmap unless it is returned as the output, so
    	// callers must not use the input afterwards.
    	Bitmap tembitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    	return tembitmap;
    }
    
    //判断是否为平板
    public static boolean isPad(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The diagonal in inches comes from width and height in inches by Pythagoras. For 1280x800
		// at 160 dpi this is 8 and 5 inches, the square root of 89 is about 9.43, so the device
		// counts as a pad. The 6.0 threshold is inclusive.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		// 不小于6英寸则为Pad
		if (screenInches >= 6.0) {
			return true;
		}
		return false;
	}
}
