/*
 * Base for the main screen's tabs. It keeps one reusable loading dialog whose back key is passed
 * on to the host activity. It also reads the logged-in account's current community from shared
 * preferences, keyed by the account's cid, and shows it in a label.
 */
package com.lantebex.weitown.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.telvador.umi.R;

/**
 * 主页各标签页的基类: 与 BaseActivity 相同的加载对话框; 首页与周边共用的当前社区
 */
public class BaseFragment extends Fragment {

	/**
	 * Built on the first showLoading after construction or after hideLoading, and set back to null
	 * once dismissed.
	 */
	private Dialog loading;

	public void showLoading(String msg) {
		// Skips showing while detached or while the activity is finishing, so no dialog is
		// attached to a window that is going away.
		if (getActivity() != null && !getActivity().isFinishing()) {
			// An existing dialog is reused, so msg only takes effect when a new one is built. A
			// second call before hideLoading keeps the first text.
			if (loading == null) {
				loading = DialogHelper.createLoadingDialog(getActivity(), msg);
				loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 返回键交给宿主页面处理
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							getActivity().onBackPressed();
						}
						// Returning false leaves the key event unconsumed, so the dialog's own
						// handling still runs after the host's.
						return false;
					}
				});
			}
			loading.show();
		}
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			loading = null;
		}
	}

	public Boolean isShowingLoading() {
		return loading != null ? loading.isShowing() : false;
	}

	/** 登录会员的当前社区, 没有时为null */
	CommunityAllResp getCurrentCommunity() {
		Account account = SharePreferenceHelper.GetAccount(getActivity());
		return account == null ? null : SharePreferenceHelper.getCurrentCommunityResp(getActivity(), account.getCid());
	}

	/** 当前社区的名称, 没有时提示选择社区 */
	void showCurrentCommunity(TextView tv) {
		CommunityAllResp current = getCurrentCommunity();
		if (current != null) {
			tv.setText(current.getName());
		} else {
			tv.setText(R.string.home_select_community);
		}
	}
}
