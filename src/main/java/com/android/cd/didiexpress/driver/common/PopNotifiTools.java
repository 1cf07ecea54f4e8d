/*
 * Static factories that build PopupWindows from layouts: account disabled, order-grab success,
 * four wizard overlays, a single-image wizard and a return-money code dialog. Each one inflates
 * its layout, wires one view to a click action, makes the window focusable and returns it without
 * showing it, so the caller must show it. Each also puts a key listener on the root view that
 * closes the window on the back key. Only the account-disabled pop sets a background drawable.
 */
package com.android.cd.didiexpress.driver.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.R;

public class PopNotifiTools {

	/** 账号停用 */
	public static PopupWindow createAccountDisablePop(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_account_disable, null);
		// Full width, height wrapping the content. The window is created non-focusable and made
		// focusable below.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		
		Button callService = (Button) view.findViewById(R.id.pop_call_service);
		// The number dialed is the button's own label, read once here. A later change to the label
		// does not change the number.
		final String numner = callService.getText().toString();
		callService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission. The
				// pop stays open.
				Intent callintent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + numner));  
		        context.startActivity(callintent);  
			}
		});
		
		pop.setBackgroundDrawable(new PaintDrawable());
        // The window must be focusable for the root view's key listener to receive the back key.
        pop.setFocusable(true);
        // The back key closes the pop and is consumed by returning true. Other keys return false
        // and pass on.
        view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	pop.dismiss();
		        	flag = true;
		        }
		        return flag;
			}
		});
		return pop;
	}
	
	/** 抢单成功pop */
	public static PopupWindow createGrapNewOrderSuccessPop(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_grap_order_success, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Tapping the success image is the only click that closes this pop.
		ImageView iv = (ImageView) view.findViewById(R.id.image_grap_success);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** wizard  -1*/
	public static PopupWindow createWizardAuth(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.wizard_auth, null);
		// Wizard pops cover the whole screen in both directions.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// Only the dialog_dismiss image closes this wizard on a click.
		ImageView iv = (ImageView) view.findViewById(R.id.dialog_dismiss);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** wizard  -2*/
	public static PopupWindow createWizardRightToLeft(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.wizard_right_left, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A tap on dialog_view closes this wizard.
		View iv = view.findViewById(R.id.dialog_view);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** wizard  -3*/
	public static PopupWindow createWizardTopToBottom(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.wizard_top_bottom, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// The layout differs from the previous wizard, but a tap on dialog_view still closes it.
		View iv = view.findViewById(R.id.dialog_view);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** wizard  -4*/
	public static PopupWindow createWizardTopToBottomTwo(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.wizard_top_bottom_2, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// The click and back-key handling is the same as the other wizards; only the layout
		// differs.
		View iv = view.findViewById(R.id.dialog_view);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** ALL img */
	public static PopupWindow createWizardImg(final Context context, int resid) {
		// One shared layout serves any image. The caller picks the picture through resid.
		View view = LayoutInflater.from(context).inflate(R.layout.wizard_only_img, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		View iv = view.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		// resid must be a drawable resource id for the ImageView.
		img.setImageResource(resid);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
	
	/** 返现pop */
	public static PopupWindow createCashCodePop(final Context context, String code, String money) {
		View view = LayoutInflater.from(context).inflate(R.layout.return_money_dialog, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A click on dialog_dismiss or the back key closes this dialog.
		ImageView iv = (ImageView) view.findViewById(R.id.dialog_dismiss);
		TextView codeV = (TextView) view.findViewById(R.id.text1);
		TextView moneyV = (TextView) view.findViewById(R.id.text2);
		// Code and money are shown exactly as passed, with no formatting.
		codeV.setText(code);
		moneyV.setText(money);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		return pop;
	}
}
