/*
 * Tracks a register address cursor together with the start and end addresses of a range. increase
 * moves the cursor forward in fixed interval steps, and resetTo repositions all three values at
 * once.
 */
package com.elrorel.fitsleepble.model;

public class RegistAddress {
    /**
     * The cursor stays at 0 until resetTo or increase changes it.
     */
    private int address = 0;
    private final int interval;
    private int startAddress = 0;
    private int endAddress = 0;

    public RegistAddress(int interval) {
        this.interval = interval;
    }

    /**
     * @return the interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @return the address
     */
    public int getAddress() {
        return address;
    }

    public int increase() {
        address += getInterval();
        return address;
    }

    public int increase(int count) {
        // Advances count steps at once: with interval 16 and the cursor at 32, increase(3) returns
        // 80.
        address += (getInterval() * count);
        return address;
    }

    /**
     * @return 最后一页寄存器地址
     */
    public int getEndAddress() {
        return endAddress;
    }

    /**
     * @return 起始寄存器地址
     */
    public int getStartAddress() {
        return startAddress;
    }

    public void resetTo(int address, int startAddress, int endAddress) {
        this.address = address;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }

    @Override
    public String toString() {
        return "RegistAddress [interval=" + interval + ", address=" + address
                + ", endAddress=" + endAddress + "]";
    }

}
