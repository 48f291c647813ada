/*
 * Exposes one property of a draft shape as an editable variable, reading and writing it through an
 * Accessor and converting between stored world values and what the user sees. Reads map points,
 * lengths and angles into the document's user coordinate system, preferred unit and degrees, and
 * writes reverse that. A write then notifies the shape, marks the document dirty and triggers
 * regeneration. Each instance registers as an observer of its shape, so a shape change fires a
 * change event and listeners re-read the value.
 */
package tallaVan.e2;

import com.tallavan.uikit.SimpleVariable;

import jApp.Point2d;
import jApp.Unit;

import tallaVan.DraftDocument;

public class ShapeProperty extends com.tallavan.uikit.SimpleVariable implements ShapeObserver
	{
	/**
	 * Picks the conversion in getValue and setValue; XY, N and B get none, so the accessor's value
	 * passes through unchanged.
	 */
	static public enum PropertyType
		{
		XY, X, Y, dX, dY, L, A, dA, N, B // B is a boolean property, the others numeric
		};

	static public interface Accessor
		{
		public void setValue(Object v);
		public Object getValue();
		}

	
	
	private DraftDocument m_Document;
	private DraftShape m_Shape;
	private String m_Name;
	private Accessor m_Accessor;
	private PropertyType m_Type;

	public ShapeProperty(DraftDocument document, DraftShape shape, String name, PropertyType type, Accessor accessor)
		{
		// The initial value only fixes the kind of variable, Boolean true for B and Double zero
		// otherwise, because getValue always reads through the accessor.
		super(type == PropertyType.B ? (Object) true : new Double(0));
		shape.getSpace().addShapeObserver(shape, this);
		m_Document = document;
		m_Shape = shape;
		m_Name = name;
		m_Accessor = accessor;
		m_Type = type;
		}

	
	@Override
	public void shapeChanged(DraftShape shape)
		{
		fireChangeEvent();
		}

	@Override
	public Object getValue()
		{
		Object v = m_Accessor.getValue();
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();

		switch (m_Type)
			{
			case X:
				return unit.convertTo(ucs.toUCS((Point2d) v).x);
			case Y:
				return unit.convertTo(ucs.toUCS((Point2d) v).y);
			case dX:
				// dX and dY subtract the transformed origin, so the user system's offset cancels
				// and only its other effects on the vector remain.
				return unit.convertTo(ucs.toUCS((Point2d) v).substract(ucs.toUCS(new Point2d())).x);
			case dY:
				return unit.convertTo(ucs.toUCS((Point2d) v).substract(ucs.toUCS(new Point2d())).y);
				
			case L:
				return unit.convertTo(ucs.toWCSScale(((Number) v).doubleValue()));
			// Angles are held in radians in world terms and shown in degrees after the coordinate
			// system's angle conversion.
			case A:
				return Math.toDegrees(ucs.toUCSa(((Number) v).doubleValue()));
			case dA:
				return Math.toDegrees(ucs.toUCSdA(((Number) v).doubleValue()));
				}

		return v;
		}

	@Override
	public void setValue(Object v)
		{
		Object old = m_Accessor.getValue();
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();

		switch (m_Type)
			{
			case X:
				// Only x is replaced: the old point is taken into user coordinates to keep its y,
				// and the combined point is mapped back to world coordinates.
				v = ucs.toWCS(new Point2d(unit.convertFrom(((Number) v).doubleValue()), ucs.toUCS((Point2d) old).y));
				break;
			case Y:
				v = ucs.toWCS(new Point2d(ucs.toUCS((Point2d) old).x, unit.convertFrom(((Number) v).doubleValue())));
				break;

			case dX:
				{
				Point2d p = ucs.toUCS((Point2d) old).substract(ucs.toUCS(new Point2d()));
				p.x = unit.convertFrom(((Number) v).doubleValue());
				v = ucs.toWCS(p.add(ucs.toUCS(new Point2d())));
				}
				break;
			case dY:
				{
				Point2d p = ucs.toUCS((Point2d) old).substract(ucs.toUCS(new Point2d()));
				p.y = unit.convertFrom(((Number) v).doubleValue());
				v = ucs.toWCS(p.add(ucs.toUCS(new Point2d())));
				}
				break;

			case L:
				v = ucs.toUCSScale(unit.convertFrom(((Number) v).doubleValue()));
				break;
			case A:
				v = ucs.toWCSa(Math.toRadians(((Number) v).doubleValue()));
				break;
			case dA:
				v = ucs.toWCSdA(Math.toRadians(((Number) v).doubleValue()));
				break;
				}

		// The value is stored before shapeChanged, so observers notified there, this property
		// included, read the new value; the dirty label is "Set ", the shape name, a space and the
		// property name.
		m_Accessor.setValue(v);
		m_Shape.shapeChanged();
		m_Document.markDirty("Set " + m_Shape.getName() + " " + m_Name);
		m_Document.causeRegen();
		}

	class Point2dXAcccessor
		{
		public void setValue(Point2d v)
			{
			}

		public Point2d getValue()
			{
			return null;
			}
		}
	}
