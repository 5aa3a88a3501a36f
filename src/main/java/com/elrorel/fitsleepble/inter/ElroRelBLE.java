/*
 * Device link contract: scanning, connecting by address, teardown, and reading or writing raw
 * command bytes.
 */
package com.elrorel.fitsleepble.inter;

public interface ElroRelBLE {

    void startScanDevice();

    void stopScanDevice();

    void connect(String address);

    void disconnect();

    void close();

    void readCharacteristic(byte[] orderBytes);

    void writeCharacteristic(byte[] orderBytes);

}
