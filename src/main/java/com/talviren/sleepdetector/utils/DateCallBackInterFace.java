/*
 * Callback contract with two hooks, open and close, each taking and returning nothing.
 */
package com.talviren.sleepdetector.utils;

public interface DateCallBackInterFace {
    void open();
    void close();
}
