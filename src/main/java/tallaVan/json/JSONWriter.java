/*
 * Streams JSON text to an OutputStream through a 16384-byte buffer, using chained calls that open
 * and close objects and arrays, write keys and write values. A bitmask describes the innermost
 * open container. A stack saves the enclosing container's bitmask on each open and restores it on
 * the matching close. Callers must pair object() with endObject() and array() with endArray(), and
 * call key() before each value inside an object. Nothing reaches the stream until the buffer fills
 * or flush() or close() is called.
 */
package tallaVan.json;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

import javax.xml.bind.DatatypeConverter;

public class JSONWriter {
    /**
     * Holds the saved m_Flags of each enclosing container; a close with no matching open makes
     * removeLast throw NoSuchElementException.
     */
    private LinkedList<Integer> m_Stack = new LinkedList<Integer>();
    private OutputStream m_Out;
    private byte[] m_Buffer;
    private int m_BufferIndex;
    /**
     * Number of tab characters newline() writes after each line break.
     */
    private int m_Tab;
    /**
     * Escape state read and written only by write(byte[], int, int).
     */
    private int m_Esc;
    private boolean m_String;
    /**
     * COMMA set means a value was already written in this container, so the next array element or
     * key needs a separating comma.
     */
    private int m_Flags;

    private final int COMMA = 1;
    private final int ARRAY = 2;
    private final int OBJECT = 4;
    private final int MULTILINE = 8;


    public JSONWriter(OutputStream ostream) {
        // Flags start at 0, so the first top-level value writes no comma.
        m_Buffer = new byte[16384];
        m_BufferIndex = 0;
        m_Out = ostream;
        m_Flags = 0;
        m_Tab = 0;
    }

    /**
     * Drops the buffer, so any later output call throws NullPointerException.
     */
    public void close() throws IOException {
        flush();
        m_Out.close();
        m_Buffer = null;
    }

    /**
     * Writes the pending bytes and resets the index but never calls m_Out.flush().
     */
    public void flush() throws IOException {
        m_Out.write(m_Buffer, 0, m_BufferIndex);
        m_BufferIndex = 0;
    }

    /**
     * Keeps only the low 8 bits of ch; string text is escaped down to ASCII before it gets here.
     * Flushing as soon as the buffer is full keeps the index inside the array.
     */
    private void out(char ch) throws IOException {
        m_Buffer[m_BufferIndex++] = (byte) ch;
        if (m_BufferIndex >= m_Buffer.length)
            flush();
    }

    private void outEsc(char ch) throws IOException {
        out('\\');
        out(ch);
    }

    /**
     * Writes the low four bits as one uppercase hex digit, so 11 gives 'B'.
     */
    private void outHex(int x) throws IOException {
        x &= 0xf;
        if (x < 10)
            out((char) ('0' + x));
        else
            out((char) ('A' + x - 10));
    }

    private void outString(String x) throws IOException {
        out('\"');
        for (int i = 0; i < x.length(); i++) {
            char ch = x.charAt(i);
            switch (ch) {
                case '\"':
                    outEsc('\"');
                    break;
                case '/':
                    outEsc('/');
                    break;
                case '\\':
                    outEsc('\\');
                    break;
                case '\b':
                    outEsc('b');
                    break;
                case '\f':
                    outEsc('f');
                    break;
                case '\n':
                    outEsc('n');
                    break;
                case '\r':
                    outEsc('r');
                    break;
                case '\t':
                    outEsc('t');
                    break;
                default:
                    if (ch >= ' ' && ch <= 0x7F)
                        out(ch);
                    else {
                        outEsc('u');
                        outHex(ch >> 12);
                        outHex(ch >> 8);
                        outHex(ch >> 4);
                        outHex(ch >> 0);
                    }
            }
        }
        out('\"');
    }

    private void newline() throws IOException {
        out('\n');
        for (int i = 0; i < m_Tab; i++)
            out('\t');
        m_Flags |= MULTILINE;
    }

    /**
     * The new flags lack COMMA, so the first key writes no comma; a nested object inside an array
     * is first separated by commaBeforeValue.
     */
    public JSONWriter object() throws IOException {
        commaBeforeValue();
        m_Stack.addLast(m_Flags);
        m_Flags = OBJECT;
        out('{');
        m_Tab++;
        newline();
        return this;
    }

    /**
     * Restoring the parent's flags and setting COMMA treats the closed object as a value of its
     * parent. The tab depth drops before newline, so the next line uses the parent's indent.
     */
    public JSONWriter endObject() throws IOException {
        outSpace();
        out('}');
        m_Flags = m_Stack.removeLast();
        m_Flags |= COMMA;
        m_Tab--;
        newline();
        return this;
    }

    /**
     * Arrays stay on one line: unlike object(), no newline is written.
     */
    public JSONWriter array() throws IOException {
        commaBeforeValue();
        m_Stack.addLast(m_Flags);
        m_Flags = ARRAY;
        out('[');
        outSpace();
        m_Tab++;
        return this;
    }

