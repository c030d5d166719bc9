/*
 * Builds a loading dialog from the loading_dialog layout with the given message; the caller shows
 * and dismisses it.
 */
package com.lantebex.app.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvador.umi.R;

public class DialogHelper {

	/** 带提示文字的加载对话框 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.qr_dialog);
		// Touches outside do not dismiss it; the back key still can unless the caller changes
		// that.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
}
