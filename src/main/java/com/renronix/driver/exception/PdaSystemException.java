/*
 * A checked exception whose only content is the message passed to it.
 */
package com.renronix.driver.exception;

public class PdaSystemException extends Exception {
    public PdaSystemException(String msg) {
        super(msg);
    }
}
