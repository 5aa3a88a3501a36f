package com.talviren.sleepdetector.module.changeaddress;

/**
 * A city of the picker: its name, its pinyin and the capital first letter of the pinyin (null
 * when the pinyin does not start with a letter).
 */
public class CitySortModel {

	private String name;
	private String pinyin;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
