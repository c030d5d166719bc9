/*
 * About screen: it sets the title, the app name and the version name formatted into about_version,
 * and the back button finishes it.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.helper.VersionHelper;

/**
 * 关于: 应用名称与版本
 */
public class AboutWeiTownActivity extends BaseActivity implements OnClickListener {

	private Button btnBack;
	private TextView txt_title;
	private TextView tv_app_name;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_weitown_activity);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.about_title));

		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_name.setText(getString(R.string.app_name));
		tv_version = (TextView) findViewById(R.id.tv_version);
		// about_version is a format string that receives the version name from VersionHelper.
		tv_version.setText(getString(R.string.about_version, VersionHelper.getVersionName(this)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Nothing here needs cancelling, so every back press is allowed.
		isBackAllowed = true;
	}
}
