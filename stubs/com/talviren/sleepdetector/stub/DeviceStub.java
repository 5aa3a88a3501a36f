// Stands in for the bed-side sleep monitor: a BLE device named "HMSoft" with service ffe0 and one
// characteristic ffe1 (write + notify, 0x2902 descriptor). It answers each order written to ffe1
// as the app's protocol reads it (12-byte orders: head, content, 16-bit sum low byte first;
// replies: head, result E3A8 / 9786, data, the same sum), notifying every link that switched
// notifications on. Its address, clock, stored minutes, live readings and battery come from the
// run. The host glue (Robolectric's Bluetooth shadows) hands it each new GATT link (attach) and
// asks it for its advertisement while it is in range.
package com.talviren.sleepdetector.stub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceStub {

    public static final String NAME = "HMSoft";
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int SUCCESS = 0xe3a8, FAILED = 0x9786;
    /** Bytes of one stored minute (a heart-rate and a breath-rate record) and of one history page. */
    static final int MINUTE_BYTES = 8, PAGE_BYTES = 64;

    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The app's end of each open link, with whether it switched notifications on. */
    private final Map<BluetoothGatt, BluetoothGattCallback> links = new LinkedHashMap<>();
    private final List<BluetoothGatt> notifying = new ArrayList<>();
    /** The history memory: 4-byte records (see record), oldest first, from address 0. */
    private final ByteArrayOutputStream history = new ByteArrayOutputStream();
    private final List<byte[]> orders = new ArrayList<>();
    private long clockOffset;
    private boolean inRange = true, real, aiOn = true;
    private int heartRate, breathRate, power = 80, powerStatus = 1, liveCount;
    private String firmware = "1.0,0,V1.0";
    /** The firmware lines received in the update running now (cleared by its start order). */
    private final List<String> image = new ArrayList<>();
    private boolean updating;

    private final Runnable live = new Runnable() {
        @Override
        public void run() {
            if (real && !notifying.isEmpty()) {
                // Alternates heart and breath readings; nobody in bed gives out-of-bed frames.
                int type = heartRate == 0 ? 0x4a : liveCount++ % 2 == 0 ? 0x01 : 0x03;
                send(liveFrame(type, type == 0x01 ? heartRate : type == 0x03 ? breathRate : 0));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public DeviceStub(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    // ---------------------------------------------------------------- settings of the run

    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            dropLinks();
        }
    }

    public synchronized boolean isInRange() {
        return inRange;
    }

    /** Sets the device clock; it runs on from there with the phone's clock. */
    public synchronized void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Stores a minute (device time) with its heart and breath rates: a record of each. */
    public synchronized void addMinute(long millis, int heartRate, int breathRate) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        store(record(t, 1, heartRate), record(t, 3, breathRate));
    }

    /** Stores history records, as the sensor writes them. */
    public synchronized void store(byte[]... records) {
        for (byte[] record : records) {
            history.write(record, 0, record.length);
        }
    }

    /** Stored minutes, counting a heart and a breath record a minute. */
    public synchronized int minuteCount() {
        return history.size() / MINUTE_BYTES;
    }

    /**
     * One history record: 3 bytes, low first, of month, day, hour, minute and type (bits 20, 15,
     * 10, 4, 0), then a byte of value. Types: 1 heart rate, 3 breath rate, 4 out of bed, 8 movement.
     */
    public static byte[] record(LocalDateTime t, int type, int value) {
        int v = t.getMonthValue() << 20 | t.getDayOfMonth() << 15 | t.getHour() << 10 | t.getMinute() << 4 | type;
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) value};
    }

    /** What the sensor reads now; 0 heart rate means nobody is in bed. */
    public synchronized void setLive(int heartRate, int breathRate) {
        this.heartRate = heartRate;
        this.breathRate = breathRate;
    }

    public synchronized void setPower(int level, int status) {
        power = level;
        powerStatus = status;
    }

    /** "version,type,shown" as the version reply carries it; null: the device does not answer it. */
    public synchronized void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public synchronized boolean isAiOn() {
        return aiOn;
    }

    public synchronized boolean isRealTime() {
        return real;
    }

    public synchronized int linkCount() {
        return links.size();
    }

    /** Every order written to the device so far. */
    public synchronized List<byte[]> orders() {
        return new ArrayList<>(orders);
    }

    /** The link drops (the device went away for a moment); the app sees it disconnect. */
    public synchronized void dropLinks() {
        real = false;
        for (Map.Entry<BluetoothGatt, BluetoothGattCallback> link : new ArrayList<>(links.entrySet())) {
            links.remove(link.getKey());
            notifying.remove(link.getKey());
            link.getValue().onConnectionStateChange(link.getKey(), 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * The sensor senses this now (0x4d: a movement): one live frame (1c30) of the type and value,
     * and the stream's next frame a second later.
     */
    public synchronized void sendLive(int type, int value) {
        send(liveFrame(type, value));
        if (real) {
            handler.removeCallbacks(live);
            handler.postDelayed(live, 1000);
        }
    }

    private byte[] liveFrame(int type, int value) {
        return frame(0x1c30, SUCCESS, rtc(), new byte[]{(byte) type, 0, (byte) value, (byte) (value >> 8), 0, 0});
    }

    // ---------------------------------------------------------------- radio

    /** Advertising data: flags, the 16-bit service ffe0 and the complete local name. */
    public byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(3); out.write(0x03); out.write(0xe0); out.write(0xff);
        out.write(name.length + 1); out.write(0x09); out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** The GATT table a new link discovers. */
    public BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTER,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(c);
        return service;
    }

    /**
     * Takes a new link: returns the callback the host must call in place of the app's one. It
     * passes every call on to the app, and the device hears the writes and descriptor writes.
     */
    public synchronized BluetoothGattCallback attach(BluetoothGatt gatt, final BluetoothGattCallback app) {
        links.put(gatt, app);
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    synchronized (DeviceStub.this) {
                        links.remove(g);
                        notifying.remove(g);
                    }
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                synchronized (DeviceStub.this) {
                    notifying.remove(g);
                    if (CCCD.equals(descriptor.getUuid()) && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notifying.add(g);
                    }
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                receive(characteristic.getValue());
            }
        };
    }

    private synchronized void send(final byte[] frame) {
        for (final BluetoothGatt gatt : notifying) {
            final BluetoothGattCallback app = links.get(gatt);
            final BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(CHARACTER);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicChanged(gatt, c, frame.clone());
                }
            }, 20);
        }
    }

    // ---------------------------------------------------------------- protocol

    /** Hears one written order and answers it. Orders of another size are not orders: ignored. */
    synchronized void receive(byte[] order) {
        if (order != null && order.length > 8 && order[0] == ':') {
            flash(order);
            return;
        }
        if (order == null || order.length != 12) {
            return;
        }
        orders.add(order.clone());
        int head = (order[0] & 0xff) << 8 | order[1] & 0xff;
        if (head == 0xfc0b && updating) { // prepare the packet cache: ends 0B 0C, not a sum
            send(update(0x1b));
            return;
        }
        byte[] content = Arrays.copyOfRange(order, 2, 10);
        int sum = sum(order, 10);
        if ((order[10] & 0xff | (order[11] & 0xff) << 8) != sum) {
            send(frame(head, FAILED, new byte[10]));
            return;
        }
        switch (head) {
            case 0x1a10: // get time
                send(frame(head, SUCCESS, time(clock())));
                break;
            case 0x0a10: // set time: the device starts over from the new clock, its store emptied
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2000 + content[0], content[1] - 1, content[2], content[3], content[4], content[5]);
                setClock(c.getTimeInMillis());
                history.reset();
                send(frame(head, SUCCESS, new byte[10]));
                break;
            case 0x0e40: // start real-time
                real = true;
                send(frame(head, SUCCESS, powerData()));
                handler.removeCallbacks(live);
                handler.postDelayed(live, 1000);
                break;
            case 0x0e50: // stop real-time
                real = false;
                handler.removeCallbacks(live);
                send(frame(head, SUCCESS, new byte[10]));
                break;
            case 0x0e66: // battery: answered under 0e60
                send(frame(0x0e60, SUCCESS, powerData()));
                break;
            case 0x0b20: { // stored data: start and end address
                int end = history.size();
                send(frame(head, SUCCESS, new byte[]{0, 0, 0, 0, (byte) end, (byte) (end >> 8), (byte) (end >> 16), (byte) (end >> 24), 0, 0}));
                break;
            }
            case 0x0c30: // one history page from the address: 16 records, no result field
                send(frame(head, page(content[0] & 0xff | (content[1] & 0xff) << 8 | (content[2] & 0xff) << 16 | (content[3] & 0xff) << 24)));
                break;
            case 0x0f60: // AI switch: 01 on, 1f off
                aiOn = content[0] == 1;
                send(frame(head, SUCCESS, new byte[]{content[0], 0, 0, 0, 0, 0, 0, 0, 0, 0}));
                break;
            case 0x1f70: // firmware version, as ASCII text
                if (firmware != null) {
                    send(frame(head, SUCCESS, Arrays.copyOf(firmware.getBytes(StandardCharsets.US_ASCII), Math.max(10, firmware.length()))));
                }
                break;
            case 0xfc0f: // start a firmware update: the flash is cleared
                image.clear();
                updating = true;
                send(update(0x1f));
                break;
            default:
                break;
        }
    }

    /**
     * One firmware packet: a text line of the image, 0D 0A, its number (from 1, high byte first),
     * the sum of the bytes before the number (taken signed) and of the number's two bytes (high
     * first), then 0B 0C. A good packet is kept and answered fc2c; the end-of-file record
     * (":00000001FF") then flashes the image (fc0c), whose first record holds the new version text.
     * A packet out of turn or with a wrong sum fails the update (fcee).
     */
    private void flash(byte[] packet) {
        orders.add(packet.clone());
        int n = packet.length, sum = (packet[n - 6] & 0xff) + (packet[n - 5] & 0xff);
        for (int i = 0; i < n - 6; i++) {
            sum += packet[i];
        }
        boolean good = updating && packet[n - 8] == 0x0d && packet[n - 7] == 0x0a && packet[n - 2] == 0x0b && packet[n - 1] == 0x0c
                && ((packet[n - 6] & 0xff) << 8 | packet[n - 5] & 0xff) == image.size() + 1
                && packet[n - 4] == (byte) (sum >> 8) && packet[n - 3] == (byte) sum;
        if (!good) {
            updating = false;
            send(update(0xee));
            return;
        }
        String line = new String(packet, 0, n - 8, StandardCharsets.US_ASCII);
        image.add(line);
        send(update(0x2c));
        if (line.equals(":00000001FF")) {
            updating = false;
            // The first record ":LLAAAATT" + data: the version text, ended by a zero byte.
            StringBuilder version = new StringBuilder();
            String first = image.get(0);
            for (int i = 9; i + 2 < first.length() && !first.startsWith("00", i); i += 2) {
                version.append((char) Integer.parseInt(first.substring(i, i + 2), 16));
            }
            firmware = version.toString();
            send(update(0x0c));
        }
    }

    /** An update step's answer: FC, the step, 0D 0A, six zero bytes, 0B 0C. */
    private static byte[] update(int step) {
        return new byte[]{(byte) 0xfc, (byte) step, 0x0d, 0x0a, 0, 0, 0, 0, 0, 0, 0x0b, 0x0c};
    }

    private byte[] powerData() {
        return new byte[]{0, 0, 0, 0, (byte) power, 0, (byte) powerStatus, 0, 0, 0};
    }

    /** yy MM dd HH mm ss of a time, in 10 data bytes. */
    private static byte[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), 0, 0, 0, 0};
    }

    /** The device clock packed in 4 bytes, low byte first: year-2000, month, day, hour, minute, second. */
    private byte[] rtc() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(clock());
        int v = (c.get(Calendar.YEAR) - 2000) << 27 | (c.get(Calendar.MONTH) + 1) << 23 | c.get(Calendar.DAY_OF_MONTH) << 17
                | c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** PAGE_BYTES of the history memory from the address; past its end, empty records (FF). */
    private byte[] page(int address) {
        byte[] memory = history.toByteArray();
        byte[] page = new byte[PAGE_BYTES];
        for (int i = 0; i < PAGE_BYTES; i++) {
            page[i] = address + i < memory.length ? memory[address + i] : (byte) 0xff;
        }
        return page;
    }

    /** A reply: head, result, data, then the sum of all those bytes, low byte first. */
    static byte[] frame(int head, int result, byte[]... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head >> 8);
        out.write(head);
        out.write(result >> 8);
        out.write(result);
        for (byte[] part : data) {
            out.write(part, 0, part.length);
        }
        return withSum(out.toByteArray());
    }

    /** A history reply: head and data, no result field. */
    static byte[] frame(int head, byte[] data) {
        byte[] bytes = new byte[2 + data.length];
        bytes[0] = (byte) (head >> 8);
        bytes[1] = (byte) head;
        System.arraycopy(data, 0, bytes, 2, data.length);
        return withSum(bytes);
    }

    private static byte[] withSum(byte[] bytes) {
        byte[] frame = Arrays.copyOf(bytes, bytes.length + 2);
        int sum = sum(bytes, bytes.length);
        frame[bytes.length] = (byte) sum;
        frame[bytes.length + 1] = (byte) (sum >> 8);
        return frame;
    }

    private static int sum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xff;
        }
        return sum & 0xffff;
    }
}
