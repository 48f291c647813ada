package tallaVan.templates;

/**
 * Anchor for the template resources installed on first start.
 */
public final class Templates
{
}
