/*
 * A checked exception whose four constructors each hand their message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package de.ixnelin.wme.business;

public class DuplicateUserException extends Exception {

    public DuplicateUserException() {
	super();
    }

    public DuplicateUserException(String detailMessage) {
	super(detailMessage);
    }

    /**
     * With only a cause, Throwable uses the cause's toString as the detail message, or null when
     * the cause is null.
     */
    public DuplicateUserException(Throwable throwable) {
	super(throwable);
    }

    public DuplicateUserException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

}
