/*
 * Checks Error values built from SFSObject payloads and from the factory methods, the English text
 * ErrorPrinter makes of them, and the internal-error text printed for anything it cannot print. It
 * also checks ErrorHandler, which rethrows a reported exception until a reporter is set and keeps
 * that reporter when null is set later.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ErrorPrinter printer = new ErrorPrinter(context);
    /**
     * Expected text for every case that cannot be printed, read from the app's resources.
     */
    private final String internal = context.getString(R.string.smarty__error_msg__internal_error);

    /**
     * Builds the payload the Error constructor reads: id, params, and fieldName, here always
     * "name".
     */
    private static Error serverError(String id, ISFSObject params) {
        ISFSObject payload = new SFSObject();
        payload.putUtfString("id", id);
        payload.putSFSObject("params", params);
        payload.putUtfString("fieldName", "name");
        return new Error(payload);
    }

    @Test
    public void errorsFromServerAndFactoriesPrintTheirMessages() {
        Error taken = serverError(Error.USER_NAME_ALREADY_TAKEN, new SFSObject());
        assertTrue(taken.isValid());
        assertEquals(Error.USER_NAME_ALREADY_TAKEN, taken.getId());
        assertEquals("name", taken.getFieldName());
        assertEquals("This user name is already taken.", printer.print(taken));

        Error tooShort = Error.createValueTooShortError(6, "password");
        assertEquals(Integer.valueOf(6), tooShort.getIntParam("min"));
        assertEquals("This value is too short: use at least 6 characters.", printer.print(tooShort));

        Error smartFox = Error.createSmartFoxError((short) 12, "Room is full");
        assertEquals(Short.valueOf((short) 12), smartFox.getShortParam("errorCode"));
        assertEquals("The server refused the request: Room is full", printer.print(smartFox));

        // Authentication code 0 prints the outdated-version message; codes 3 and 1 map to the
        // wrong-password id and the general authentication id.
        assertEquals("This version of Othello is too old. Please update it.",
                printer.print(Error.createAuthenticationError((short) 0)));
        assertEquals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, Error.createAuthenticationError((short) 3).getId());
        assertEquals(Error.AUTHENTICATION_ERROR, Error.createAuthenticationError((short) 1).getId());
        assertNull(Error.createConnectionError().getFieldName());
        assertEquals(context.getString(R.string.smarty__error_msg__connection_error),
                printer.print(Error.createConnectionError()));
    }

    @Test
    public void nullInvalidUnknownOrUnfilledErrorsPrintTheInternalError() {
        // A SmartFox error whose msg param is null has nothing to fill its message with, so it
        // prints the internal error.
        ISFSObject noMsg = new SFSObject();
        noMsg.putNull("msg");
        // A payload without an id is invalid and reads as INTERNAL_ERROR; a null payload is
        // invalid as well.
        Error invalid = new Error(new SFSObject());
        assertFalse(invalid.isValid());
        assertEquals(Error.INTERNAL_ERROR, invalid.getId());
        assertFalse(new Error(null).isValid());

        assertEquals(internal, printer.print(null));
        assertEquals(internal, printer.print(invalid));
        assertEquals(internal, printer.print(serverError("some.unknown.id", new SFSObject())));
        assertEquals(internal, printer.print(serverError(Error.SMARTFOX_ERROR, noMsg)));
    }

    @Test
    public void defaultReporterRethrowsAndASetReporterReceives() {
        ErrorHandler handler = new ErrorHandler();
        RuntimeException misuse = new IllegalStateException("misuse");
        // With no reporter set, reportError rethrows the very exception passed in.
        try {
            handler.reportError(misuse);
            fail();
        } catch (IllegalStateException e) {
            assertSame(misuse, e);
        }
        RuntimeException[] received = new RuntimeException[1];
        // Setting null after a reporter leaves that reporter in place, so the next report is
        // received rather than rethrown.
        handler.setErrorReporter(e -> received[0] = e);
        handler.setErrorReporter(null);
        handler.reportError(misuse);
        assertSame(misuse, received[0]);
    }
}
