/*
 * Treats a null array and a zero-length array alike as empty.
 */
package app.boot;

public class ArrayUtil {
    public static boolean isEmpty(final String[] array){
        return null == array || array.length == 0;
    }
}
