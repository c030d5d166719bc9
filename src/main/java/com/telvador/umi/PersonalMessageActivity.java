/*
 * Edits the signed-in member's profile. prepareData fills the fields from the stored Account, and
 * the sex and birthday rows open pickers that write only to their TextViews. save reads those
 * texts back, sends them with the name through AccountService.updateUserInfo, stores the returned
 * Account and finishes with RESULT_OK. The avatar is handled separately: a taken or picked photo
 * is copied to a cache file and uploaded at once. The stored Account is replaced as soon as that
 * upload succeeds, and isChanged makes a later back press also return RESULT_OK.
 */
package com.telvador.umi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.lantebex.app.adapter.SelectorDialogAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.CustomGenderDialog;
import com.lantebex.weitown.ui.DateTimePickerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 个人资料: 姓名, 性别, 生日 (user/update) 与头像 (user/updateavatar)。
 * 保存后存入新账号并回 RESULT_OK, HomePersonalFragment 随之刷新。
 */
public class PersonalMessageActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int INTENT_PICK_AVATAR = 1;
	private static final int INTENT_TAKE_AVATAR = 2;
	// 相机把照片写到这里
	private Uri cameraUri;

	/**
	 * Created on first save or upload and then shared by both.
	 */
	private AccountService accountService;
	// 头像已上传: 返回时也要 RESULT_OK
	private boolean isChanged = false;

	private Button btnBack, btn_save;
	private TextView txt_title, tv_mobile, tv_sex, tv_birth;
	private EditText edit_name;
	private ImageView iv_icon;
	private RelativeLayout layout_icon, layout_sex, layout_birth;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
			.showImageForEmptyUri(R.drawable.default_header)
			.showImageOnFail(R.drawable.default_header).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message_activity);
		prepareView();
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("个人资料");
		layout_icon = (RelativeLayout) findViewById(R.id.layout_icon);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		edit_name = (EditText) findViewById(R.id.edit_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		layout_birth = (RelativeLayout) findViewById(R.id.layout_birth);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		btn_save = (Button) findViewById(R.id.btn_save);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		layout_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAvatar();
			}
		});
		layout_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSexText();
			}
		});
		layout_birth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBirthdayDate();
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 头像来源: 拍照, 从相册选择, 取消 */
	private void selectAvatar() {
		final Dialog dialog = new Dialog(this, R.style.qr_dialog);
		ListView listView = new ListView(this);
		listView.setAdapter(new SelectorDialogAdapter(this, Arrays.asList("拍照", "从相册选择", "取消")));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Position 2, "取消", only closes the dialog.
				if (position == 0) {
					// The camera writes to this file, and onActivityResult later uploads from the
					// stored cameraUri rather than from the returned Intent; each shot overwrites
					// the same file.
					cameraUri = Uri.fromFile(new File(getExternalCacheDir(), "camera.jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, INTENT_TAKE_AVATAR);
				} else if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, INTENT_PICK_AVATAR);
				}
			}
		});
		dialog.setContentView(listView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 把存着的账号填入各栏; 性别 "1" 男, "2" 女 */
	private void prepareData() {
		Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
		if (account == null) {
			return;
		}
		// A URL that StringUtils.isImageUrl rejects becomes null, so the empty-URI placeholder is
		// shown.
		imageLoader.displayImage(StringUtils.isImageUrl(account.getIconurl()) ? account.getIconurl() : null, iv_icon, options);
		edit_name.setText(account.getRealname());
		tv_mobile.setText(account.getMobile());
		// Any other gender value leaves tv_sex unchanged; save sends "1" for every text except
		// "女".
		if ("1".equals(account.getGender())) {
			tv_sex.setText("男");
		} else if ("2".equals(account.getGender())) {
			tv_sex.setText("女");
		}
		tv_birth.setText(account.getBirthday());
	}

	private void setSexText() {
		final CustomGenderDialog dialog = new CustomGenderDialog(this, R.style.qr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final ImageView img_man = (ImageView) dialog.findViewById(R.id.img_man);
		final ImageView img_woman = (ImageView) dialog.findViewById(R.id.img_woman);
		// Only the option matching the text shown now gets its tick.
		img_man.setVisibility("男".equals(tv_sex.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
		img_woman.setVisibility("女".equals(tv_sex.getText().toString()) ? View.VISIBLE : View.INVISIBLE);

		dialog.findViewById(R.id.rl_man).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_sex.setText("男");
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.rl_woman).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_sex.setText("女");
				dialog.dismiss();
			}
		});
	}

	/** 生日可选 1900 年至今天, 打开时停在已填的生日 (没有时为今天) */
	private void setBirthdayDate() {
		Calendar startCalendar = Calendar.getInstance();
		Calendar showCalendar = Calendar.getInstance();
		// Left at the current moment, so today is the latest day that can be picked.
		Calendar endCalendar = Calendar.getInstance();
		startCalendar.set(1900, Calendar.JANUARY, 1);
		String dateString = tv_birth.getText().toString();
		if (StringUtils.isNotEmpty(dateString)) {
			// The shown text is parsed with the same yyyy-MM-dd format the listener below writes,
			// so a date picked earlier reopens at that day.
			showCalendar.setTime(DateUtils.getDateString(dateString, DateUtils.DATE_FORMAT_DAY));
		}

		DateTimePickerDialog dialog = new DateTimePickerDialog(this, false, startCalendar, showCalendar, endCalendar);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGetDateTimeListener(new GetDateTimeListener() {
			public void getDateTime(Calendar c) {
				// For example, 3 May 1990 is written as "1990-05-03".
				tv_birth.setText(DateUtils.getStringDate(c.getTime(), DateUtils.DATE_FORMAT_DAY));
			}
		});
		dialog.show();
	}

	private void save() {
		String realname = edit_name.getText().toString().trim();
		if (realname.length() == 0) {
			ToastHelper.showMsg(getApplicationContext(), "请输入姓名", false);
			return;
		}
		// "女" gives "2"; "男", or an empty field, gives "1".
		String gender = "女".equals(tv_sex.getText().toString()) ? "2" : "1";
		// Sent as shown, so an unset birthday goes out as "".
		String birthday = tv_birth.getText().toString().trim();

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.submitting));
		accountService.updateUserInfo(realname, gender, birthday, new GetOneRecordListener<Account>() {
			@Override
			public void onFinish(Account data) {
				hideLoading();
				// The stored account is replaced with the one the server returns, which
				// HomePersonalFragment reads after RESULT_OK.
				SharePreferenceHelper.saveAccount(getApplicationContext(), data);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), message, false);
			}
		});
	}

	/** 选好的图片先复制到缓存目录, 再上传 */
	private void uploadAvatar(Uri uri) {
		// A fixed file in the app's private cache, overwritten by each upload.
		File file = new File(getCacheDir(), "avatar.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which also ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			// Any failure opening or copying the image stops here, and nothing is uploaded.
			ToastHelper.showMsg(getApplicationContext(), "读取图片失败", false);
			return;
		}

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.submitting));
		accountService.updateAvatar(file, new GetOneRecordListener<Account>() {
			@Override
			public void onFinish(Account data) {
				hideLoading();
				// Set only after a successful upload, so a failed one does not report a change on
				// back.
				isChanged = true;
				SharePreferenceHelper.saveAccount(getApplicationContext(), data);
				// The view switches to the server's new icon URL rather than the local file.
				imageLoader.displayImage(data.getIconurl(), iv_icon, options);
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), message, false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_PICK_AVATAR && resultCode == RESULT_OK) {
			// The gallery returns the chosen image as the Intent's data URI.
			uploadAvatar(data.getData());
		} else if (requestCode == INTENT_TAKE_AVATAR && resultCode == RESULT_OK) {
			uploadAvatar(cameraUri);
		}
	}

	@Override
	void backClicked() {
		// Back while a request runs only hides the indicator; the request still finishes and its
		// callback still applies.
		if (isShowingLoading()) {
			hideLoading();
			return;
		}
		if (isChanged) {
			setResult(RESULT_OK);
		}
		isBackAllowed = true;
	}
}
