/*
 * Sorts contacts in place by their pinyin group key, with "#" last, then by the full uppercase
 * pinyin of the name. Names are converted once into a map before sorting, so the comparator only
 * does lookups.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.ContactPerson;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人按首字母(getPinyin)排序, "#"排最后; 同一首字母内按姓名拼音排序.
 */
public class ChineseSort {

	public static void sort(List<ContactPerson> list) {
		// Keyed by object identity because ContactPerson does not override equals; two persons
		// with the same fields keep separate entries.
		final Map<ContactPerson, String> names = new HashMap<ContactPerson, String>();
		for (ContactPerson person : list) {
			names.put(person, toPinyin(person.getMembername()));
		}
		Collections.sort(list, new Comparator<ContactPerson>() {
			@Override
			public int compare(ContactPerson a, ContactPerson b) {
				String pa = a.getPinyin();
				String pb = b.getPinyin();
				// Different groups: "#" sorts after everything else, so "#" against "A" returns 1
				// and "#" ends up later.
				if (!pa.equals(pb)) {
					if ("#".equals(pa)) {
						return 1;
					}
					if ("#".equals(pb)) {
						return -1;
					}
					return pa.compareTo(pb);
				}
				return names.get(a).compareTo(names.get(b));
			}
		});
	}

	private static String toPinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// For characters with several readings the first is used; characters with none, such
			// as digits, are kept and uppercased.
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
