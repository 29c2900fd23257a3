package com.ixleria.colorfulworld;

import android.content.Context;
import android.widget.VideoView;

/**
 * The one video view that the game's videos play in. It is made once and kept with its listeners;
 * releaseShare only ends the playback, so the next video can add and play it again.
 */
public class CustomVideoView extends VideoView {

	private static CustomVideoView share = null;

	public CustomVideoView(Context context) {
		super(context);
	}

	public static CustomVideoView shareCustomVideoView(Context context) {
		if (share == null) {
			share = new CustomVideoView(context);
		}
		return share;
	}

	public static CustomVideoView getShareCustomView() {
		return share;
	}

	public static void releaseShare() {
		share.stopPlayback();
	}
}
