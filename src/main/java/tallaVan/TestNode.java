/*
 * Wraps a string as an Ordered value compared lexicographically; lessthan casts its argument to
 * TestNode.
 */
package tallaVan;

class TestNode implements Ordered
{
	private String value;
	public TestNode(String _value)
	{
		value = _value;
	}
	
	public boolean lessthan(Ordered v)
	{
		if(value.compareTo(((TestNode)v).value) < 0)
			return true;

		return false;
	}
	
	public String toString()
	{
		return value;
	}
}
