package tallaVan.e2;

/**
	How DraftShape.transform applies a transform; null transforms the whole shape.
*/
public enum TransformMode
{
	// only the position moves: sizes (radius, text size) stay as they are
	POSITION_ONLY
}
