/*
 * Shared constants: a GATT service UUID and a characteristic UUID written on the standard
 * Bluetooth base UUID, two connection status codes and a device name string.
 */
package com.lannoria.bluetoochlib.bean;

import java.util.UUID;

public class AppConfig {
    public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID BLE_DEVICE_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_CONNECTEDING = 22;

    public static final String ATB4_NAME = "HMSoft";
}
