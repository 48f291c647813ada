/*
 * Malformed-JSON error that subclasses IOException, so any IOException handler also catches it.
 */
package tallaVan.json;

import java.io.IOException;

/**
 * Malformed JSON drawing data.
 */
public class ParseException extends IOException {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
