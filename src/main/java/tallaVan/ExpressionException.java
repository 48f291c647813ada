package tallaVan;

/**
	An expression typed into a number field could not be read.
*/
public class ExpressionException extends Exception
{
	public ExpressionException(String message)
	{
		super(message);
	}
}
