/*
 * Trims trailing zero bytes from arrays and joins two trimmed arrays into one.
 */
package com.tmall.wireless.disguiser.util;

public class ByteUtil {
    /**
     * 去除字节数组末尾的空字节
     */
    public static byte[] getNoneZeroBytes(byte data[]) {
        int len = data.length;

        if (len == 0) {
            byte byteNull[] = {};
            return byteNull;
        }

        // Scans back to the last non-zero byte, so {1,0,2,0,0} stops at index 2 and yields
        // {1,0,2}. Inner zeros stay; an all-zero array leaves i at -1 and yields an empty array.
        int i = len - 1;
        for (; i >= 0; --i) {
            if (data[i] != 0x00) {
                break;
            }
        }

        byte resData[] = new byte[i + 1];
        System.arraycopy(data, 0, resData, 0, i + 1);

        return resData;
    }



    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // Both inputs are trimmed first, so {1,0} merged with {2,0} gives {1,2}.
        byte_1 = getNoneZeroBytes(byte_1);
        byte_2 = getNoneZeroBytes(byte_2);


        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
}
