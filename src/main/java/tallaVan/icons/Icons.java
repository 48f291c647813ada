package tallaVan.icons;

/**
 * Anchor class: the program's images are resources beside this class.
 */
public final class Icons
{
	public static final Class<Icons> clss = Icons.class;
}
