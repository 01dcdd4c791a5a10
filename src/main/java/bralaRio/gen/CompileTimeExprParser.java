/*
 * Evaluates a preprocessor conditional expression as a 64-bit integer and reports whether the
 * result is nonzero. evaluateExpression starts a recursive descent in which each rule method calls
 * the next tighter one: the conditional operator, then the logical, bitwise, equality, relational,
 * shift, additive, multiplicative and unary levels, down to parenthesized groups and numeric
 * constants. Each binary-operator level loops, combining long values left to right as its operands
 * return. Numeric tokens are turned into values by the hex, octal and decimal helpers. A
 * recognition error is reported once at the rule where it occurs, the remaining input through EOF
 * is consumed, and the error is rethrown wrapped in CompileTimeParsingException, which every
 * enclosing rule passes through untouched.
 */
package bralaRio.gen;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import tracer.Tracer;

/**
 * Every decision tests only LA(1), and the token type constants come from the implemented
 * interface.
 */
public class CompileTimeExprParser extends LLkParser       implements CompileTimeExprTokenTypes
 {

	/**
	 * Marks an error that has already been reported and recovered from. Copying the message, file,
	 * line and column keeps the original position for callers, and the rule methods rethrow this
	 * type unchanged instead of reporting it again.
	 */
	public class CompileTimeParsingException extends RecognitionException {
		public CompileTimeParsingException(RecognitionException ex) {
			super(ex.getMessage(), ex.getFilename(), ex.getLine(), ex.getColumn());
		}
	}
	
	/**
	 * Any nonzero value counts as true, as in C: "2 & 1" gives 0 and so false, while "0x10" gives
	 * 16 and so true. Parse errors surface as exceptions, not as false.
	 */
	public boolean evaluateExpression() throws RecognitionException, TokenStreamException {
		long arithExprValue = 0;	
		arithExprValue = preprocessor_conditional_expression();
		Tracer.trace("expression value is:" + arithExprValue);
		return arithExprValue != 0;
	}
	
	/**
	 * Strips one leading minus sign, picks the base from the prefix and negates at the end. For
	 * example, "0x1F" goes to the hex parser for 31 and "017" to the octal parser for 15, while a
	 * lone "0" fails the length test and is read as decimal 0.
	 */
	private long parseCompileTimeNumberConstant(Token constantToken) throws RecognitionException{
		long result = 0;
		boolean negative = false;
		//TODO support floating point
		int index = 0;
		String constant = constantToken.getText();
		if(constant.startsWith("-")){
			negative = true;
			index++;
		}
		if(constant.startsWith("0x", index) || constant.startsWith("0X", index)){
			index += 2;
			result = parseHexConstant(constantToken, constant, index);
		} else if(  constant.startsWith("0", index)  && constant.length() > index+1 ){
			index++;
			result = parseOctalConstant(constantToken, constant, index);
		}  else {
			result = parseDecimalConstant(constantToken, constant, index);
		}
		return negative? -result: result;
	}
	
	/**
	 * parses the string constant into a hex number doing input validation and value calculation.
	 * supported input: (0x|0X)[0-9A-Fa-f]+([uUlL]*)?
	 * Input validation fail results in throwing an Exception
	 *  
	 * @throws RecognitionException 
	 */
	private long parseHexConstant(Token constantToken, String constant, int startIndex) throws RecognitionException {
		// Digits accumulate as result*16+digit, and suffix letters are skipped wherever they
		// appear after the prefix, so "0xFFu" gives 255. An empty digit part such as "0x" yields
		// 0, and values past 64 bits wrap silently under long arithmetic.
		int max = constant.length();
		long result = 0;

		for (int i = startIndex; i < max; i++) {
			char ch = constant.charAt(i);

			if (ch == 'u' || ch == 'U' || ch == 'l' || ch == 'L') {
				// ignore these symbols
				continue;
			}
			int digit = Character.digit(ch, 16);
			if (digit < 0) {
				// decode failure
				throw new RecognitionException(
						"incorrect hexadecimal number format: "+ constant, 
						constantToken.getFilename(), constantToken.getLine(), constantToken.getColumn());
			}
			result = result*16 + digit;
		}

		return result;
	}
	
	/**
	 * parses the string constant into an octal number doing input validation and value calculation.
	 * supported input: 0[0-7]+ with [uUlL] symbols ignored;
	 * a constant continuing with '.' is parsed as a decimal constant.
	 * 
	 * Input validation fail results in throwing an Exception.
	 */
	private long parseOctalConstant(Token constantToken, String constant, int startIndex) throws RecognitionException {
		// might be a continuion of a floating point constant
		if (constant.charAt(startIndex) == '.') {
			// For example, "0.5" reaches here with the index on '.', and the decimal parser
			// truncates it to 0.
			return parseDecimalConstant(constantToken, constant, startIndex);
		}
		
		long result = 0;
		int max = constant.length();
		for (int i = startIndex; i < max; i++) {
			char ch = constant.charAt(i);
			if (ch == 'u' || ch == 'U' || ch == 'l' || ch == 'L') {
				// ignore these symbols
				continue;
			}
			// Character.digit with radix 8 returns -1 for '8' and '9', so "019" throws rather than
			// being read as decimal.
			int digit = Character.digit(ch,8);
			if (digit < 0) {
				// decode failure
				throw new RecognitionException("incorrect octal number format: "+ constant, 
						constantToken.getFilename(), constantToken.getLine(), constantToken.getColumn());

			}
			result = result*8 + digit;
		}
		return result;
	}
	
	/**
	 * parses the string constant into a decimal number doing input validation and value calculation.
	 * supported input: decimal digits with an optional fractional part and an optional
	 * exponent, ended by an optional [uUlL] suffix. Fractional values are truncated.
	 * 
	 * Input validation fail results in throwing an Exception.
	 */
	private long parseDecimalConstant(Token constantToken, String constant, int startIndex) throws RecognitionException {
		// Digits before and after the point all go into result, fpSize counts the fraction digits,
		// and ipResult keeps the integer part seen at the point. Without an exponent the fraction
		// is dropped: "2.5" leaves result 25 and fpSize 1, and returns ipResult 2.
		long result = 0;
		long ipResult = 0;
		long expValue = 0;
		int fpSize = 0;
		
		boolean hasfp = false;
		boolean negative = false;
		int i = startIndex;
		int max = constant.length();
		int fpIndex = max -1;

		while (i < max) {
			char ch = constant.charAt(i);
			// A sign character sets or clears the sign wherever it appears. This is what lets the
			// recursive exponent call read the "-1" in "1.5e-1" as a negative exponent.
			if(ch == '+') {
				// postive number
				negative = false;
				i++;
				continue;
			}
			if(ch == '-') {
				// negative number
				negative = true;
				i++;
				continue;
			}
			// A suffix ends the scan and anything after it is ignored, so "10UL" gives 10.
			if (ch == 'u' || ch == 'U' || ch == 'l' || ch == 'L') {
				break;
			}
			
			if(ch == '.') {
				// floating point constant
				ipResult = result;
				i++;
				hasfp = true;
				continue;
			}

			if(ch == 'E' || ch == 'e') {
				// exponential suffix
				i++;
				// The recursive call reads the exponent from the rest of the string to its end, so
				// the loop stops here.
				expValue = parseDecimalConstant(constantToken, constant, i);
				break;
			}
			
			int digit = Character.digit(ch,10);
			if (digit < 0) {
				// decode failure
				throw new RecognitionException("incorrect decimal number format: "+ constant, 
						constantToken.getFilename(), constantToken.getLine(), constantToken.getColumn());

			}
			result = result*10 + digit;
			i++;
			if(hasfp) {
				fpSize++;
			}

		}
		long finalResult = 0;

		//TODO: Floating point constant not rounded, floating point operations not supoorted
		if(expValue != 0) {
			// exp suffix
			// finally calc mantisse*10^exp suffix
			long mantisseFactor = expValue - fpSize; //<-signed
			// The mantissa holds the fraction digits as integer digits, so the exponent is reduced
			// by fpSize. "1.5e1" has result 15 and mantisseFactor 0, giving 15; "1.5e-1" has
			// mantisseFactor -2, so 15/100 truncates to 0.
			if(mantisseFactor < 0) {
				long factor = (long)Math.pow(10, -mantisseFactor);
				finalResult = result / factor;
			} else {
				long factor = (long)Math.pow(10, mantisseFactor);
				finalResult = result * factor;
			}
		} else {
			// An exponent of exactly zero also lands here, so "1.5e0" returns the integer part 1
			// and "12e0" returns 12.
			if(fpSize != 0) {
				//use integer part result
				finalResult = ipResult;
			} else {
				finalResult = result;
			}
		}
		
		return negative? -finalResult: finalResult;
	}
	
/**
 * k sets the lookahead depth passed to the base parser, and tokenNames is filled so that error
 * messages can print token names.
 */
protected CompileTimeExprParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * Uses one token of lookahead, which is all any rule here inspects.
 */
public CompileTimeExprParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected CompileTimeExprParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public CompileTimeExprParser(TokenStream lexer) {
  this(lexer,1);
}

/**
 * Shares input state with another parser, again with one token of lookahead.
 */
public CompileTimeExprParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Entry rule: evaluates the whole expression, then requires end of input. constant_expression
	 * returns only with EOF or RPAREN next, so a stray closing parenthesis as in "1)" fails the
	 * EOF match. That exception is not caught here and propagates without being reported or
	 * wrapped.
	 */
	public final long  preprocessor_conditional_expression() throws RecognitionException, TokenStreamException {
		long arithExprValue;
		
		long tmp = 0;
		
		try {      // for error handling
			tmp=constant_expression();
			arithExprValue=tmp;
			match(Token.EOF_TYPE);
			return arithExprValue;
		}
		catch ( CompileTimeParsingException ex ) {
			// Reached from inner nodes and reported previously; just rethrow
			throw ex;
		}
	}
	
	/**
	 * Conditional-operator level. Both branches are evaluated before the condition picks one, so
	 * "1 ? 2 : 1/0" still traces division by zero. Each branch is parsed at the logical-or level,
	 * so a conditional nested in a branch needs parentheses.
	 */
	public final long  constant_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		long op1 = 0;
		long op2 = 0;
		
		try {      // for error handling
			e=logical_or_expression();
			{
				// EOF and RPAREN are the only tokens allowed to follow, and RPAREN lets a
				// parenthesized sub-expression from primary_expression end here. Anything else,
				// such as the second constant in "1 2", raises NoViableAltException.
				switch ( LA(1)) {
				case Token.EOF_TYPE:
				case RPAREN:
				{
					break;
				}
				case QUESTIONMARK:
				{
					match(QUESTIONMARK);
					op1=logical_or_expression();
					match(COLON);
					op2=logical_or_expression();
					// The condition is tested as nonzero, so "0 ? 4 : 5" gives 5.
					e = e!=0 ? op1 : op2;
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			// Recovery reports the error once, skips to EOF and then consumes EOF itself, so no
			// tokens remain. It wraps the error so that enclosing rules only rethrow it. Every
			// rule below uses the same block.
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Logical OR without short-circuit: once || is seen, the right operand is always parsed and
	 * evaluated.
	 */
	public final long  logical_or_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		long operand = 0;
		
		try {      // for error handling
			e=logical_and_expression();
			{
				_loop31:
				do {
					if ((LA(1)==OR)) {
						match(OR);
						operand=logical_and_expression();
						{
							boolean bop1 = e!= 0;
							boolean bop2 = operand!=0;
							// Collapses to 1 or 0 instead of keeping an operand's value, so "5 ||
							// 0" gives 1.
							e = bop1 || bop2 ?1:0;
						}
					}
					else {
						break _loop31;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Logical AND also evaluates both sides, so "0 && 1/0" yields 0 yet still traces the
	 * division-by-zero error. Once an && is applied, the result is 0 or 1.
	 */
	public final long  logical_and_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		
		long operand = 0;
		
		try {      // for error handling
			e=inclusive_or_expression();
			{
				_loop33:
				do {
					if ((LA(1)==AND)) {
						match(AND);
						operand=inclusive_or_expression();
						{
							boolean bop1 = e!= 0;
							boolean bop2 = operand!=0;
							e = bop1 && bop2 ?1:0;
						}
					}
					else {
						break _loop33;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Bitwise OR over the full 64-bit values, left to right: "1 | 2 | 4" gives 7.
	 */
	public final long  inclusive_or_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		
		long operand = 0;
		
		try {      // for error handling
			e=exclusive_or_expression();
			{
				_loop41:
				do {
					if ((LA(1)==BITWISEOR)) {
						match(BITWISEOR);
						operand=exclusive_or_expression();
						e|=operand;
					}
					else {
						break _loop41;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Bitwise XOR, binding tighter than | and looser than &: "6 ^ 3" gives 5.
	 */
	public final long  exclusive_or_expression() throws RecognitionException, TokenStreamException {
		long e ;
		
		
		long operand = 0;
		
		try {      // for error handling
			e=and_expression();
			{
				_loop39:
				do {
					if ((LA(1)==BITWISEXOR)) {
						match(BITWISEXOR);
						operand=and_expression();
						e^=operand;
					}
					else {
						break _loop39;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Bitwise AND of the equality results: "12 & 10" gives 8.
	 */
	public final long  and_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		
		long operand = 0;
		
		try {      // for error handling
			e=equality_expression();
			{
				_loop37:
				do {
					if ((LA(1)==AMPERSAND)) {
						match(AMPERSAND);
						operand=equality_expression();
						e&=operand;
					}
					else {
						break _loop37;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Comparisons chain left to right, each replacing e with 0 or 1. So "1 == 1 == 1" is (1 == 1)
	 * == 1, which is 1, while "2 == 2 == 2" is 1 == 2, which is 0. j records the matched operator
	 * for use after the right operand is parsed.
	 */
	public final long  equality_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		int j = 0;
		long operand = 0;
		
		try {      // for error handling
			e=relational_expression();
			{
				_loop35:
				do {
					if ((LA(1)==EQUAL||LA(1)==NOTEQUAL)) {
						{
							switch ( LA(1)) {
							case EQUAL:
							{
								match(EQUAL);
								j = EQUAL;
								break;
							}
							case NOTEQUAL:
							{
								match(NOTEQUAL);
								j = NOTEQUAL;
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						operand=relational_expression();
						{ if (j == EQUAL) {e = e == operand?1:0; } else if (j == NOTEQUAL) {e = e != operand?1:0; }}
					}
					else {
						break _loop35;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Relational comparisons also chain on the 0/1 result, so "3 > 2 > 1" becomes 1 > 1, which is
	 * 0. Comparisons are signed, so "-1 < 0" is 1.
	 */
	public final long  relational_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		int j = 0;
		long operand = 0;
		
		try {      // for error handling
			e=shift_expression();
			{
				_loop43:
				do {
					// _tokenSet_0 decides whether to enter the loop, and the switch below then
					// requires one of the four relational tokens or throws.
					if ((_tokenSet_0.member(LA(1)))) {
						{
							switch ( LA(1)) {
							case LESSTHAN:
							{
								match(LESSTHAN);
								j = LESSTHAN;
								break;
							}
							case GREATERTHAN:
							{
								match(GREATERTHAN);
								j = GREATERTHAN;
								break;
							}
							case LESSTHANOREQUALTO:
							{
								match(LESSTHANOREQUALTO);
								j = LESSTHANOREQUALTO;
								break;
							}
							case GREATERTHANOREQUALTO:
							{
								match(GREATERTHANOREQUALTO);
								j = GREATERTHANOREQUALTO;
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						operand=shift_expression();
						{
							switch ( j) {
							case LESSTHAN:
							{
								e= e < operand?1:0;
								break;
							}
							case GREATERTHAN:
							{
								e= e > operand?1:0;
								break;
							}
							case LESSTHANOREQUALTO:
							{
								e = e <= operand?1:0;
								break;
							}
							case GREATERTHANOREQUALTO:
							{
								e = e >= operand?1:0;
								break;
							}
							default:
							{
							}
							}
						}
					}
					else {
						break _loop43;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * The count is a long, and Java uses only its low six bits, so "1 << 64" gives 1. >> keeps the
	 * sign, so "-8 >> 1" gives -4.
	 */
	public final long  shift_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		int j = SHIFTLEFT;
		long operand = 0;
		
		try {      // for error handling
			e=additive_expression();
			{
				_loop48:
				do {
					if ((LA(1)==SHIFTRIGHT||LA(1)==SHIFTLEFT)) {
						{
							switch ( LA(1)) {
							case SHIFTRIGHT:
							{
								match(SHIFTRIGHT);
								j = SHIFTRIGHT;
								break;
							}
							case SHIFTLEFT:
							{
								match(SHIFTLEFT);
								j = SHIFTLEFT;
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						operand=additive_expression();
						{ if (j == SHIFTLEFT) e <<= operand; else if (j == SHIFTRIGHT) e >>= operand; }
					}
					else {
						break _loop48;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Left-associative with silent 64-bit wraparound: "10 - 3 - 2" is (10 - 3) - 2 = 5.
	 */
	public final long  additive_expression() throws RecognitionException, TokenStreamException {
		long e ;
		
		int j = PLUS;
		long operand = 0;
		
		try {      // for error handling
			e=multiplicative_expression();
			{
				_loop46:
				do {
					if ((LA(1)==PLUS) || LA(1)==MINUS) {
						{
							switch ( LA(1)) {
							case PLUS:
							{
								match(PLUS);
								j = PLUS;
								break;
							}
							case MINUS:
							{
								match(MINUS);
								j = MINUS;
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						operand=multiplicative_expression();
						{ if (j == PLUS) e += operand; else if (j == MINUS) e -= operand; }
					}
					else {
						break _loop46;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Follows Java long rules: quotients truncate toward zero and a remainder takes the left
	 * operand's sign, so "-7 / 2" is -3 and "-7 % 2" is -1.
	 */
	public final long  multiplicative_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		int j = STAR;
		long operand = 0;
		
		try {      // for error handling
			e=unary_expression();
			{
				_loop51:
				do {
					// _tokenSet_1 decides whether to enter the loop, and the switch then requires
					// *, % or / or throws.
					if ((_tokenSet_1.member(LA(1)))) {
						{
							switch ( LA(1)) {
							case STAR:
							{
								match(STAR);
								j = STAR;
								break;
							}
							case MOD:
							{
								match(MOD);
								j = MOD;
								break;
							}
							case DIVIDE:
							{
								match(DIVIDE);
								j = DIVIDE;
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						operand=unary_expression();
						{
							switch ( j) {
							case STAR:
							{
								e *= operand;
								break;
							}
							case MOD:
							{
								// A zero divisor is traced as an error and the operation is
								// skipped, so e keeps its left value: "7 % 0" evaluates to 7 and
								// parsing goes on.
								if (operand == 0) {
									Tracer.error("error.macro.divisionByZero");
									break;
								}
								e %= operand;
								break;
							}
							case DIVIDE:
							{
								// Same handling for division: "7 / 0" evaluates to 7 after the
								// error is traced.
								if (operand == 0) {
									Tracer.error("error.macro.divisionByZero");
									break;
								}
								e /= operand;
								break;
							}
							default:
							{
							}
							}
						}
					}
					else {
						break _loop51;
					}
					
				} while (true);
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Prefix operators recurse into unary_expression, so they stack and apply right to left: "-~0"
	 * is -(-1) = 1 and "!!5" is 1. A leading token that is not a prefix operator, a constant or
	 * '(' raises NoViableAltException.
	 */
	public final long  unary_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		e = 0;
		int j = 0;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LPAREN:
			case HEXINT:
			case INTFLOAT:
			case ZERFLOAT:
			{
				e=primary_expression();
				break;
			}
			case TILDE:
			case NOT:
			case PLUS:
			case MINUS:
			{
				{
					switch ( LA(1)) {
					case TILDE:
					{
						match(TILDE);
						j = TILDE;
						break;
					}
					case NOT:
					{
						match(NOT);
						j = NOT;
						break;
					}
					case PLUS:
					{
						match(PLUS);
						j = PLUS;
						break;
					}
					case MINUS:
					{
						match(MINUS);
						j = MINUS;
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				e=unary_expression();
				{
					switch ( j) {
					case MINUS:
					{
						e=-e;
						break;
					}
					case TILDE:
					{
						// XOR with -1L flips every bit, the same as ~e, so "~5" gives -6.
						e^=-1L;
						break;
					}
					case NOT:
					{
						// Logical not maps 0 to 1 and any other value to 0.
						e= (e == 0? 1: 0);
						break;
					}
					// Unary plus arrives here and leaves the operand unchanged.
					default:
					{
					}
					}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * Either a numeric constant or a parenthesized expression. The latter re-enters
	 * constant_expression, which stops at RPAREN, so "(1 + 2) * 3" gives 9 and parentheses can
	 * hold a conditional.
	 */
	public final long  primary_expression() throws RecognitionException, TokenStreamException {
		long e;
		
		e = 0;
		
		try {      // for error handling
			switch ( LA(1)) {
			case HEXINT:
			case INTFLOAT:
			case ZERFLOAT:
			{
				e=constant();
				break;
			}
			case LPAREN:
			{
				match(LPAREN);
				e=constant_expression();
				match(RPAREN);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch ( CompileTimeParsingException ex ) {
			throw ex;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	/**
	 * The token is captured before matching, because match advances the input and the text is
	 * still needed for the value. No separate pass-through for CompileTimeParsingException is
	 * needed: the recognition failures here come only from match, the switch and the number
	 * helpers, which throw plain RecognitionException.
	 */
	public final long  constant() throws RecognitionException, TokenStreamException {
		long e;
		
		e = 0;
		Token c = null;
		
		try {      // for error handling
			c=LT(1);
			{
				switch ( LA(1)) {
				case HEXINT:
				{
					match(HEXINT);
					break;
				}
				case ZERFLOAT:
				{
					match(ZERFLOAT);
					break;
				}
				case INTFLOAT:
				{
					match(INTFLOAT);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			// Malformed digits, such as "0x1G", are reported and recovered from here like any
			// syntax error.
			e = parseCompileTimeNumberConstant(c);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			consumeUntil(Token.EOF_TYPE);
			consume();
			throw new CompileTimeParsingException(ex);
		}
		return e;
	}
	
	
	/**
	 * Display names indexed by token type, handed to the base parser through tokenNames for error
	 * messages. The order must match the numeric token types of the implemented interface.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"INCLUDE_FILE_BEGIN",
		"INCLUDE_FILE_EOF",
		"\"extern\"",
		"StringLiteral",
		"\"template\"",
		"\"generic\"",
		"\"typedef\"",
		"\"enum\"",
		"\"class\"",
		"\"struct\"",
		"\"asm\"",
		"SEMICOLON",
		"STAR",
		"AMPERSAND",
		"BITWISEXOR",
		"MOD",
		"COMMA",
		"LCURLY",
		"RCURLY",
		"LPAREN",
		"RPAREN",
		"\"event\"",
		"\"property\"",
		"\"delegate\"",
		"\"inline\"",
		"\"virtual\"",
		"\"explicit\"",
		"\"friend\"",
		"\"abstract\"",
		"\"override\"",
		"\"sealed\"",
		"\"new\"",
		"\"static\"",
		"\"auto\"",
		"\"register\"",
		"\"mutable\"",
		"\"const\"",
		"\"volatile\"",
		"\"typename\"",
		"\"char\"",
		"\"wchar_t\"",
		"\"bool\"",
		"\"short\"",
		"\"int\"",
		"\"long\"",
		"\"signed\"",
		"\"unsigned\"",
		"\"float\"",
		"\"double\"",
		"\"void\"",
		"TK_MSINT64",
		"\"String\"",
		"LESSTHAN",
		"GREATERTHAN",
		"\"namespace\"",
		"ASSIGNEQUAL",
		"TK_MSCDECL",
		"TK_MSSTDCALL",
		"TK_MSFASTCALL",
		"SCOPE",
		"COLON",
		"LSQUARE",
		"RSQUARE",
		"\"try\"",
		"\"catch\"",
		"\"throw\"",
		"ELLIPSIS",
		"\"union\"",
		"\"ref\"",
		"\"value\"",
		"\"interface\"",
		"\"operator\"",
		"\"public\"",
		"\"protected\"",
		"\"private\"",
		"TILDE",
		"NOT",
		"\"using\"",
		"POINTERTO",
		"DOT",
		"POINTERTOMBR",
		"DOTMBR",
		"EQUAL",
		"NOTEQUAL",
		"LESSTHANOREQUALTO",
		"GREATERTHANOREQUALTO",
		"AND",
		"OR",
		"DIVIDE",
		"DIVIDEEQUAL",
		"PLUS",
		"PLUSEQUAL",
		"PLUSPLUS",
		"MINUS",
		"MINUSEQUAL",
		"MINUSMINUS",
		"TIMESEQUAL",
		"MODEQUAL",
		"SHIFTRIGHT",
		"SHIFTRIGHTEQUAL",
		"SHIFTLEFT",
		"SHIFTLEFTEQUAL",
		"BITWISEANDEQUAL",
		"BITWISEOR",
		"BITWISEOREQUAL",
		"BITWISEXOREQUAL",
		"\"delete\"",
		"\"where\"",
		"WAT_LCURLY",
		"WAT_RCURLY",
		"WATER_SKIP_CLOSE",
		"WATER_CLOSE",
		"WATER",
		"\"true\"",
		"\"false\"",
		"QUESTIONMARK",
		"HEXINT",
		"INTFLOAT",
		"ZERFLOAT",
		"CharLiteral",
		"ID",
		"\"include\"",
		"\"elif\"",
		"\"endif\"",
		"\"define\"",
		"\"undef\"",
		"\"line\"",
		"\"error\"",
		"\"pragma\"",
		"\"ifdef\"",
		"\"ifndef\"",
		"\"defined\"",
		"\"else\"",
		"\"if\"",
		"SHARP",
		"SHARPSHARP",
		"DOLLAR",
		"Digit",
		"Decimal",
		"LongSuffix",
		"UnsignedSuffix",
		"FloatSuffix",
		"Exponent",
		"FormFeed",
		"AtomicWhitespace",
		"GreedyWhitespace",
		"Whitespace",
		"BackslashWithFollowingSymbol",
		"Comment",
		"CPPComment",
		"EndOfLine",
		"PP_ID",
		"PP_EndOfLine",
		"PP_FormFeed",
		"PP_Whitespace",
		"PP_Comment",
		"PP_CPPComment",
		"PP_CharLiteral",
		"PP_StringLiteral",
		"PP_ELSE",
		"PP_ELIF",
		"PP_ELSEIF",
		"PP_SHARP",
		"PP_IF",
		"PP_ENDIF",
		"PP_DIRECTIVE",
		"PP_ERROR",
		"PP_ERROR_LINE",
		"PP_LINE",
		"PP_INT_IF_BLOCK",
		"PP_IF_BLOCK_LINE",
		"PP_EXT_LINE",
		"PP_WAT_LINE_UNIT",
		"PP_DIRECTIVE_WAT_LINE_UNIT"
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 216172782113783808L, 50331648L, 0L, 0L};
		return data;
	}
	/**
	 * Built once at class load and used as the loop test in relational_expression.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 589824L, 268435456L, 0L, 0L};
		return data;
	}
	/**
	 * Built the same way and used as the loop test in multiplicative_expression.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
