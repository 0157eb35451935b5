/*
 * A checked exception that carries only a message string to its caller.
 */
package com.renronix.driver.exception;

public class PdaCode200Exception extends Exception {

    public PdaCode200Exception(String msg) {
        super(msg);
    }
}
