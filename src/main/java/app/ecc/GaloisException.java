/*
 * Checked exception whose only state is the message handed to the Exception constructor.
 */
package app.ecc;

public final class GaloisException extends Exception {

    public GaloisException(String message) {
        super(message);
    }
}
