package com.lannolia.power_su.util;

public class ByteUtil {
    /** The bytes as two-digit hex, space separated: "13 13 13 EE ...". */
    public static String ByteArrToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }
}
