package com.talviren.sleepdetector.module.changeaddress;

import java.util.Comparator;

/**
 * Orders cities by pinyin, a to z; cities whose pinyin starts with no letter go last.
 */
public class PinyinComparator implements Comparator<CitySortModel> {

	@Override
	public int compare(CitySortModel o1, CitySortModel o2) {
		boolean letter1 = o1.getSortLetters() != null;
		boolean letter2 = o2.getSortLetters() != null;
		if (letter1 != letter2) {
			return letter1 ? -1 : 1;
		}
		return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
	}
}
