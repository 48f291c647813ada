package tallaVan.json;

import java.io.IOException;

/**
 * An object that is written to and read from JSON drawing files.
 */
public interface JSONSerializable {

    void write(DraftDocumentWriter writer) throws IOException;

    /** Reads the value of one key; returns false if the key is not known. */
    boolean parse(String key, DraftDocumentReader reader) throws IOException;
}
