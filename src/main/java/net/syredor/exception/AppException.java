/*
 * Checked exception with an optional message and no extra state.
 */
package net.syredor.exception;

public class AppException extends Exception {
    public AppException() {
        super();
    }
    public AppException(String message) {
        super(message);
    }
}
