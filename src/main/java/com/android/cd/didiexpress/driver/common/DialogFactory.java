/*
 * Builds two kinds of dialog that callers show themselves: a full-screen loading dialog whose
 * image runs the loading animation, and a GeneralDialog holding a given text.
 */
package com.android.cd.didiexpress.driver.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.cd.didiexpress.driver.R;
import com.android.cd.didiexpress.driver.view.GeneralDialog;

public class DialogFactory {

	/** A spinning wait sign; the caller shows and dismisses it. */
	public static Dialog createLoadingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// The back key cannot close it, so the caller has to dismiss it, as
		// SettingMapEventsActivity does in both callbacks.
		dialog.setCancelable(false);
		// MATCH_PARENT lets the content fill the window of the loading_dialog style.
		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	public static GeneralDialog createGeneralDialog(Context context, String content) {
		// The text is set before the dialog is returned, so the caller only has to show it.
		GeneralDialog dialog = new GeneralDialog(context, R.style.progress_dialog);
		dialog.setContent(content);
		return dialog;
	}
}
