package com.talviren.sleepdetector.httplib.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 键值缓存
 */
@DatabaseTable(tableName = "cache")
public class CacheDto {

	@DatabaseField(generatedId = true)
	private int ___id;
	@DatabaseField(columnName = "cache_key")
	private String key;
	@DatabaseField(columnName = "cache_content")
	private String content;

	public CacheDto() {
	}

	public CacheDto(String key, String content) {
		this.key = key;
		this.content = content;
	}

	public int get___id() {
		return ___id;
	}

	public void set___id(int ___id) {
		this.___id = ___id;
	}

	public String getKey() {
		return key;
	}

	public String getContent() {
		return content;
	}
}