    public JSONWriter endArray() throws IOException {
        outSpace();
        out(']');
        m_Flags = m_Stack.removeLast();
        m_Flags |= COMMA;
        m_Tab--;
        return this;
    }

    /**
     * Writing {"a":1,"b":2} via object(), key, value, key, value, endObject gives "{\n\t\"a\" : 1
     * ,\n\t\"b\" : 2 }\n". The second key emits " ,\n\t" because the first value set COMMA.
     * Clearing COMMA stops the value that follows from being separated again.
     */
    public JSONWriter key(String x) throws IOException {
        if ((m_Flags & COMMA) != 0) {
            outSpace();
            out(',');
            newline();
        }
        m_Flags &= ~COMMA;
        outString(x);
        outSpace();
        out(':');
        outSpace();
        return this;
    }

    private void outSpace() throws IOException {
        out(' ');
    }

    public void commaBeforeValue() throws IOException {
        // Only array elements get a comma here; in objects, key() writes the separator.
        if ((m_Flags & COMMA) != 0 && (m_Flags & ARRAY) != 0) {
            outSpace();
            out(',');
            outSpace();
        }
    }

    /**
     * Writes the first n characters raw, with no quotes or escaping; s must be at least n long.
     */
    public void outLiteral(String s, int n) throws IOException {
        commaBeforeValue();
        for (int i = 0; i < n; i++)
            out(s.charAt(i));
        m_Flags |= COMMA;
    }

    public void outLiteral(String s) throws IOException {
        outLiteral(s, s.length());
    }

    public JSONWriter value(double x) throws IOException {
        // Infinities clamp to plus or minus Double.MAX_VALUE and NaN becomes 0, since JSON has no
        // literal for them.
        if (Double.isInfinite(x) && x < 0.0)
            x = -Double.MAX_VALUE;
        if (Double.isInfinite(x) && x > 0.0)
            x = Double.MAX_VALUE;
        if (Double.isNaN(x))
            x = 0;
        String s = Double.toString(x);
        int n = s.length();
        // 3.0 prints as "3.0" and is cut to "3", and NaN ends up as "0". "1.0E10" does not end in
        // ".0" and stays whole.
        if (s.endsWith(".0"))
            n -= 2;
        outLiteral(s, n);
        return this;
    }

    public JSONWriter value(String x) throws IOException {
        commaBeforeValue();
        outString(x);
        m_Flags |= COMMA;
        return this;
    }

    public JSONWriter value(boolean x) throws IOException {
        outLiteral(x ? "true" : "false");
        m_Flags |= COMMA;
        return this;
    }

    public JSONWriter value(byte[] bytes) throws IOException {
        value(DatatypeConverter.printBase64Binary(bytes));
        return this;
    }

    /**
     * Each int becomes four big-endian bytes before Base64, so {1} gives bytes 00 00 00 01 and the
     * string "AAAAAQ==".
     */
    public JSONWriter value(int[] ints) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(ints.length * 4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.asIntBuffer().put(ints);
        value(DatatypeConverter.printBase64Binary(bb.array()));
        return this;
    }

    /**
     * Any Number is written through value(double); objects other than Number or Boolean are
     * written as their quoted toString().
     */
    public JSONWriter value(Object x) throws IOException {
        if (x == null)
            outLiteral("null");
        else if (x instanceof Number)
            value(((Number) x).doubleValue());
        else if (x instanceof Boolean)
            value(((Boolean) x).booleanValue());
        else
            value(x.toString());
        return this;
    }

    /**
     * Writes a three-element array such as "[ 255 , 0 , 0 ]"; the int components widen to
     * value(double). This overload returns void, so it cannot be chained.
     */
    public void value(java.awt.Color x) throws IOException {
        array();
        if (x == null) {
            x = new Color(0, 0, 0);
            System.err.println("null color");
        }
        value(x.getRed());
        value(x.getGreen());
        value(x.getBlue());
        endArray();
        m_Flags |= COMMA;
    }

    /**
     * Writes nothing to the stream; it only adjusts m_Tab for each '{' and '}' byte. After a
     * backslash m_Esc becomes -1; the next byte sets it to 4 if it is 'u' and to 1 otherwise, and
     * while it is above 1 each byte only counts it down.
     */
    private void write(byte[] cbuf, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            byte ch = cbuf[off + i];
            if (m_Esc > 1)
                m_Esc--;
            else if (m_Esc < 0) {
                if (ch == 'u')
                    m_Esc = 4;
                else
                    m_Esc = 1;
            } else {
                if (ch == '\\') {
                    m_Esc = -1;
                    continue;
                } else if (ch == '{') m_Tab++;
                else if (ch == '}') m_Tab--;

            }
        }
    }
}
