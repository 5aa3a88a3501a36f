/*
 * Groups three string forms of one name, each public and filled in by callers.
 */
package com.talviren.sleepdetector.module.selector.Tools;

/**
 * 英汉字符分割
 */

public class CountrySortToken {
    /**
     * 简拼
     */
    public String simpleSpell;

    /**
     * 全拼
     */
    public String wholeSpell;
    /**
     * 中文
     */
    public String chName;

    /**
     * Each field starts as an empty string rather than null, so concatenation or comparison before
     * assignment still works.
     */
    public CountrySortToken() {
        simpleSpell = "";
        wholeSpell = "";
        chName = "";
    }
}
