package tallaVan;

/**
	Marks the primitive (non-group, non-text) shapes.
*/
public interface ShapeInterface
{
}
