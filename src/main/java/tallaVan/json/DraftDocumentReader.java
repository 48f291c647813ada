/*
 * Fills an existing DraftDocument from a JSON stream by walking one top-level object whose
 * sections must appear in a fixed order. Each style, grid, coordinate system, fill pattern and
 * layer is added to the document where needed and also kept in a per-kind list. Later numeric
 * references are resolved as indexes into those lists, so a kind's section must be read before
 * anything that refers to it. Every typed object goes through parseElement, which builds an
 * instance from its "type" key and then passes each later key back to that object's own parse
 * method together with this reader.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.dialogs.StatisticsEntry2;
import tallaVan.e2.ArcShape;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.SolidFill;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Class for parsing JSON-based .draft files
 *
 */
public class DraftDocumentReader extends JSONReader {

    public static final Object OPTIONAL = new Object();

    /** The classes a drawing's serialised values may hold: the program's own and the JDK's. */
    public static final ObjectInputFilter DRAWING_CLASSES =
        ObjectInputFilter.Config.createFilter("java.**;javax.**;jApp.**;tallaVan.**;geomath.**;com.tallavan.**;!*");

    /**
     * The document being filled; the constructor sets it and every section parser writes into it.
     */
    private DraftDocument m_Document;
    /**
     * Reference tables, filled in file order; a reference number in the file is a zero-based index
     * into the matching list. The 1024 is only an initial capacity, and the lists grow past it.
     */
    Vector<Layer> m_Layers = new Vector<>(1024);
    Vector<LineStyle> m_LineStyles = new Vector<>(1024);
    Vector<Grid> m_Grids = new Vector<>(1024);
    Vector<CoordinateSystem> m_CoordinateSystems = new Vector<>(1024);
    Vector<FillPattern> m_FillPatterns = new Vector<>(1024);
    Vector<TextStyle> m_TextStyles = new Vector<>(1024);
    /**
     * First exception caught while parsing an element; parseElement records it here instead of
     * passing it up.
     */
    private Exception m_Exception;

    public void skipTillClosingBrace()
    {
    }

    /**
     * Only the first exception is kept, so later failures caused by it do not overwrite the
     * original cause.
     */
    public void setException(Exception exception) {
        if (m_Exception == null) {
            this.m_Exception = exception;
        }
    }

    public Exception getException() {
        return m_Exception;
    }

    /**
     * The stream goes to JSONReader, which supplies the character-level calls such as expect,
     * curChar and parseString used throughout.
     */
    public DraftDocumentReader(DraftDocument document, InputStream ins) throws Exception {
        super(ins);
        m_Document = document;
    }

    /**
     * Each put appends, so the new entry's reference number is the list size before the call.
     */
    public void put(Layer layer) {
        m_Layers.add(layer);
    }

    public void put(LineStyle lineStyle) {
        m_LineStyles.add(lineStyle);
    }

    public void put(Grid grid) {
        m_Grids.add(grid);
    }

    public void put(CoordinateSystem coordSys) {
        m_CoordinateSystems.add(coordSys);
    }

    public void put(FillPattern fillPattern) {
        m_FillPatterns.add(fillPattern);
    }

    public void put(TextStyle textStyle) {
        m_TextStyles.add(textStyle);
    }

    /**
     * Reads an integer and looks it up in the text styles parsed so far. For example, with three
     * styles read, 2 returns the third, while 3 or -1 throws ParseException.
     */
    public TextStyle parseTextStyleRef() throws IOException {
        int n = parseInt();
        if (n >= 0 && n < m_TextStyles.size()) {
            return m_TextStyles.get(n);
        }
        throw new ParseException("text style ref " + n + " out of range");
    }

    public FillPattern parseFillPatternRef() throws IOException {
        int n = parseInt();
        if (n >= 0 && n < m_FillPatterns.size()) {
            return m_FillPatterns.get(n);
        }
        throw new ParseException("fill pattern ref " + n + " out of range");
    }

    public Layer parseLayerRef() throws IOException {
        int n = parseInt();
        if (n >= 0 && n < m_Layers.size()) {
            return m_Layers.get(n);
        }
        throw new ParseException("layer ref " + n + " out of range");
    }

    public LineStyle parseLineStyleRef() throws IOException {
        int n = parseInt();
        if (n >= 0 && n < m_LineStyles.size()) {
            return m_LineStyles.get(n);
        }
        throw new ParseException("linestyle ref " + n + " out of range");
    }

