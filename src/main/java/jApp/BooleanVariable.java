package jApp;

/**
 * A Variable holding a Boolean; other values are converted (strings "true"/"false").
 */
public class BooleanVariable extends Variable {

    public BooleanVariable(boolean value) {
        super(value);
    }

    @Override
    public void setValue(Object value) {
        if (!(value instanceof Boolean))
            value = value != null && Boolean.parseBoolean(value.toString().trim());
        super.setValue(value);
    }
}
