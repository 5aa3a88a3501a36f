/*
 * Decodes a JSON response body into an instance of the class given at construction, using a new
 * Gson on each call.
 */
package com.talviren.sleepdetector.httplib.utils;

import com.google.gson.Gson;

/**
 * @ClassName: CsymJsonParser
 * @Description: 返回参数为JSON对象的基类解析器
 */
public class CsymJsonParser<T> implements ParseInterface<T> {
	Class<T> cls;

	public CsymJsonParser(Class<T> cls) {
		this.cls = cls;
	}
	public CsymJsonParser() {
	}

	@Override
	public T parse(String httpResult) {
		// Any exception is printed and becomes null.
		try {
			return new Gson().fromJson(httpResult, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