    /**
     * The value is read as a byte array, then decoded with Java serialization and checked against
     * DRAWING_CLASSES. A missing class becomes a ParseException, and the object stream is closed
     * on every path.
     */
    private Object deserializeSerializable() throws IOException {
        ByteArrayInputStream ba = new ByteArrayInputStream(parseBytes());
        ObjectInputStream iis = new ObjectInputStream(ba);
        // The filter allows the listed package prefixes, and the trailing "!*" rejects any class
        // outside them, so readObject fails on such classes.
        iis.setObjectInputFilter(DRAWING_CLASSES);
        try {
            return iis.readObject();
        } catch (ClassNotFoundException classNotFoundException) {
            throw new ParseException("class not found when deserizaling " + classNotFoundException + " " + classNotFoundException.getMessage());
        } finally {
            iis.close();
        }
    }

    /**
     * Reads a variable value in one of three forms. A JSON array becomes a LinkedList with each
     * item read recursively, so nested arrays give nested lists. A braced object carries "type",
     * "vid" and "value" keys in that exact order. Anything else is read as a simple value.
     */
    public Object parseVariableValue() throws IOException {
        if (curChar() == '[') {
            LinkedList list = new LinkedList();
            expect('[');
            while (curChar() != ']') {
                Object item = parseVariableValue();
                list.add(item);
                //read , or ]
                expectCommaOr(']');
            }
            expect(']');
            return list;
        } else if (curChar() == '{') {
            expect('{');
            {
                String type = parseString();
                if (!"type".equals(type)) {
                    throwParseException("expected 'type'");
                }
                expect(':');
                String typeString = parseString();
                expect(',');

                String vid = parseString();
                if (!"vid".equals(vid)) {
                    throwParseException("expected 'vid'");
                }
                expect(':');
                // The "vid" number is read only to move past it, and its value is discarded.
                parseDouble();
                expect(',');

                String value = parseString();
                if (!"value".equals(value)) {
                    throwParseException("expected 'value'");
                }
                expect(':');

                // "object" means the value holds serialized Java bytes; "jsonobject" means a typed
                // element, which fits Object.class for any type newInstanceOf knows.
                if ("object".equals(typeString)) {
                    Object varValue = deserializeSerializable();
                    expect('}');
                    return varValue;
                } else if ("jsonobject".equals(typeString)) {
                    Object varValue = parseElement(Object.class);
                    expect('}');
                    return varValue;
                } else {
                    System.out.println("unrecognized variable value type '" + typeString + "'");
                    return null;
                }
            }
        } else {
            return parseSimpleValue();
        }
    }

