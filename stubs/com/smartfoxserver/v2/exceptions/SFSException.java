/*
 * Stand-in for the SmartFoxServer 2X client's checked exception, which event listeners may throw.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException() {
    }

    public SFSException(String message) {
        super(message);
    }
}
