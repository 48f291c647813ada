/*
 * Splits an expression string into tokens one at a time: numbers with optional fraction and
 * exponent, identifiers of letters and digits, and single-character operators. parse resets the
 * position and loads the first token. The is-methods and token() inspect the current token, while
 * the get-methods return its value and advance. Scanning keeps one character of lookahead in
 * m_NextChar, which becomes EOT past the end, so end of text shows up as an operator token.
 */
package tallaVan;

class Tokenizer
{
	/**
	 * The end-of-text character, returned by nextChar past the end of the text.
	 */
	char EOT = 4;
	char NUL = 0;
	
	String m_Text;
	/**
	 * Index of m_NextChar in m_Text; parse sets it to -1 so the first nextChar reads index 0.
	 */
	int m_Pos;
	
	StringBuffer m_Identifier;
	char m_NextChar;
	
	boolean m_IsNumber;
	boolean m_IsInteger;
	boolean m_IsFloat;
	boolean m_IsIdent;
	boolean m_IsOperator;
	
	long m_Integer;
	double m_Double;
	char m_Token;
	
	void parse(String text) throws ExpressionException
	{
		m_Text = text;
		m_Pos = -1;
		nextChar();
		nextToken();
	}
	
	boolean isInteger() throws ExpressionException
	{
		return m_IsInteger;
	}
	
	boolean isFloat() throws ExpressionException
	{
		return m_IsFloat;
	}

	boolean isOperator() throws ExpressionException
	{
		return m_IsOperator;
	}
	
	boolean isIdent() throws ExpressionException
	{
		return m_IsIdent;
	}
		
	double getFloat() throws ExpressionException
	{
		double v = m_Double;
		nextToken();
		return v;
	}

	long getInteger() throws ExpressionException
	{
		long v = m_Integer;
		nextToken();
		return m_Integer;
	}

	char getToken() throws ExpressionException
	{
		char v = m_Token;
		nextToken();
		return v;
	}

	char token()
	{
		return m_Token;
	}

	String getIdentifier() throws ExpressionException
	{
		String v = m_Identifier.toString();
		nextToken();
		return v;
	}
		
	void nextChar() 
	{
		m_Pos++;
		if (m_Pos < m_Text.length()) {
			m_NextChar = m_Text.charAt(m_Pos);
		}
		else {
			m_NextChar = EOT;
		}
	}

	boolean parseNumber() throws ExpressionException
	{
		// Only a digit starts a number, so ".5" is read as the operator '.' followed by the number
		// 5.
		if (Character.isDigit(m_NextChar) && m_NextChar != '.') {
			m_IsNumber = true;
			m_IsInteger = true;
			m_Integer = 0;
			if (Character.isDigit(m_NextChar)) {
				do {
					// Builds the value digit by digit, e.g. "42" gives 4 then 42; a value past
					// Long.MAX_VALUE wraps.
					m_Integer = (m_Integer * 10) + (m_NextChar - '0');
					nextChar();
				} while (Character.isDigit(m_NextChar));
			}
			if (m_NextChar == '.') {
				m_IsInteger = false;
				m_IsFloat = true;
				nextChar();
				// Fraction digits are weighted 0.1, 0.01 and so on, e.g. "3.25" gives 3 + 0.2 +
				// 0.05.
				double fraction = 1.0/10.0;
				m_Double = m_Integer;
				while (Character.isDigit(m_NextChar)) {
					m_Double += (m_NextChar - '0') * fraction;
					fraction = fraction / 10.0;
					nextChar();
				}
			}
			// Only lowercase 'e' starts an exponent and its sign is optional: "2e3" gives 2000.0
			// and "2e-3" gives 0.002.
			if (m_NextChar == 'e') {
				// an exponent makes the number a float
				if (m_IsInteger) {
					m_IsInteger = false;
					m_IsFloat = true;
					m_Double = m_Integer;
				}
				nextChar();
				int esng = 0;
				if (m_NextChar == '-') {
					esng = -1;
				}
				else {
					if (m_NextChar == '+') {
						esng = +1;
					}
				}
				if (esng == 0) {
					esng = +1;
				}
				else {
					nextChar();
				}
				if (!Character.isDigit(m_NextChar)) {
					throw new ExpressionException("Digit expected after 'e' in exponent");
				}
				int exp = 0;
				do {
					exp = exp * 10 + (m_NextChar - '0');
					nextChar();
				} while (Character.isDigit(m_NextChar));
				m_Double *= Math.pow(10,exp * esng);
			}
			return true;
		}
		else {
			return false;
		}
	}

	void nextToken() throws ExpressionException
	{
		m_Identifier = new StringBuffer();

		m_IsNumber = false;
		m_IsInteger = false;
		m_IsFloat = false;
		m_IsIdent = false;
		m_IsOperator = false;
		
	    if (!parseNumber()) {
	    	if (Character.isLetter(m_NextChar)) {
				m_IsIdent = true;
				do {
					m_Identifier.append(m_NextChar);
					nextChar();
				} while (m_NextChar != ' ' && (Character.isLetter(m_NextChar) || Character.isDigit(m_NextChar)));
				return;
	    	}
	    	else {
				// Any other character, including a space or EOT, becomes a one-character operator
				// token; spaces are not skipped.
				m_Token = m_NextChar;
				m_IsOperator = true;
	    		nextChar();
	    	}
	    }  
	}
}
