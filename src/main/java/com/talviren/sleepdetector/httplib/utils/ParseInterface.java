package com.talviren.sleepdetector.httplib.utils;

/**
 * @ClassName: ParseInterface
 * @Description: 解析接口--实现业务解析
 */
public interface ParseInterface<T> {
	/**
	 * 返回T的业务对象
	 * 
	 * @param httpResult 接口返回的字符串
	 * @return 解析得到的业务对象
	 */
	T parse(String httpResult);

}
