package com.elrorel.fitsleepble.model;

import com.elrorel.fitsleepble.exception.InvalidTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An order of one TYPE with its data bytes (head, result and check bytes are not kept here).
 */
public class Order {

    /**
     * Order types by their two head bytes as hex.
     */
    public enum TYPE {
        GET_TIME("1a10"),
        SET_TIME("0a10"),
        START_REAL("0e40"),
        STOP_REAL("0e50"),
        ADDRESS("0b20"),
        HIS("0c30"),
        REAL_DATA("1c30"),
        ;

        private final String value;

        private TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches upper or lower case, so "1C30" and "1c30" both give REAL_DATA.
         */
        public static TYPE valueOfType(String str) throws InvalidTypeException {
            for (TYPE type : values()) {
                if (type.getValue().equalsIgnoreCase(str)) {
                    return type;
                }
            }
            throw new InvalidTypeException();
        }
    }

    private final TYPE type;
    private final List<Byte> datas = new ArrayList<Byte>();

    public Order(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public void add(byte[] bytes) {
        for (byte b : bytes) {
            datas.add(b);
        }
    }

    public void addAll(Collection<Byte> bytes) {
        datas.addAll(bytes);
    }

    public List<Byte> getDatas() {
        return datas;
    }

    /**
     * The data byte at index as an unsigned value, 0 to 255.
     */
    public int get(int index) {
        return datas.get(index) & 0xff;
    }

    public int size() {
        return datas.size();
    }

}
