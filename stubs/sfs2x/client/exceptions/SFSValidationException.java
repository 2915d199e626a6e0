/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): thrown by a request that is not
 * fit to be sent; SmartFox.send then logs it and sends nothing.
 */
package sfs2x.client.exceptions;

import com.smartfoxserver.v2.exceptions.SFSException;

public class SFSValidationException extends SFSException {
    public SFSValidationException(String message) {
        super(message);
    }
}
