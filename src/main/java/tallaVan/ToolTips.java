/*
 * Maps icon and option keys to tooltip texts through a fixed table that is copied once into a hash
 * map when the class is initialised; getToolTip is the only way to read it.
 */
package tallaVan;

import java.util.HashMap;

/**
	Tooltip texts of the tools, snaps, options and buttons, by their icon or option key.
*/
public final class ToolTips
{
	/**
	 * Each row is a pair of key and displayed text; the loader reads only the first two entries of
	 * a row. Text in parentheses, such as (Esc) or (S), is part of the shown tooltip. Option rows
	 * come in pairs named option_value, such as clockwise_true and clockwise_false, one row for
	 * each state, and the spline rows name a segment kind after the underscore. Keys are case
	 * sensitive, so snapEnd and snapend would be different keys.
	 */
	private static final String[][] TIPS =
	{
		// edit tools
		{ "select", "Select (Esc)" },
		{ "move", "Move the selection" },
		{ "rotate", "Rotate the selection" },
		{ "rescale", "Rescale the selection" },
		{ "pointmirror", "Mirror the selection through a point" },
		{ "linemirror", "Mirror the selection in a line" },
		{ "delete", "Delete shapes" },
		{ "copy_o", "Copy the selection, from a base point" },
		{ "paste_o", "Paste at a point" },
		{ "paste_l", "Paste copies along a line" },
		{ "paste_c", "Paste copies along an arc" },
		{ "paste_a", "Paste copies in an array" },
		{ "trim", "Trim a line, arc or circle at its intersections" },
		{ "split", "Split a shape at a point" },
		{ "polysplit", "Split a polyline at a vertex" },
		{ "polyplus", "Add a vertex to a polyline" },
		{ "polyminus", "Remove a vertex from a polyline" },
		{ "hatch", "Hatch the area bounded by the selection" },
		{ "group", "Group the selected shapes" },
		{ "ungroup", "Ungroup the selected groups" },
		{ "activategroup", "Edit the selected group" },
		{ "popgroup", "Exit the group being edited" },
		{ "popgroupone", "Exit the group being edited" },
		{ "popgroupall", "Exit all groups being edited" },
		{ "tolayer", "Move the selection to the current layer" },
		{ "origin", "Set the origin of the coordinate system" },
		// drawing tools
		{ "line", "Line" },
		{ "polyline1", "Polyline" },
		{ "spline1", "Spline" },
		{ "rect", "Rectangle" },
		{ "polygon", "Regular polygon: centre, first vertex, number of sides" },
		{ "circ1", "Circle" },
		{ "circ2", "Circle by its diameter" },
		{ "circ3", "Circle through three points" },
		{ "arc1cw", "Arc" },
		{ "arc3", "Arc through three points" },
		{ "ellipse1", "Ellipse" },
		{ "ellipsearc1", "Elliptic arc" },
		{ "fillet", "Round a corner (fillet)" },
		{ "chamfer", "Chamfer a corner" },
		{ "alpha", "Text" },
		// dimensions
		{ "length", "Length dimension" },
		{ "length2", "Length dimension of a line or an arc" },
		{ "length3", "Coordinate dimensions" },
		{ "angle", "Angle dimension" },
		{ "diameter1", "Diameter dimension of a circle or arc" },
		{ "diameter2", "Diameter dimension across lines" },
		{ "radius1", "Radius dimension of a circle or arc" },
		{ "radius2", "Radius dimension from a line" },
		// guides
		{ "horizontalguide", "Horizontal guide line" },
		{ "verticalguide", "Vertical guide line" },
		{ "freeguide", "Guide line through two points" },
		{ "circguide1", "Guide circle" },
		{ "circguide2", "Guide circle by its diameter" },
		{ "circguide3", "Guide circle through three points" },
		{ "refmark", "Reference mark" },
		{ "refmarkdiv2", "Reference mark halfway between two points" },
		{ "refmarkdivn", "Reference marks between two points" },
		{ "refmarkarcn", "Reference marks along an arc" },
		{ "refmarkcirclen", "Reference marks around a circle" },
		{ "refmarkrect", "Reference marks at the corners of a rectangle" },
		// snaps
		{ "pickShape", "Pick a shape" },
		{ "snapNot", "Free point, no snap (S)" },
		{ "snapEnd", "Snap to end points (V)" },
		{ "snapRef", "Snap to reference marks (W)" },
		{ "snapGrid", "Snap to the grid (G)" },
		{ "snapIntersection", "Snap to intersections (I)" },
		{ "snapVIntersection", "Snap to virtual intersections" },
		{ "snapCenter", "Snap to centres (C)" },
		{ "tangentTo", "Tangent to a circle or arc (T)" },
		{ "parallel", "Parallel to a line (U)" },
		{ "extendsTo", "Extend to a line (E)" },
		{ "orthogonalTo", "Orthogonal to a line (O)" },
		{ "snapdepth1", "Snap to shapes of the active group" },
		{ "snapdepth2", "Snap to shapes of the active group and its subgroups" },
		{ "snapdepth3", "Snap to shapes of all groups" },
		{ "snaplayer1", "Snap to shapes of all layers" },
		{ "snaplayer2", "Snap to shapes of the current layer only" },
		// tool options
		{ "clockwise_true", "Clockwise" },
		{ "clockwise_false", "Counter-clockwise" },
		{ "freeangle_true", "Free angle" },
		{ "freeangle_false", "Horizontal or vertical only" },
		{ "divide_true", "Spread the points between the two points" },
		{ "divide_false", "Repeat the distance between the two points" },
		{ "duplicate_true", "Keep the original (copy)" },
		{ "duplicate_false", "Move the original" },
		{ "layer_true", "Paste into the original layers" },
		{ "layer_false", "Paste into the current layer" },
		{ "unconstrained_true", "Stretch freely" },
		{ "unconstrained_false", "Constrained stretch" },
		{ "notuniscale_true", "Scale width and height separately" },
		{ "notuniscale_false", "Keep the proportions" },
		{ "morph_true", "Reshape the shapes" },
		{ "morph_false", "Move the shapes only" },
		{ "spline_SPLINE_SEGMENT", "Smooth spline segment" },
		{ "spline_QUADRATIC_SEGMENT", "Quadratic curve segment" },
		{ "spline_CUBIC_SEGMENT", "Cubic curve segment" },
		{ "spline_LINEAR_SEGMENT", "Straight segment" },
		// tools panel
		{ "align_left", "Align left edges" },
		{ "align_hcenter", "Align horizontal centres" },
		{ "align_right", "Align right edges" },
		{ "align_top", "Align top edges" },
		{ "align_vcenter", "Align vertical centres" },
		{ "align_bottom", "Align bottom edges" },
		{ "send_to_back", "Send to back" },
		{ "send_backward", "Send backward" },
		{ "send_forward", "Bring forward" },
		{ "send_to_front", "Bring to front" },
		{ "to_current_layer", "Move the selection to the current layer" },
		{ "explode", "Explode into lines" },
		{ "join", "Join lines into polylines" },
		// north toolbar, layers and text editor
		{ "selectlinestyle", "Line style" },
		{ "selectucs", "Coordinate system" },
		{ "selectgrid", "Grid" },
		{ "selectlayer", "Current layer" },
		{ "currentlauyer", "Current layer" },
		{ "layervisibility", "Visible" },
		{ "layerlock", "Locked" },
		{ "layersnap", "Snappable" },
		{ "layercolor", "Layer colour" },
		{ "layername", "Layer" },
		{ "texthorizontalanchoring", "Horizontal anchor" },
		{ "textverticalanchoring", "Vertical anchor" },
		{ "textfontsize", "Font" },
		{ "textsize", "Font size" },
		{ "textstylebold", "Bold" },
		{ "textstyleitalics", "Italic" },
		{ "multiline", "Several lines" },
		{ "leftjustify", "Justify left" },
		{ "rightjustify", "Justify right" },
	};

	/**
	 * Written only by the static block below, so after class initialisation it holds exactly the
	 * rows of the table.
	 */
	private static final HashMap<String, String> m_Tips = new HashMap<String, String>();

	/**
	 * Static initialisers run in the order they appear, so both the table and the map already
	 * exist when this block runs; declaring the map after this block would leave it null here.
	 */
	static
	{
		for (String[] tip : TIPS)
		{
			// If a key appeared in two rows, put would keep the later text, because it replaces
			// the earlier value for the same key.
			m_Tips.put(tip[0], tip[1]);
		}
	}

	// null for a key without a tooltip
	public static String getToolTip(String key)
	{
		// The lookup is exact and case sensitive: select gives "Select (Esc)" while Select gives
		// null.
		return m_Tips.get(key);
	}
}