    /**
     * Reads a {"name": ..., "value": ...} pair and stores the value in the document variable of
     * that name. Any exception is printed instead of thrown, so parseVariables goes on to the next
     * entry.
     */
    public void parseVariable() {
        String name = null;
        String varName = null;
        try {
            expect('{');
            {
                name = parseString();
                if (!"name".equals(name)) {
                    throwParseException("expected 'name'");
                }
                expect(':');
                varName = parseString();
                expect(',');

                String value = parseString();
                if (!"value".equals(value)) {
                    throwParseException("expected 'value'");
                }
                expect(':');
                Object varValue = parseVariableValue();
                expect('}');

                // Names that have no matching document variable are parsed and then dropped.
                Variable var = (Variable) m_Document.getVariables().get(varName);
                if (var != null) {
                    var.setValue(varValue);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("while parsing variable '" + varName + "' this happened " + exception);
        }
    }

    /**
     * Expects the colon after the "variables" key and then an array of variable objects.
     */
    public void parseVariables() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            parseVariable();
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * A null element ends the loop early, and expect(']') then demands the array's closing
     * bracket.
     */
    private void parseTextStyles() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            TextStyle textSyle = (TextStyle) parseElement(TextStyle.class);
            if (textSyle == null) {
                break;
            }
            put(textSyle);
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Each grid goes into the document's grids variable list, which is cast to LinkedList. It also
     * goes into m_Grids.
     */
    private void parseGrids() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            Grid grid = (Grid) parseElement(Grid.class);
            if (grid == null) {
                break;
            }
            ((LinkedList) m_Document.getGridsVariable().getValue()).add(grid);
            put(grid);

            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    private void parseCoordinateSystems() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            CoordinateSystem coorSys = (CoordinateSystem) parseElement(CoordinateSystem.class);
            if (coorSys == null) {
                break;
            }

            ((LinkedList) m_Document.getCoordinateSystemsVariable().getValue()).add(coorSys);
            put(coorSys);

            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Each line style is added to m_LineStyles and attached to the document's shape space. This
     * section must come before any element that holds a line style reference.
     */
    public void parseLineStyles() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            LineStyle lineStyle = (LineStyle) parseElement(LineStyle.class);
            if (lineStyle == null) {
                break;
            }

            put(lineStyle);
            lineStyle.beInSpace(m_Document.m_ShapeSpace);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    public void parseFillPatterns() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            FillPattern pattern = (FillPattern) parseElement(FillPattern.class);
            if (pattern == null) {
                break;
            }
            put(pattern);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Layers are attached to the shape space, and their list order sets the numbers that
     * parseLayerRef resolves.
     */
    private void parseLayers() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            Layer layer = (Layer) parseElement(Layer.class);
            if (layer == null) {
                break;
            }
            layer.beInSpace(m_Document.m_ShapeSpace);
            put(layer);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Background images and edit log entries are not referenced by number. They only go into the
     * lists held by the document's dialog variables.
     */
    private void parseBackgroundImages() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            BackGroundImage backImage = (BackGroundImage) parseElement(BackGroundImage.class);
            if (backImage == null) {
                break;
            }
            LinkedList<BackGroundImage> list = (LinkedList<BackGroundImage>) m_Document.m_BackgroundImagesDialog.backGroundImages.getValue();
            list.add(backImage);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    private void parseEditLogs() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            StatisticsEntry2 statEntry = (StatisticsEntry2) parseElement(StatisticsEntry2.class);
            if (statEntry == null) {
                break;
            }
            LinkedList<StatisticsEntry2> list = (LinkedList<StatisticsEntry2>) m_Document.m_StatisticsDialog.m_EditLogs.getValue();
            list.add(statEntry);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Parses one saved plugin variable and hands its value to the plugin,
     * if the plugin is loaded.
     * @param plugin the plugin owning the variable, may be null
     */
    public void parsePluginVariable(Plugin plugin) {
        String name = null;
        String varName = null;
        try {
            expect('{');
            {
                name = parseString();
                if (!"name".equals(name)) {
                    throwParseException("expected 'name'");
                }
                expect(':');
                varName = parseString();
                expect(',');

                String value = parseString();
                if (!"value".equals(value)) {
                    throwParseException("expected 'value'");
                }
                expect(':');
                Object varValue = parseVariableValue();
                expect('}');

                if (plugin != null) {
                    // The value is passed to getVariable and then applied with setValue on the
                    // variable returned.
                    plugin.getVariable(varName, varValue).setValue(varValue);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("while parsing variable '" + varName + "' this happened " + exception);
        }
    }

    /**
     * The key of each plugin entry is a plugin class name; its value is an array of that plugin's
     * saved variables.
     */
    private void parsePlugin() throws IOException {
        String pluginName = parseString();
        // This may give null when no plugin matches the name; the variables are still read so that
        // the stream stays in step, and their values are dropped.
        Plugin plugin = m_Document.getPluginByClassName(pluginName);
        expect(':');
        expect('[');
        while (curChar() != ']') {
            parsePluginVariable(plugin);
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    private void parsePlugins() throws IOException {
        expect(':');
        expect('[');
        while (curChar() != ']') {
            parsePlugin();
            //read , or ]
            expectCommaOr(']');
        }
        expect(']');
    }

    /**
     * Maps a "type" string to a new empty object; each name is checked in turn. When the name is
     * unknown, it prints a message, reads and discards the object's remaining key/value pairs up
     * to its closing brace, and returns null. That brace is left for parseElement to consume.
     */
    private JSONSerializable newInstanceOf(String type, Class clss) throws IOException {
        JSONSerializable obj = null;

        if ("grid".equals(type)) {
            obj = new Grid();
        }
        if ("coordinatesystem".equals(type)) {
            obj = new CoordinateSystem();
        }
        if ("textstyle".equals(type)) {
            obj = new TextStyle();
        }
        if ("linestyle".equals(type)) {
            obj = new LineStyle();
        }
        if ("hatch".equals(type)) {
            obj = new HatchPattern();
        }
        if ("solid".equals(type)) {
            obj = new SolidFill();
        }
        if ("pattern".equals(type)) {
            obj = new PatternFill();
        }
        if ("layer".equals(type)) {
            obj = new Layer();
        }
        if ("backgroundimage".equals(type)) {
            obj = new BackGroundImage();
        }
        if ("logentry".equals(type)) {
            obj = new StatisticsEntry2();
        }
        if ("group".equals(type)) {
            obj = new ShapeGroup();
        }
        if ("area".equals(type)) {
            obj = new HatchedArea();
        }
        if ("point".equals(type)) {
            obj = new ReferenceMark();
        }
        if ("line".equals(type)) {
            obj = new LineShape();
        }
        if ("arc".equals(type)) {
            obj = new ArcShape();
        }
        if ("circle".equals(type)) {
            obj = new CircleShape();
        }
        if ("spline".equals(type)) {
            obj = new Spline();
        }
        if ("ellipse".equals(type)) {
            return new EllipseShape();
        }
        if ("ellipsearc".equals(type)) {
            return new EllipseArcShape();
        }
        if ("text".equals(type)) {
            return new TextPrimitive();
        }

        if (obj == null) {
            System.out.println("bad element type '" + type + "'");
            expectCommaOr('}');
            while (curChar() != '}') {
                String key = parseString();
                System.out.println("element type '" + type + "' ignoring '" + key + "'");
                expect(':');
                parseValue();
                //read , or }
                expectCommaOr('}');
            }
        } else if (!clss.isAssignableFrom(obj.getClass())) {
            throw new ParseException("unexpected element type '" + type + "'");
        }
        return obj;

    }

    /**
     * TODO need to check exactly how exceptions affect course of parse
     */
    public JSONSerializable parseElement(Class clss) throws IOException {
        // The object must start with a "type" key, because that is what creates the instance. Each
        // later key is offered to element.parse; when parse returns false, the value is read and
        // thrown away so that reading goes on. The result may be null when the type is unknown or
        // an exception was caught.
        JSONSerializable element = null;
        expect('{');
        try {
            String type = null;
            while (curChar() != '}') {
                String key = parseString();
                expect(':');
                if (element == null) {
                    if (!"type".equals(key)) {
                        throw new ParseException("expected key 'type' , got '" + key + "'");
                    }
                    type = parseString();
                    element = newInstanceOf(type, clss);
                } else {
                    if (!element.parse(key, this)) {
                        System.out.println("element type '" + type + "' ignoring '" + key + "'");
                        parseValue();
                    }
                }
                expectCommaOr('}');
            }
        } catch (Exception exception) {
            setException(exception);
            skipTillClosingBrace();
        }
        expect('}');
        return element;
    }

    /**
     * NOTE structure should be
     * <p>
     * "elements" { "name": "root group" ,
     * "minx": 0.0,
     * "maxx": 100.0, ... elements should be added to top level group
     * 
     * @throws java.io.IOException
     */
    private void parseElements() throws IOException {
        // The "elements" value is a single element that becomes the shape space's root group. The
        // cast needs it to be a ShapeGroup.
        expect(':');
        DraftShape shape = (DraftShape) parseElement(DraftShape.class);
        ShapeSpace space = m_Document.m_ShapeSpace;
        space.m_RootGroup = (ShapeGroup) shape;
        // beInSpace is called on the root group after it is installed as m_RootGroup.
        shape.beInSpace(space);
    }

    /**
     * Reads the top-level object. Every section up to "plugins" is optional but must appear in
     * this order, each followed by a comma. "elements" must come last, and the object closes right
     * after it.
     */
    public void parse() throws IOException {
        expect('{');
        String key = parseString();
        if ("grids".equals(key)) {
            parseGrids();
            expect(',');
            key = parseString();
        }
        if ("coordinatesystems".equals(key)) {
            parseCoordinateSystems();
            expect(',');
            key = parseString();
        }
        if ("textstyles".equals(key)) {
            parseTextStyles();
            expect(',');
            key = parseString();
        }
        if ("linestyles".equals(key)) {
            parseLineStyles();
            expect(',');
            key = parseString();
        }
        if ("fillstyles".equals(key)) {
            parseFillPatterns();
            expect(',');
            key = parseString();
        }
        if ("layers".equals(key)) {
            parseLayers();
            expect(',');
            key = parseString();
        }
        if ("backgroundimages".equals(key)) {
            parseBackgroundImages();
            expect(',');
            key = parseString();
        }
        if ("editlogs".equals(key)) {
            parseEditLogs();
            expect(',');
            key = parseString();
        }
        if ("variables".equals(key)) {
            parseVariables();
            expect(',');
            key = parseString();
        }
        if ("plugins".equals(key)) {
            parsePlugins();
            expect(',');
            key = parseString();
        }
        if ("elements".equals(key)) {
            parseElements();
            expect('}');
            return;
        }
        // Any key that is out of order or unknown ends up here, because none of the later checks
        // can match it.
        throw new ParseException("'elements' section expected, found '" + key + "'");
    }

}
