/*
 * Shows a dialog that puts the constructor's title in the window title and its message in the
 * cottom_dialog layout, with three buttons that share one click listener. OK dismisses the dialog
 * and then calls two static Colorfulworld methods, min calls toGiveGrade on the context before
 * dismissing, and cancel only dismisses. The fields are set in the constructor and read in
 * onCreate.
 */
package com.ixleria.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.colorfulworld.Colorfulworld;
import com.ixleria.colorfulworld.R;

public class ComtonDialog extends Dialog {

	String title;
	String msg;
	Context context;

	public ComtonDialog(Context context, String title,
					   String msg) {
		super(context);
		this.title = title;
		this.context = context;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, or they find no views and the
		// setText below throws.
		setContentView(R.layout.cottom_dialog);
		setTitle(title);
		// The message goes into the view whose id is dialog_title, while the title goes to the
		// dialog's own title.
		TextView msgs = (TextView) findViewById(R.id.dialog_title);
		msgs.setText(msg);
		Button okBtn = (Button) findViewById(R.id.dialog_ok_btn);
		Button minBtn = (Button) findViewById(R.id.dialog_min_btn);
		Button cancleBtn = (Button) findViewById(R.id.dialog_cancle_btn);

		// The listener field is set when the dialog is constructed, so it is non-null before
		// onCreate runs.
		okBtn.setOnClickListener(customDialogListener);
		minBtn.setOnClickListener(customDialogListener);
		cancleBtn.setOnClickListener(customDialogListener);
	}

	/** 自定义按钮监听器 */
	View.OnClickListener customDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are routed by view id, and an id outside the three cases does nothing.
			switch (v.getId()) {
			case R.id.dialog_ok_btn:
				ComtonDialog.this.dismiss();
				Colorfulworld.nativecloseApp();
				Colorfulworld.exitapp();
				break;
			case R.id.dialog_min_btn:
				// The min button needs this dialog to be built with a Colorfulworld as its
				// context; any other context throws ClassCastException here.
				Colorfulworld ac=(Colorfulworld)context;
				ac.toGiveGrade();
				ComtonDialog.this.dismiss();
				break;
			case R.id.dialog_cancle_btn:
				ComtonDialog.this.dismiss();
				break;

			default:
				break;
			}
		}
	};

}
