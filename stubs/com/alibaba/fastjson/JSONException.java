/*
 * Stand-in for the fastjson JSON library, handing on to Gson. Thrown for malformed JSON text and
 * for values that cannot be converted to the requested type.
 */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
