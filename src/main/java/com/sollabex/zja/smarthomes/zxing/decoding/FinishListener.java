/*
 * Finishes the held Activity when a dialog button is clicked, when the dialog is cancelled, or
 * when this object is run as a Runnable.
 */
package com.sollabex.zja.smarthomes.zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 该类为Activity实现了3个一些列监听器的处理，实现了自动退出的作用
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, Runnable {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	public void onClick(DialogInterface dialogInterface, int which) {
		run();
	}

	/**
	 * Both dialog callbacks route here, so all three triggers act the same.
	 */
	public void run() {
		activityToFinish.finish();
	}

}
