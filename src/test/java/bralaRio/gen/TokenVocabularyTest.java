/*
 * Checks by reflection that each generated token-type interface numbers its tokens as the
 * committed IslandBodyParser name table lists them. Every public int field except EOF and
 * NULL_TREE_LOOKAHEAD must name the table entry at its value. The number of fields checked must
 * equal the table length minus four, and CompileTimeExprParser must share the same table.
 */
package bralaRio.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The grammars' generated vocabularies must number every token as the committed parsers do.
 */
public class TokenVocabularyTest
{
	private static void assertMatchesCommittedTable(Class<?> tokenTypes)
	{
		int checked = 0;
		for (Field f : tokenTypes.getFields())
		{
			if (f.getType() != int.class || f.getName().equals("EOF") || f.getName().equals("NULL_TREE_LOOKAHEAD"))
			{
				continue;
			}
			// Literal fields name quoted entries: LITERAL_if, stripped of its eight-character
			// prefix, is compared with "if" in quotes.
			String name = f.getName().startsWith("LITERAL_") ? "\"" + f.getName().substring(8) + "\"" : f.getName();
			int type;
			try
			{
				type = f.getInt(null);
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
			assertEquals(tokenTypes.getSimpleName() + "." + f.getName(), name,
					type < IslandBodyParser._tokenNames.length ? IslandBodyParser._tokenNames[type] : "<beyond the table>");
			checked++;
		}
		assertEquals(tokenTypes.getSimpleName(), IslandBodyParser._tokenNames.length - 4, checked);
	}

	@Test
	public void everyGeneratedVocabularyNumbersTokensAsTheCommittedParsers()
	{
		assertMatchesCommittedTable(IslandTokenTypes.class);
		assertMatchesCommittedTable(CppLexerTokenTypes.class);
		assertMatchesCommittedTable(CondWaterLexerTokenTypes.class);
		assertMatchesCommittedTable(PreprocessorParserTokenTypes.class);
		assertArrayEquals(IslandBodyParser._tokenNames, CompileTimeExprParser._tokenNames);
	}
}
