package bralaRio.gen;

/**
 * Token types of the committed CompileTimeExprParser: the one vocabulary that the grammars export.
 */
public interface CompileTimeExprTokenTypes extends IslandTokenTypes
{
}
