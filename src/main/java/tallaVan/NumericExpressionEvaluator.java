/*
 * Evaluates a typed formula to a double by recursive descent, one method per precedence level:
 * expression calls term, term calls unary, unary calls power, power calls factor, and factor calls
 * back into expression for parentheses and function arguments. All levels read the one shared
 * tokenizer, so evaluate must load it before the descent starts. Every operator test goes through
 * atOperator, which first skips blank tokens.
 */
package tallaVan;

import java.util.Map;

/**
	Evaluates what is typed into a number field: numbers, + - * / ^, parentheses,
	the constants pi and e, the functions sqrt, sin, cos, tan (degrees).
	Tokens come from Tokenizer.
*/
public class NumericExpressionEvaluator
{
	private Tokenizer m_Tokens = new Tokenizer();

	// context: named values; the callers give none
	public double evaluate(String text, Map<String, Double> context) throws ExpressionException
	{
		m_Tokens.parse(text.trim());
		double v = expression();
		// The whole text must be used up, so whatever expression stopped at must be the end: for
		// "2 3" it stops at the 3 and this throws.
		if (!atOperator(m_Tokens.EOT))
		{
			throw new ExpressionException("Unexpected text after the expression");
		}
		return v;
	}

	// the tokenizer returns blanks as operator tokens
	private void skipBlanks() throws ExpressionException
	{
		while (m_Tokens.isOperator() && Character.isWhitespace(m_Tokens.token()))
		{
			m_Tokens.getToken();
		}
	}

	/**
	 * Skipping blanks here lets every caller see the next real token, including factor's number
	 * and name tests, which run after its '(' check.
	 */
	private boolean atOperator(char c) throws ExpressionException
	{
		skipBlanks();
		return m_Tokens.isOperator() && m_Tokens.token() == c;
	}

	// expression := term { (+|-) term }
	private double expression() throws ExpressionException
	{
		double v = term();
		for (;;)
		{
			if (atOperator('+'))
			{
				m_Tokens.getToken();
				v += term();
			}
			else if (atOperator('-'))
			{
				m_Tokens.getToken();
				v -= term();
			}
			else
			{
				return v;
			}
		}
	}

	// term := unary { (*|/) unary }
	private double term() throws ExpressionException
	{
		double v = unary();
		for (;;)
		{
			if (atOperator('*'))
			{
				m_Tokens.getToken();
				v *= unary();
			}
			else if (atOperator('/'))
			{
				m_Tokens.getToken();
				double d = unary();
				if (d == 0.0)
				{
					throw new ExpressionException("Division by zero");
				}
				v /= d;
			}
			else
			{
				return v;
			}
		}
	}

	// unary := (+|-) unary | power
	private double unary() throws ExpressionException
	{
		if (atOperator('-'))
		{
			m_Tokens.getToken();
			return -unary();
		}
		if (atOperator('+'))
		{
			m_Tokens.getToken();
			return unary();
		}
		// A sign is taken before the power is parsed, so -2^2 gives -(2^2) = -4.
		return power();
	}

	// power := factor [ ^ unary ]
	private double power() throws ExpressionException
	{
		double v = factor();
		if (atOperator('^'))
		{
			m_Tokens.getToken();
			// The exponent is parsed by unary, which reaches power again, so ^ groups to the
			// right: 2^3^2 is 2^9 = 512, and 2^-1 gives 0.5.
			v = Math.pow(v, unary());
		}
		return v;
	}

	// factor := number | ( expression ) | name | function ( expression )
	private double factor() throws ExpressionException
	{
		if (atOperator('('))
		{
			m_Tokens.getToken();
			double v = expression();
			expect(')');
			return v;
		}
		if (m_Tokens.isInteger())
		{
			return m_Tokens.getInteger();
		}
		if (m_Tokens.isFloat())
		{
			return m_Tokens.getFloat();
		}
		if (m_Tokens.isIdent())
		{
			return name(m_Tokens.getIdentifier());
		}
		if (atOperator(m_Tokens.EOT))
		{
			throw new ExpressionException("Number expected");
		}
		throw new ExpressionException("Unexpected '" + m_Tokens.token() + "'");
	}

	private double name(String name) throws ExpressionException
	{
		// Names are compared in lower case, so PI and Sqrt are accepted too.
		String n = name.toLowerCase();
		if (n.equals("pi"))
		{
			return Math.PI;
		}
		if (n.equals("e"))
		{
			return Math.E;
		}
		if (!atOperator('('))
		{
			throw new ExpressionException("Unknown name '" + name + "'");
		}
		m_Tokens.getToken();
		// The argument is parsed before the function name is checked, so an unknown name fails
		// only after its parenthesised argument has been read.
		double a = expression();
		expect(')');
		if (n.equals("sqrt"))
		{
			if (a < 0.0)
			{
				throw new ExpressionException("Square root of a negative number");
			}
			return Math.sqrt(a);
		}
		if (n.equals("sin"))
		{
			// Arguments are degrees: sin(30) gives about 0.5.
			return Math.sin(Math.toRadians(a));
		}
		if (n.equals("cos"))
		{
			return Math.cos(Math.toRadians(a));
		}
		if (n.equals("tan"))
		{
			return Math.tan(Math.toRadians(a));
		}
		throw new ExpressionException("Unknown function '" + name + "'");
	}

	private void expect(char c) throws ExpressionException
	{
		if (!atOperator(c))
		{
			throw new ExpressionException("'" + c + "' expected");
		}
		m_Tokens.getToken();
	}
}
