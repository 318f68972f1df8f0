/*
 * Maps transport type codes to string resource ids. It also turns the type list into display data
 * through a Converter the caller passes in. Both conversion methods walk TransportType.values() in
 * declaration order.
 */
package kz.valtavan.aparupassenger.model;

import app.callbacks.Converter;

import java.util.LinkedHashMap;

import kz.valtavan.aparupassenger.R;

public class Transport {

    /**
     * Position follows declaration order, not code: index 3 holds TOW_TRUCK, whose code is 5.
     */
    public static String[] toArrayList(Converter<Integer, String> getter) {
        TransportType[] v = TransportType.values();
        String array[] = new String[v.length];
        for (int i = 0; i < v.length; i++) {
            array[i] = getter.invoke(v[i].name);
        }
        return array;
    }

    /**
     * Keys are the codes, and LinkedHashMap keeps insertion order, so iteration yields 1, 2, 3, 5,
     * 6, 7, 8, 9, 10.
     */
    public static LinkedHashMap<Integer, String> toLinkedHashMap(Converter<Integer, String> getter) {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        for (TransportType t : TransportType.values()) {
            map.put(t.code, getter.invoke(t.getTransportName()));
        }
        return map;
    }

    public static TransportType getTransportNameById(int typeId) {
        return TransportType.getTransportNameById(typeId);
    }

    /**
     * True exactly for codes 7, 8, 9 and 10.
     */
    public static boolean isWalkingCourier(int typeId) {
        return typeId == TransportType.COURIER.code ||
                typeId == TransportType.BIKE.code ||
                typeId == TransportType.SCOOTER.code ||
                typeId == TransportType.MOPED.code;
    }

    public enum TransportType {
        CAR(1, R.string.car_type_1),
        STATION_WAGON(2, R.string.car_type_2),
        TRUCKS(3, R.string.car_type_3),
        TOW_TRUCK(5, R.string.car_type_5),
        MINIVAN(6, R.string.car_type_6),
        COURIER(7, R.string.car_type_7),
        BIKE(8, R.string.car_type_8),
        SCOOTER(9, R.string.car_type_9),
        MOPED(10, R.string.car_type_10);
        public final int code;
        /**
         * A string resource id, not text, which is why callers pass it through a Converter.
         */
        public final int name;

        TransportType(int code, int name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Linear scan. It returns null for any id with no constant, such as 4 or 11.
         */
        public static TransportType getTransportNameById(int id) {
            for (TransportType item : TransportType.values()) {
                if (item.code == id) {
                    return item;
                }
            }
            return null;
        }

        public int getTransportName() {
            return name;
        }


    }
}
