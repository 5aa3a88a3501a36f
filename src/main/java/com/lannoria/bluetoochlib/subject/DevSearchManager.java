/*
 * Receives BLE scan callbacks and reports named devices that match a fixed name prefix, and
 * optionally a target MAC, to the current IDevSearchRequest. BluetoochImpl sets the MAC and the
 * request and clears devList before each search. In open scans, devList ensures each device is
 * reported only once per scan.
 */
package com.lannoria.bluetoochlib.subject;

import android.util.Log;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.lannoria.bluetoochlib.bean.BleDevice;
import com.lannoria.bluetoochlib.linstener.IDevSearchRequest;

import java.util.ArrayList;

public class DevSearchManager implements SearchResponse {

    private IDevSearchRequest iRequest;
    /**
     * Null or empty means any device with the name prefix, and otherwise only this exact MAC is
     * reported.
     */
    private String devMac = "";
    /**
     * Holds the results already reported during the current open scan.
     */
    private ArrayList<SearchResult> devList = new ArrayList<>();


    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onDeviceFounded(SearchResult searchResult) {

        if (searchResult == null) return;
        if (iRequest == null) return;
        // Results without a request, or without a name, are dropped before the prefix check.
        if (searchResult.getName() == null || searchResult.getName().isEmpty()) return;


        // A result already in devList is not reported again.
        if (devList.contains(searchResult)) {

            return;
        }

        Log.e("TAG", "name " + searchResult.getName() + " mac " + searchResult.getAddress());

        // 进行过滤名称
        if (searchResult.getName().startsWith("HMSoft")) {
            // 设备mac为空,只要一个名称.
            if (devMac == null || devMac.isEmpty()) {
                // Without a target MAC, each matching device is reported and recorded, so later
                // callbacks for it are skipped.
                iRequest.onSearched(new BleDevice(searchResult.getAddress(), searchResult.getName()));
                devList.add(searchResult);
            } else {// 设备mac不为空,需要判断mac是否相同
                // With a target MAC, a result is reported only if its address equals the MAC by
                // case-sensitive String.equals, and it is not added to devList.
                if (devMac.equals(searchResult.getAddress())) {
                    // mac 一样,返回指定一个mac设备.
                    iRequest.onSearched(new BleDevice(searchResult.getAddress(), searchResult.getName()));
                }
            }
        }

    }

    @Override
    public void onSearchStopped() {
    }

    @Override
    public void onSearchCanceled() {

    }

    public IDevSearchRequest getiRequest() {
        return iRequest;
    }

    public void setiRequest(IDevSearchRequest iRequest) {
        this.iRequest = iRequest;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public ArrayList<SearchResult> getDevList() {
        return devList;
    }

    public void setDevList(ArrayList<SearchResult> devList) {
        this.devList = devList;
    }

    /**
     * Empties the current list in place, so a list set through setDevList is cleared too, and a
     * null list is tolerated.
     */
    public void clearDevices(){
        if (devList != null) {
            if (devList.size() > 0)
                devList.clear();
        }
    }
}
