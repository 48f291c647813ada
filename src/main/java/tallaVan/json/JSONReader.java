/*
 * Parses JSON from a byte stream through a one-byte look-ahead. peek() fills the look-ahead,
 * next() consumes it and tracks the line and column quoted in errors, and curChar() skips white
 * space before tokens. expect() and expectCommaOr() drive the list and object loops. Scalars come
 * from parseString() or parseWord(), and parseValue() returns any value recursively as maps and
 * lists.
 */
package tallaVan.json;

import jApp.Point2d;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;

/**
 * Tokenizer for the JSON written by JSONWriter. Reads one byte at a time
 * (the files are ASCII), so a stream can count its progress in read().
 */
public class JSONReader {
    private InputStream m_In;
    /**
     * -2 marks an empty look-ahead, distinct from the -1 that InputStream.read() returns at end of
     * stream, so the end is cached and not read again.
     */
    private int m_Next = -2; // look-ahead byte, -2 = none
    /**
     * Line starts at 1 and column counts characters consumed on the current line, reset to 0 after
     * each newline; both only feed error messages.
     */
    private int m_Line = 1;
    private int m_Column = 0;

    public JSONReader(InputStream in) {
        m_In = in;
    }

    private int peek() throws IOException {
        if (m_Next == -2)
            m_Next = m_In.read();
        return m_Next;
    }

    /**
     * Unlike peek(), end of stream is an error here. Each byte becomes one char with no charset
     * decoding, so only ASCII text keeps its characters.
     */
    private char next() throws IOException {
        int ch = peek();
        if (ch < 0)
            throwParseException("unexpected end of file");
        m_Next = -2;
        if (ch == '\n') {
            m_Line++;
            m_Column = 0;
        } else
            m_Column++;
        return (char) ch;
    }

    /** Skips white space and returns the next char without consuming it. */
    public char curChar() throws IOException {
        // peek() runs first so the later m_Next tests see the same freshly read byte; moving it
        // would compare against a stale value.
        while (peek() == ' ' || m_Next == '\t' || m_Next == '\n' || m_Next == '\r')
            next();
        if (m_Next < 0)
            throwParseException("unexpected end of file");
        return (char) m_Next;
    }

    public void expect(char c) throws IOException {
        char ch = curChar();
        if (ch != c)
            throwParseException("expected '" + c + "', found '" + ch + "'");
        next();
    }

    /** Consumes a comma, or leaves c (which must follow) to the caller. */
    public void expectCommaOr(char c) throws IOException {
        // A comma before the closer is accepted, so [1,] parses as one element, but [1 2] fails at
        // the 2.
        char ch = curChar();
        if (ch == ',')
            next();
        else if (ch != c)
            throwParseException("expected ',' or '" + c + "', found '" + ch + "'");
    }

    /**
     * Always throws; it is declared void, so callers that must return a value put a dummy return
     * after it.
     */
    public void throwParseException(String message) throws ParseException {
        throw new ParseException(message + " (line " + m_Line + ", column " + m_Column + ")");
    }

