/*
 * Builds a Dialog from the general_dialog layout with a message and two buttons that show only
 * once configured. The constructor inflates the layout and keeps references to the text, both
 * buttons and their shared container. setLeftBtn and setRightBtn each set text and a click
 * listener and make that button and the container visible, while setContent replaces the message.
 */
package com.android.cd.didiexpress.driver.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;

public class GeneralDialog extends Dialog {
	private Button mRightBtn;
	private Button mLeftBtn;
	private View mBtnContainer;
	private TextView contentText;

	public GeneralDialog(Context context, int theme) {
		super(context, theme);

		LayoutInflater inflater = LayoutInflater.from(context);

		// The layout is inflated with no parent, so root layout params from the XML are not
		// applied before setContentView installs it.
		View v = inflater.inflate(R.layout.general_dialog, null);

		contentText = (TextView) v.findViewById(R.id.text1);
		mRightBtn = (Button) v.findViewById(R.id.right_btn);
		mLeftBtn = (Button) v.findViewById(R.id.left_btn);
		mBtnContainer = v.findViewById(R.id.btn_container);

		setContentView(v);

	}

	/**
	 * The listener replaces any earlier one, and clicking does not dismiss the dialog unless the
	 * listener does so itself.
	 */
	public void setRightBtn(String text, View.OnClickListener listener) {
		mRightBtn.setText(text);
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
		mBtnContainer.setVisibility(View.VISIBLE);
	}

	public void setLeftBtn(String text, View.OnClickListener listener) {
		mLeftBtn.setText(text);
		mLeftBtn.setOnClickListener(listener);
		mLeftBtn.setVisibility(View.VISIBLE);
		mBtnContainer.setVisibility(View.VISIBLE);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}
}
