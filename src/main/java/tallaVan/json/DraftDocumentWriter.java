/*
 * Serialises a DraftDocument to JSON in a fixed section order: grids, coordinate systems, text
 * styles, line styles, fill styles, layers, background images, edit logs, the other variables,
 * plugin variables, then the element tree. write first fills tables that map each layer, line
 * style, fill pattern and text style to a position, partly by walking the shapes' updateLUTs.
 * Shapes then write only an index through the value overloads. Each variable is written into a
 * side writer that shares those tables, so one that fails is dropped instead of leaving a partial
 * object in the main output.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Point2d;
import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.TextStyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes JSON-based drawing files in the order DraftDocumentReader reads them.
 * Layers, line styles, fill patterns and text styles are written once in their
 * sections and referenced by their index there.
 */
public class DraftDocumentWriter extends JSONWriter {

    // scratch state of TextPrimitive while it writes its fragments
    public TextStyle m_TextStyle;
    public String m_Text;

    /**
     * Identity maps give distinct but equal layers, line styles and patterns separate indexes.
     * Text styles use a HashMap, so equal text styles share one index.
     */
    private IdentityHashMap<Layer, Integer> m_Layers = new IdentityHashMap<>();
    private IdentityHashMap<LineStyle, Integer> m_LineStyleIndex = new IdentityHashMap<>();
    /**
     * List position equals the index, in order of first put.
     */
    private ArrayList<LineStyle> m_LineStyles = new ArrayList<>();
    private IdentityHashMap<FillPattern, Integer> m_FillPatternIndex = new IdentityHashMap<>();
    private ArrayList<FillPattern> m_FillPatterns = new ArrayList<>();
    private HashMap<TextStyle, Integer> m_TextStyleIndex = new HashMap<>();
    private ArrayList<TextStyle> m_TextStyles = new ArrayList<>();

    public DraftDocumentWriter(OutputStream out) {
        super(out);
    }

    // a writer into a side buffer that shares the tables of parent
    private DraftDocumentWriter(OutputStream out, DraftDocumentWriter parent) {
        // The tables are shared by reference, so entries added through the side writer land in the
        // parent's tables.
        super(out);
        m_Layers = parent.m_Layers;
        m_LineStyleIndex = parent.m_LineStyleIndex;
        m_LineStyles = parent.m_LineStyles;
        m_FillPatternIndex = parent.m_FillPatternIndex;
        m_FillPatterns = parent.m_FillPatterns;
        m_TextStyleIndex = parent.m_TextStyleIndex;
        m_TextStyles = parent.m_TextStyles;
    }

    /**
     * Narrowing the return type lets chained calls such as key("x").value(layer) resolve to this
     * class's value overloads.
     */
    @Override
    public DraftDocumentWriter key(String x) throws IOException {
        super.key(x);
        return this;
    }

    public void put(LineStyle lineStyle) {
        // null and already-entered styles are ignored. Putting styles A, B, then A again gives A
        // index 0 and B index 1.
        if (lineStyle != null && !m_LineStyleIndex.containsKey(lineStyle)) {
            m_LineStyleIndex.put(lineStyle, m_LineStyles.size());
            m_LineStyles.add(lineStyle);
        }
    }

    public void put(FillPattern pattern) {
        if (pattern != null && !m_FillPatternIndex.containsKey(pattern)) {
            m_FillPatternIndex.put(pattern, m_FillPatterns.size());
            m_FillPatterns.add(pattern);
        }
    }

    public void put(TextStyle textStyle) {
        if (textStyle != null && !m_TextStyleIndex.containsKey(textStyle)) {
            m_TextStyleIndex.put(textStyle, m_TextStyles.size());
            m_TextStyles.add(textStyle);
        }
    }

    private void ref(Map<?, Integer> table, Object x, String what) throws IOException {
        Integer index = table.get(x);
        // A reference missing from the table throws IOException; inside writeVariable this drops
        // that variable.
        if (index == null)
            throw new IOException("cannot write a reference to " + what + " '" + x + "' that is not in the drawing");
        value(index.intValue());
    }

    public void value(Layer layer) throws IOException {
        ref(m_Layers, layer, "layer");
    }

    public void value(LineStyle lineStyle) throws IOException {
        ref(m_LineStyleIndex, lineStyle, "line style");
    }

    public void value(FillPattern pattern) throws IOException {
        ref(m_FillPatternIndex, pattern, "fill pattern");
    }

    public void value(TextStyle textStyle) throws IOException {
        ref(m_TextStyleIndex, textStyle, "text style");
    }

    /** A point is [ x , y ]. */
    public void value(Point2d p) throws IOException {
        array();
        value(p.x);
        value(p.y);
        endArray();
    }

    public void value(Point2d[] points) throws IOException {
        array();
        for (Point2d p : points)
            value(p);
        endArray();
    }

