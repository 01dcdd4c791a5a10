package bralaRio.gen;

/**
 * Token types of the committed IslandBodyParser: the one vocabulary that the grammars export.
 */
public interface IslandBodyParserTokenTypes extends IslandTokenTypes
{
}
