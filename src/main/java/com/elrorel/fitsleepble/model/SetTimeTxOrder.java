package com.elrorel.fitsleepble.model;

import java.util.Calendar;

/**
 * Carries the phone's current time: year - 2000, month (1-12), day, hour, minute, second.
 */
public class SetTimeTxOrder extends TxOrder {

    public SetTimeTxOrder(TYPE type) {
        super(type);
        Calendar now = Calendar.getInstance();
        add(new byte[] { (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND) });
    }

}
