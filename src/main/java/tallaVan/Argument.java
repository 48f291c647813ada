/*
 * Argument pairs a kind code with a value and a tentative flag, plus a sequence number that
 * callers set and read through setArgNo and getArgNo. toString turns the kind into a name: codes 1
 * to 15 and 256, 512, 1024, 2048 each have a name, and any other code gives an empty string. A
 * tentative argument gets a trailing "*", so kind 2 with tentative set prints "RADIUS*".
 */
package tallaVan;

/**
	Class for a parameter, consisting of it's type (id) and value.
	This is used to store infos on a parameter.
*/
public class Argument
	implements 
		Ordered
{
	protected 	int kind;
	protected	boolean tentative;
	protected	int orderNo;
	protected	Object value;
	
	public String toString()
	{
		String s = "";
		switch( kind )
		{
			case 1:
				s = "POINT2D";
				break;
			case 2:
				s = "RADIUS";
				break;
			case 3:
				s = "DIAMETER";
				break;
			case 4:
				s = "LENGTH";
				break;
			case 5:
				s = "VERTICAL";
				break;
			case 6:
				s = "HORIZONTAL";
				break;
			case 7:
				s = "ANGLE";
				break;
			case 8:
				s = "DANGLE";
				break;
			case 9:
				s = "PARALLEL";
				break;
			case 10:
				s = "EXTENDSTO";
				break;
			case 11:
				s = "ORTHOGONALTO";
				break;
			case 12:
				s = "TANGENTTO";
				break;
			case 13:
				s = "SHAPE";
				break;
			case 14:
				s = "NUMBEROF";
				break;
			case 15:
				s = "PERCENTAGE";
				break;
			
			case 256:
				s = "OTHER";
				break;
			case 512:
				s = "LINE";
				break;
			case 1024:
				s = "ARC";
				break;
			case 2048:
				s = "CIRCLE";
				break;
				
				
			default:
		}

		if (tentative) s += "*"; 

		return s;
	}

	public final boolean isTentative() { return tentative; }
	public Argument(int kind, Object value, boolean tentative)
	{
		this.kind = kind;
		this.value = value;
		this.tentative = tentative;
	}

	/**
	 * Ordering uses only kind; orderNo and value play no part. x has to be an Argument because of
	 * the cast.
	 */
	public final boolean lessthan(Ordered x) 
	{ 
	if (kind < ((Argument)x).kind) return true; 
	return false;
	}

	public final int getKind() { return kind; }
	public final Object getValue() { return value; }
	public final int getArgNo() { return orderNo; }
	public final void setArgNo(int no) { orderNo = no; }
}
