/*
 * Identity parser for callers that want the raw response text rather than an object.
 */
package com.talviren.sleepdetector.httplib.utils;

/**
 * @ClassName: CsymBaseParser
 * @Description: 返回参数为String的基类解析器
 */
public class CsymBaseParser implements ParseInterface<String> {

	@Override
	public String parse(String httpResult) {
		return httpResult; // 原样返回字符串
	}

}
