package tallaVan;

/**
	Values that can be sorted by SetList.
*/
public interface Ordered
{
	boolean lessthan(Ordered x);
}
