package bralaRio.sources;

import antlr.Token;
import bralaRio.gen.CppLexerTokenTypes;

public class CommentDescriptor extends SourceCodeElement
{
	public int m_TokComEols = 0; // number of eols between previous token and the comment token
	public int m_ComComEols = 0; // number of eols between the previous comment and the comment token
	public int m_ComTokEols = 0; // num of eols skipped after comment
	public boolean m_nextIncludeFileEof = false;
	public boolean frozen = false; // the current comment is frozen and will contain all comment prior to the current position

	private int m_type = 0; // type of the comment
	public final static int CCOMMENT = 1;
	public final static int CPPCOMMENT = 2;
	public final static int DOXYGENCOMMENT = 3;
	public final static int ATTRIBUTE = 4;
	private Token m_commentToken = null;

	public CommentDescriptor( Token commentToken, int TokComEols, int ComComEols, int ComTokEols )
	{
		// commentToken must not be null, because its type is read below.
		m_commentToken = commentToken;
		m_TokComEols = TokComEols;
		m_ComComEols = ComComEols;
		m_ComTokEols = ComTokEols;

		// lexer token types of the comment tokens
		if( commentToken.getType() == CppLexerTokenTypes.Comment )
		{
			m_type = CCOMMENT;
		}
		if( commentToken.getType() == CppLexerTokenTypes.CPPComment )
		{
			m_type = CPPCOMMENT;
		}
		if( commentToken.getType() == CppLexerTokenTypes.ID )
		{
			m_type = ATTRIBUTE;
		}
	}

	public int getKind()
	{
		return SourceCodeElement.COMMENT;
	}

	public Token getCommentToken()
	{
		return m_commentToken;
	}

	public int getTokComEols()
	{
		return m_TokComEols;
	}

	public int getComComEols()
	{
		return m_ComComEols;
	}

	public int getType()
	{
		return m_type;
	}
}
