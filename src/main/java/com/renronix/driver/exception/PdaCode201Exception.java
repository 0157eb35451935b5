/*
 * A checked exception that holds only a message, so callers must declare or catch it.
 */
package com.renronix.driver.exception;

public class PdaCode201Exception extends Exception {
    public PdaCode201Exception(String msg) {
        super(msg);
    }
}
