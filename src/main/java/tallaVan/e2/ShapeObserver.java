package tallaVan.e2;

/**
	Is told when a shape it watches has changed.
*/
public interface ShapeObserver
{
	void shapeChanged(DraftShape shape);
}