    private void writeList(String key, Object list) throws IOException {
        key(key);
        array();
        // Each list item is cast to JSONSerializable and writes itself.
        for (Object x : (List<?>) list)
            ((JSONSerializable) x).write(this);
        endArray();
    }

    public void writeLineStyles() throws IOException {
        writeList("linestyles", m_LineStyles);
    }

    public void writeFillStyles() throws IOException {
        writeList("fillstyles", m_FillPatterns);
    }

    private void variableValue(Object x) throws IOException {
        // Scalars are written directly and lists recursively. A JSONSerializable is wrapped as
        // type "jsonobject", and anything else becomes Java-serialised bytes of type "object".
        if (x == null || x instanceof String || x instanceof Number || x instanceof Boolean)
            value(x);
        else if (x instanceof List) {
            array();
            for (Object item : (List<?>) x)
                variableValue(item);
            endArray();
        } else if (x instanceof JSONSerializable) {
            object();
            key("type").value("jsonobject");
            key("vid").value(1.0);
            key("value");
            ((JSONSerializable) x).write(this);
            endObject();
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A value that is not Serializable makes ObjectOutputStream throw
            // NotSerializableException, an IOException that writeVariable catches.
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(x);
            oos.close();
            object();
            key("type").value("object");
            key("vid").value(1.0);
            key("value").value(bytes.toByteArray());
            endObject();
        }
    }

    // a value that cannot be written (not serializable, dangling reference) leaves the variable out
    private void writeVariable(String name, Object x) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The variable is written to a buffer and copied into the main stream only if the whole
        // object completed.
        DraftDocumentWriter w = new DraftDocumentWriter(buffer, this);
        try {
            w.object();
            w.key("name").value(name);
            w.key("value");
            w.variableValue(x);
            w.endObject();
            w.flush();
        } catch (IOException e) {
            // A failure is reported on standard output and the variable is left out.
            System.out.println("variable '" + name + "' not saved: " + e);
            return;
        }
        // The buffer is decoded as US-ASCII and added as a literal.
        outLiteral(buffer.toString("US-ASCII"));
    }

    public void write(DraftDocument document) throws IOException {
        ShapeSpace space = document.m_ShapeSpace;
        // Layers are indexed in the space's order, directly and not through put.
        for (Layer layer : space.getLayers())
            m_Layers.put(layer, m_Layers.size());
        // The space's line styles are entered first, so they keep its order, including unused
        // ones; styles found only in shapes follow.
        for (LineStyle lineStyle : space.getLineStyles())
            put(lineStyle);
        // Walking the shapes enters the patterns and styles they use before any section is
        // written; the text style section comes before the elements.
        space.m_RootGroup.updateLUTs(this);

        // variables that have a section of their own
        Variable grids = document.getGridsVariable();
        Variable coordinateSystems = document.getCoordinateSystemsVariable();
        Variable backgroundImages = document.m_BackgroundImagesDialog.backGroundImages;
        Variable editLogs = document.m_StatisticsDialog.m_EditLogs;
        // TreeMap sorts the variables by name, so they are always written in the same order.
        TreeMap<String, Variable> variables = new TreeMap<>(document.getVariables());
        // Fill patterns held as variable values are entered so they appear in the fill styles
        // section and their references resolve.
        for (Variable v : variables.values())
            if (v.getValue() instanceof FillPattern)
                ((FillPattern) v.getValue()).updateLUTs(this);

        object();
        writeList("grids", grids.getValue());
        writeList("coordinatesystems", coordinateSystems.getValue());
        // Text styles gathered by the walk above are written before the line styles.
        writeList("textstyles", m_TextStyles);
        writeLineStyles();
        writeFillStyles();
        writeList("layers", space.getLayers());
        writeList("backgroundimages", backgroundImages.getValue());
        writeList("editlogs", editLogs.getValue());

        key("variables");
        array();
        for (Map.Entry<String, Variable> e : variables.entrySet()) {
            Variable v = e.getValue();
            // The four variables that have their own sections are skipped, compared by identity.
            if (v != grids && v != coordinateSystems && v != backgroundImages && v != editLogs)
                writeVariable(e.getKey(), v.getValue());
        }
        endArray();

        // When there are no plugins the key is omitted entirely.
        if (document.getPlugins() != null) {
            key("plugins");
            array();
            for (Plugin plugin : document.getPlugins()) {
                // Each plugin's variables are grouped under its class's canonical name.
                key(plugin.getClass().getCanonicalName());
                array();
                for (String name : plugin.getVariableNames())
                    writeVariable(name, plugin.getVariable(name).getValue());
                endArray();
            }
            endArray();
        }

        key("elements");
        // Elements come last, after every table is complete.
        space.m_RootGroup.write(this);
        endObject();
        flush();
    }
}
