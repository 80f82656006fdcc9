// Stand-in for the security guard SDK: the error its manager throws when it cannot start.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    public SecException(String message) {
        super(message);
    }
}