    public String parseString() throws IOException {
        expect('"');
        StringBuilder sb = new StringBuilder();
        // Characters inside the quotes are kept as read, white space and raw newlines included; a
        // missing closing quote ends in an end-of-file error.
        for (char ch = next(); ch != '"'; ch = next()) {
            if (ch == '\\') {
                ch = next();
                switch (ch) {
                    case 'b':
                        ch = '\b';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 't':
                        ch = '\t';
                        break;
                    case 'u':
                        int x = 0;
                        for (int i = 0; i < 4; i++) {
                            int d = Character.digit(next(), 16);
                            if (d < 0)
                                throwParseException("bad \\u escape");
                            // Four hex digits build the code unit, e.g. 0,0,4,1 gives
                            // ((0*16+0)*16+4)*16+1 = 65; the maximum 0xFFFF fits in a char.
                            x = x * 16 + d;
                        }
                        ch = (char) x;
                        break;
                    case '"':
                    case '\\':
                    case '/':
                        break;
                    default:
                        throwParseException("bad escape '\\" + ch + "'");
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private String parseWord(String chars) throws IOException {
        curChar();
        StringBuilder sb = new StringBuilder();
        // Takes the longest run of allowed characters after white space, stopping at the first
        // other byte or end of stream; the result may be empty.
        while (peek() >= 0 && chars.indexOf(m_Next) >= 0)
            sb.append(next());
        return sb.toString();
    }

    public double parseDouble() throws IOException {
        // Characters are gathered without checking their order, so a run like 1-2 is collected
        // whole and then rejected by Double.parseDouble.
        String s = parseWord("+-0123456789.eE");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throwParseException("number expected, found '" + (s.isEmpty() ? String.valueOf(curChar()) : s) + "'");
            return 0;
        }
    }

    // the writer writes every number as a double, e.g. 1.0E7
    public long parseLong() throws IOException {
        // The cast truncates toward zero and clamps to the long range: 1.0E7 gives 10000000 and
        // 2.9 gives 2.
        return (long) parseDouble();
    }

    public int parseInt() throws IOException {
        return (int) parseDouble();
    }

    public boolean parseBoolean() throws IOException {
        // The set holds the letters of both words, so a run such as fault is collected and
        // rejected, while trueX stops at X.
        String s = parseWord("truefals");
        if (s.equals("true"))
            return true;
        if (!s.equals("false"))
            throwParseException("boolean expected, found '" + s + "'");
        return false;
    }

    /** A point is [ x , y ]. */
    public Point2d parsePoint2d() throws IOException {
        expect('[');
        double x = parseDouble();
        expect(',');
        double y = parseDouble();
        expect(']');
        return new Point2d(x, y);
    }

    public Point2d[] parsePoint2ds() throws IOException {
        ArrayList<Point2d> points = new ArrayList<>();
        expect('[');
        while (curChar() != ']') {
            points.add(parsePoint2d());
            expectCommaOr(']');
        }
        expect(']');
        return points.toArray(new Point2d[points.size()]);
    }

    public double[] parseDoubles() throws IOException {
        ArrayList<Double> values = new ArrayList<>();
        expect('[');
        while (curChar() != ']') {
            values.add(parseDouble());
            expectCommaOr(']');
        }
        expect(']');
        double[] d = new double[values.size()];
        for (int i = 0; i < d.length; i++)
            d[i] = values.get(i);
        return d;
    }

    /** A color is [ r , g , b ]. */
    public Color parseColor() throws IOException {
        expect('[');
        int r = parseInt();
        expect(',');
        int g = parseInt();
        expect(',');
        int b = parseInt();
        expect(']');
        return new Color(r, g, b);
    }

    /** A base64 string. */
    public byte[] parseBytes() throws IOException {
        try {
            // The basic decoder rejects characters outside its alphabet with
            // IllegalArgumentException, which becomes a ParseException carrying the position.
            return Base64.getDecoder().decode(parseString());
        } catch (IllegalArgumentException e) {
            throwParseException("bad base64 data");
            return null;
        }
    }

    /** A base64 string of big-endian ints. */
    public int[] parseInts() throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(parseBytes());
        // Leftover bytes are dropped: 10 bytes give 2 ints, and the last 2 bytes are ignored. A
        // wrapped buffer is big-endian by default.
        int[] ints = new int[bb.remaining() / 4];
        bb.asIntBuffer().get(ints);
        return ints;
    }

    /** A string, number, true, false or null. */
    public Object parseSimpleValue() throws IOException {
        // Dispatches on the first character. Anything not a quote, t, f or n is treated as a
        // number, so stray characters report "number expected".
        char ch = curChar();
        if (ch == '"')
            return parseString();
        if (ch == 't' || ch == 'f')
            return parseBoolean();
        if (ch == 'n') {
            String s = parseWord("nul");
            if (!s.equals("null"))
                throwParseException("value expected, found '" + s + "'");
            return null;
        }
        return parseDouble();
    }

    /** Any value; objects come back as maps and arrays as lists. */
    public Object parseValue() throws IOException {
        char ch = curChar();
        if (ch == '{') {
            // LinkedHashMap keeps keys in file order; a repeated key replaces the earlier value
            // but keeps its first position.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            expect('{');
            while (curChar() != '}') {
                String key = parseString();
                expect(':');
                map.put(key, parseValue());
                expectCommaOr('}');
            }
            expect('}');
            return map;
        }
        if (ch == '[') {
            ArrayList<Object> list = new ArrayList<>();
            expect('[');
            while (curChar() != ']') {
                list.add(parseValue());
                expectCommaOr(']');
            }
            expect(']');
            return list;
        }
        return parseSimpleValue();
    }
}
