/*
 * Shows a free-ride screen with the current date, the time and the "count" extra, and plays a
 * bundled sound at full music volume shortly after opening. It also offers a share dialog whose
 * link is built from the "bid" extra, the account's getCid value and an app id string. The
 * SoundPool created in onCreate is released in onDestroy.
 */
package com.telvador.umi;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;

public class TakeBusActivity extends BaseActivity {

	private Button back;
	private TextView title;
	private int count = 0;
	private String name = "";
	private String bid = "";

	private SoundPool soundPool;
	private int soundId = 0;

	private TextView count_tv;
	private TextView share_tv;
	private TextView tv_date;
	private TextView tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takebus_activity);

		// At most 2 simultaneous streams on the music stream. load() is asynchronous and returns
		// the id that play() uses later.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.car, 1);

		// count falls back to 0 when the extra is missing; a missing name or bid appears as "null"
		// in the share text.
		count = getIntent().getIntExtra("count", 0);
		name = getIntent().getStringExtra("name");
		bid = getIntent().getStringExtra("bid");

		back = (Button) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("免费乘车");

		tv_date = (TextView) findViewById(R.id.text_date);
		tv_date.setText(getDate());

		tv_time = (TextView) findViewById(R.id.text_time);
		tv_time.setText(getTime());

		count_tv = (TextView) findViewById(R.id.car_tv_count);
		count_tv.setText(count + "次");

		share_tv = (TextView) findViewById(R.id.share_tv);

		setListener();

		setMaxVolume();

		// The 500 ms delay gives the asynchronous sample load time to finish, since a play call
		// before it is ready may be ignored.
		handler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Any message plays the sample at full left and right volume, priority 0, with no loop, at
	 * normal rate.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			soundPool.play(soundId, 1, 1, 0, 0, 1);

		}
	};

	private void setListener() {

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		share_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

	}

	@Override
	void backClicked() {
		finish();
	}

	/** 获取当前时间 */
	private String getTime() {
		// Minutes are zero-padded but hours are not, so 9:05 and 14:30.
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		int minute = t.minute;
		String sminute = minute < 10 ? "0" + minute : minute + "";
		return hour + ":" + sminute;
	}

	/** 获取当前日期 */
	private String getDate() {
		Time t = new Time();
		t.setToNow();

		int year = t.year;
		int month = t.month;
		int day = t.monthDay;
		// Time.month runs from 0 to 11, so this check always passes and turns it into 1 to 12.
		// March 7 gives 2, then 3, formatted as <year>.03.07.
		if (month < 12) {
			month++;
		}
		String smonth = month < 10 ? "0" + month : month + "";
		String sday = day < 10 ? "0" + day : day + "";

		return year + "." + smonth + "." + sday;
	}

	private void showShare() {
		Account account = SharePreferenceHelper.GetAccount(TakeBusActivity.this);
		String schoolName = account.getSchoolname();
		if (null != schoolName && "".equals(schoolName)) {
		}

		// The share SDK is initialised before the dialog is built. The same link is used as the
		// text suffix, title link, URL and site URL.
		ShareSDK.initSDK(TakeBusActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(name + "邀请您立刻加入");
		oks.setText(name + "邀请您立刻加入！一卡在手，优惠我有！还等什么？" + name + "会员火热招募中……http://link.example/w/" + bid + "/" + account.getCid() + "/" + getString(R.string.kakatool_app_id));
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setTitleUrl("http://link.example/w/" + bid + "/" + account.getCid() + "/" + getString(R.string.kakatool_app_id)); // 标题的超链接
		oks.setUrl("http://link.example/w/" + bid + "/" + account.getCid() + "/" + getString(R.string.kakatool_app_id));
		oks.setSiteUrl("http://link.example/w/" + bid + "/" + account.getCid() + "/" + getString(R.string.kakatool_app_id));

		// 启动分享GUI
		oks.show(TakeBusActivity.this);
	}

	/** 设置最大音量 */
	private void setMaxVolume() {
		AudioManager audioManager = (AudioManager) WeiTownApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d("dd", "maxVolume--> " + maxVolume);
		// Raises the system music volume to its maximum with flags 0, so no volume UI appears; the
		// change stays after the screen closes.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

	}
	
	@Override
	protected void onDestroy() {
		// Frees the loaded sample and streams before the activity is destroyed.
		soundPool.release();
		super.onDestroy();
	}

}
