/*
 * Lets the user pick a phone number from the device contacts and returns it to the caller.
 * Contacts are read off the UI thread, each gets a one-letter group key from the pinyin of its
 * name, and the list is sorted with ChineseSort. The adapter reads the same allContactList
 * instance, so filling that list and calling notifyDataSetChanged is what updates the
 * sticky-header list. The side bar jumps to the first contact whose key matches the touched
 * letter. Tapping a row returns its mobile number as the "tel" extra with RESULT_OK; the back
 * button returns RESULT_CANCELED.
 */
package com.telvador.umi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ender.android.stickylistheaders.SideBar;
import com.ender.android.stickylistheaders.StickyListHeadersAdapter;
import com.ender.android.stickylistheaders.StickyListHeadersListView;
import com.lantebex.app.entity.ContactPerson;
import com.lantebex.app.helper.ChineseSort;
import com.lantebex.app.helper.ContactHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectFriendFromContactsActivity extends BaseActivity implements
		OnClickListener {

	private Button btnBack;
	private TextView txt_title;
	private StickyListHeadersListView listView;
	/**
	 * Same list instance the adapter reads, so it must be changed in place rather than replaced.
	 */
	private List<ContactPerson> allContactList = new ArrayList<ContactPerson>();
	private SideBar sideBar;
	private ContactsAdaper adaper;
	private static final String TAG = "SelectFriendFromContactsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend_from_contacts_activity);
		prepareView();
		prepareData();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("通讯录选择");

		listView = (StickyListHeadersListView) findViewById(R.id.import_new_member_contacts_lists);
		adaper = new ContactsAdaper(getApplicationContext(), allContactList);
		listView.setAdapter(adaper);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes allContactList directly, which is the sorted order the adapter
				// shows.
				intent.putExtra("tel", allContactList.get(position)
						.getMobile());
				setResult(RESULT_OK, intent);
				finish();
			}


		});
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first char of the touched letter is used; -1 means no contact has that
				// key, so the list stays where it is.
				int position = adaper.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	private void prepareData() {

		// Reads contacts in the background; onPostExecute runs on the UI thread, where the shared
		// list and adapter are updated.
		new AsyncTask<String, Integer, List<ContactPerson>>() {

			@Override
			protected void onPreExecute() {
				showLoading(getResources().getString(
						R.string.isbeing_read_addressbook));
			}

			@Override
			protected List<ContactPerson> doInBackground(String... params) {
				List<ContactPerson> datas = null;
				try {
					datas = ContactHelper
							.GetPhoneContact(SelectFriendFromContactsActivity.this);
				} catch (Exception e) {
					// Any failure while reading leaves a null result, which onPostExecute reports
					// with the empty address book message.
					e.printStackTrace();
				}
				return datas;
			}

			@Override
			protected void onPostExecute(List<ContactPerson> result) {
				if (result != null) {
					allContactList.clear();
					allContactList.addAll(result);
					// Keys must be set before sorting and before the adapter reads them, since its
					// header and section code compares them.
					GetPinYin(allContactList);
					ChineseSort.sort(allContactList);
				} else {
					ToastHelper.showMsg(getApplicationContext(), getResources()
							.getString(R.string.isnull_addressbook), true);
				}
				adaper.notifyDataSetChanged();
				hideLoading();
				super.onPostExecute(result);
			}

		}.execute("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Each key defaults to "#" and keeps it for a blank name or a name whose conversion gives an
	 * empty string. Otherwise it is the upper-cased first char of the converted name: "anna" gives
	 * "ANNA" and key "A", "8 bob" gives "8", and a name starting with a non-Chinese non-ASCII
	 * letter gives "?".
	 */
	private void GetPinYin(List<ContactPerson> contactList) {
		if (contactList != null) {
			for (ContactPerson contactPerson : contactList) {
				contactPerson.setPinyin("#");
				if (contactPerson.getMembername().trim().length() > 0) {
					String letters = converterToPinYin(contactPerson
							.getMembername());
					if (letters.length() > 0) {
						Log.i(TAG, letters);
						String key = letters.substring(0, 1);
						if (key.length() > 0) {
							contactPerson.setPinyin(key.toUpperCase());
						}
					}
				}
			}
		}
	}

	/**
	 * Builds an upper-case, toneless string one char at a time; lower-case ASCII letters are
	 * upper-cased and other chars up to 128 are kept, so "Bo-1" gives "BO-1". A
	 * BadHanyuPinyinOutputFormatCombination makes the whole result empty.
	 */
	private String converterToPinYin(String chinese) {

		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (int i = 0; i < charArray.length; i++) {
				// Only non-ASCII chars in 19968–40869 (U+4E00–U+9FA5, the basic CJK Unified
				// Ideographs) that have a reading get pinyin; any other non-ASCII char becomes "?".
				// For a character with several readings, only the first is used.
				if (charArray[i] > 128) {
					if (charArray[i] >= 19968 && charArray[i] <= 40869) {
						String[] readings = PinyinHelper.toHanyuPinyinStringArray(
								charArray[i], defaultFormat);
						pinyinString += readings == null || readings.length == 0 ? "?" : readings[0];
					} else {
						pinyinString += "?";
					}
				} else if (charArray[i] >= 97 && charArray[i] <= 122) {
					pinyinString += Character.toUpperCase(charArray[i]);
				} else {
					pinyinString += charArray[i];
				}
			}
			return pinyinString;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return "";
		}
	}

	/**
	 * Adapter over the shared contact list that also supplies the sticky headers, grouping rows by
	 * each contact's one-letter key.
	 */
	private class ContactsAdaper extends BaseAdapter implements StickyListHeadersAdapter {

		List<ContactPerson> datas;
		LayoutInflater inflater;
		Context context;
		public ContactsAdaper(Context context, List<ContactPerson> datas) {
			this.context = context;
			this.datas = datas;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ContactPerson getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactPerson contactPerson = datas.get(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contacts_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.contacts_phonename);
				holder.tv_separaor = (TextView) convertView
						.findViewById(R.id.tv_separaor);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The separator shows only when the next row has the same key, so it appears between
			// rows of one group and is hidden under the last row of a group and the last row of
			// the list. Keys "A","A","B" show it on row 0 only.
			if(datas.size() > position +1 ){
				if(contactPerson.getPinyin().equals(datas.get(position +1).getPinyin())){
					holder.tv_separaor.setVisibility(View.VISIBLE);
				}else{
					holder.tv_separaor.setVisibility(View.GONE);
				}
			}else{
				holder.tv_separaor.setVisibility(View.GONE);
			}

			holder.textView.setText(contactPerson.getMembername() + "  "
					+ contactPerson.getMobile());
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			ContactPerson contactPerson = datas.get(position);
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.member_list_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// A null or empty key is shown as "A"; getHeaderId uses the same rule so header text
			// and grouping agree.
			String headerText = contactPerson.getPinyin();
			if(headerText ==null){
				headerText = "";
			}
			if(StringUtils.isEmpty(headerText)){
				headerText = "A";
			}
			holder.text.setText(headerText);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			ContactPerson contactPerson = datas.get(position);
			String headerText = contactPerson.getPinyin();
			if(headerText ==null){
				headerText = "";
			}
			if(StringUtils.isEmpty(headerText)){
				headerText = "A";
			}
			// The id is the key's first char code, so rows sharing a key share a header: key "Z"
			// gives 90.
			return headerText.subSequence(0, 1).charAt(0);
		}

		class HeaderViewHolder {
			TextView text;
		}
		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			return datas.get(position).getPinyin().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// Returns the first row whose upper-cased key starts with the given char, or -1 when
			// none does.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = datas.get(i).getPinyin();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		class ViewHolder {
			TextView textView;
			TextView tv_separaor;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	void backClicked() {
		// Back is always allowed here, with no result set.
		isBackAllowed = true;
	}

}
