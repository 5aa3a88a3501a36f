/*
 * Manages one progress dialog for a context, shown on demand and dismissed at once or after a
 * delay. Each show first dismisses the current dialog and clears any pending delayed dismissal,
 * then builds a fresh dialog. Delayed dismissals travel as a Handler message back into
 * dismissLoadingDialog().
 */
package com.talviren.sleepdetector.httplib.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.torreto.sleepdetector.httplib.R;

public class LoadingManager {

	private Context activity;
	private static final int DISMISS_LOADING_DIALOG = 0;
	ProgressDialog mDefaultDialog;
	long mLoadingDialogShowTime = System.currentTimeMillis();

	public LoadingManager(Context act) {
		activity = act;

	}

	/**
	 * Built without an explicit Looper, so it binds to the looper of the creating thread; the
	 * manager must be created on a thread that has one, and delayed dismissals run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_LOADING_DIALOG:
				dismissLoadingDialog();
				break;
			}
			return false;
		}
	});

	public void dismissLoadingDialog(int delay) {
		// Clearing pending messages first makes repeated calls restart the countdown: delay 500
		// followed by delay 2000 dismisses about 2000 ms after the second call.
		mHandler.removeMessages(DISMISS_LOADING_DIALOG);
		mHandler.sendEmptyMessageDelayed(DISMISS_LOADING_DIALOG, delay);
	}

	public void dismissLoadingDialog() {
		mHandler.removeMessages(DISMISS_LOADING_DIALOG);
		if (mDefaultDialog != null) {
			mDefaultDialog.dismiss();
			mDefaultDialog = null;
		}
	}

	public void showLoadingDialog(CharSequence text,
			final DialogInterface.OnCancelListener listener) {
		dismissLoadingDialog();
		if (mDefaultDialog == null) {
			mDefaultDialog = new ProgressDialog(activity,
					R.style.LoadingDialog);
		}
		mDefaultDialog.setCanceledOnTouchOutside(false);
		if (text == null)
			text = getText(R.string.loading);
		mDefaultDialog.setMessage(text);
		// Back-press cancelling is enabled only when a listener is given; otherwise only
		// dismissLoadingDialog closes the dialog.
		if (listener != null) {
			mDefaultDialog.setOnCancelListener(listener);
			mDefaultDialog.setCancelable(true);
		} else {
			mDefaultDialog.setCancelable(false);
		}
		mDefaultDialog.show();
		mLoadingDialogShowTime = System.currentTimeMillis();
	}

	public void showLoadingDialog(CharSequence text) {
		showLoadingDialog(text, null);
	}

	public void showLoadingDialog(int resId, DialogInterface.OnCancelListener listener) {
		showLoadingDialog(getText(resId), listener);
	}

	public void showLoadingDialog(int resId) {
		showLoadingDialog(getText(resId));
	}

	private CharSequence getText(int stringId) {
		return activity.getText(stringId);
	}

}
