// Stand-in for the Cocos2d-x engine's Java library (not rebuilt): the activity base class, with the
// two calls the engine makes on the game's activity.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {

	public abstract void showDialog(String pTitle, String pMessage);

	public abstract void showEditTextDialog(String pTitle, String pContent,
			int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);
}
