// Stand-in for the Cocos2d-x engine's Java library (not rebuilt): the game's GL view.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxEditText mCocos2dxEditText;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the GL thread, which runs what queueEvent hands it. */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mCocos2dxEditText = editText;
	}
}
