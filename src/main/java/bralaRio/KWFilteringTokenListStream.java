package bralaRio;

import antlr.ANTLRHashString;
import antlr.Token;
import antlr.TokenStreamException;

import bralaRio.context.LexingContext;
import bralaRio.gen.CppLexer;
import bralaRio.gen.CppLexerTokenTypes;

import java.util.HashSet;
import java.util.Set;

/**
 * Gives identifier tokens that spell one of a set of statement keywords
 * a different token type.
 */
public class KWFilteringTokenListStream extends TokenListStream
{
	/* Needed to look up keywords. */
	ANTLRHashString m_idHashString = null;
	
	/**
	 * Fixed set of keywords to retype. Lookups reuse m_idHashString, so that mutable key must
	 * never be added to this set.
	 */
	Set<ANTLRHashString> m_keywords = null;
	
	@Override
	public Token nextToken() throws TokenStreamException
	{
		Token tok = super.nextToken();
		
		// identifiers that are keywords get the type of the delete keyword, so they stop being identifiers
		if (tok.getType() == CppLexerTokenTypes.ID)
		{
			// The shared key is overwritten for each token, so there is no allocation per
			// identifier.
			m_idHashString.setString(tok.getText());
			if (m_keywords.contains(m_idHashString))
				tok.setType(CppLexerTokenTypes.LITERAL_delete);		
		}

		return tok;	
	}
	
	public KWFilteringTokenListStream(LexingContext lexContext)
	{
		// The main lexer is passed so the hash strings compare text the same way as that lexer's
		// literals.
		this.initializeKeywords(lexContext.getMainCppLexer());
	}
	
	private void initializeKeywords(CppLexer mainLexer)
	{
		/* Prepare structures for quick lookup. */
		m_idHashString = new ANTLRHashString("",mainLexer);
		m_keywords = new HashSet<>();
		
		m_keywords.add(new ANTLRHashString("break",mainLexer));
		m_keywords.add(new ANTLRHashString("case",mainLexer));
		m_keywords.add(new ANTLRHashString("const_cast",mainLexer));
		m_keywords.add(new ANTLRHashString("continue",mainLexer));
		m_keywords.add(new ANTLRHashString("default",mainLexer));
		m_keywords.add(new ANTLRHashString("do",mainLexer));
		m_keywords.add(new ANTLRHashString("dynamic_cast",mainLexer));
		m_keywords.add(new ANTLRHashString("for",mainLexer));
		m_keywords.add(new ANTLRHashString("goto",mainLexer));
		m_keywords.add(new ANTLRHashString("reinterpret_cast",mainLexer));
		m_keywords.add(new ANTLRHashString("return",mainLexer));
		m_keywords.add(new ANTLRHashString("sizeof",mainLexer));
		m_keywords.add(new ANTLRHashString("static_cast",mainLexer));
		m_keywords.add(new ANTLRHashString("switch",mainLexer));
		m_keywords.add(new ANTLRHashString("this",mainLexer));
		m_keywords.add(new ANTLRHashString("typeid",mainLexer));
		m_keywords.add(new ANTLRHashString("while",mainLexer));
	}
}
