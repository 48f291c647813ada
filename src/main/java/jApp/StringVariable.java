package jApp;

/**
 * A Variable holding a String; other values are stored as their text, null as "".
 */
public class StringVariable extends Variable {

    public StringVariable() {
        super("");
    }

    public StringVariable(String value) {
        super(value == null ? "" : value);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value == null ? "" : value.toString());
    }
}
