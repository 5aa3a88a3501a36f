/*
 * Reply to a start-live-data command, built from an already parsed RxOrder by copying its data
 * bytes and reading the battery level and power state at fixed offsets. Only parse creates
 * instances and the setters are private, so both values are fixed once parse returns.
 */
package com.elrorel.fitsleepble.model;

import com.elrorel.fitsleepble.exception.InvalidLengthException;

public class StartRealRxOrder extends RxOrder {

    private static final int POS_POWER = 4;
    private static final int POS_POWER_STATUS = 6;

    /**
     * Holds -1 until parse stores the byte at data index 4.
     */
    private int power = -1;

    /**
     * 0x01
     * <p>
     * 0x03
     * <p>
     * 0x07
     * <p>
     * {@link PowerStatus}
     */
    private int powerStatus = PowerStatus.NORMAL.getValue();

    private StartRealRxOrder(RxOrder order) {
        super(order.getOrderStr(), order.getType(), order.getResult());
        addAll(order.getDatas());
    }

    public static StartRealRxOrder parse(RxOrder order) throws InvalidLengthException {

        int len = order.size();
        StartRealRxOrder startRealRxOrder = new StartRealRxOrder(order);
        // Requires at least eight data bytes before indices 4 and 6 are read.
        if (len < 8) {
            throw new InvalidLengthException(order.getOrderStr());
        }

        startRealRxOrder.setPower(startRealRxOrder.get(POS_POWER));
        startRealRxOrder.setPowerStatus(startRealRxOrder.get(POS_POWER_STATUS));

        return startRealRxOrder;
    }

    /**
     * @return the power
     */
    public int getPower() {
        return power;
    }

    /**
     * @param power the power to set
     */
    private void setPower(int power) {
        this.power = power;
    }

    /**
     * @return the powerStatus
     */
    public int getPowerStatus() {
        return powerStatus;
    }

    /**
     * @param powerStatus the powerStatus to set
     */
    private void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

}
