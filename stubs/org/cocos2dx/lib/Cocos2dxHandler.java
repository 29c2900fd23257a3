// Stand-in for the Cocos2d-x engine's Java library (not rebuilt): shows the engine's dialogs on the
// thread that built it.
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/**
 * Edit-box messages keep only the title and content and drop the input mode, flag, return type and
 * length limit, which the engine's own handler passes to its edit-box dialog.
 */
public class Cocos2dxHandler extends Handler {
	public final static int HANDLER_SHOW_DIALOG = 1;
	public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	private final Cocos2dxActivity mActivity;

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG: {
			DialogMessage dialogMessage = (DialogMessage) msg.obj;
			new AlertDialog.Builder(mActivity)
					.setTitle(dialogMessage.title)
					.setMessage(dialogMessage.message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG: {
			EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
			EditText input = new EditText(mActivity);
			input.setText(editBoxMessage.content);
			new AlertDialog.Builder(mActivity)
					.setTitle(editBoxMessage.title)
					.setView(input)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			}
			break;
		default:
			break;
		}
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag,
				int returnType, int maxLength) {
			this.title = title;
			this.content = content;
		}
	}
}
