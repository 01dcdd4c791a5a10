header {
package bralaRio.gen;

import antlr.collections.impl.BitSet;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.entities.*;
import bralaRio.entities.declaration.*;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;
import bralaRio.sources.*;
import bralaRio.types.TypeExpression;

import java.util.ArrayList;
import java.util.LinkedList;

import tracer.Tracer;
}

/**
 * Island grammar of C++ (and C++/CLI) declarations. Function bodies are read as one WATER token;
 * everything the model needs is handed to the hooks of the class block, which
 * bralaRio.CppDeclarationAnalyser overrides.
 */
class IslandParser extends Parser;
options {
	importVocab=Cpp;
	exportVocab=Island;
	k=2;
	defaultErrorHandler=false;
}
{
	protected ParsingContext m_context=null;
	protected LexingContext m_lexContext=null;

	public void setContext(ParsingContext c) { m_context=c; }
	public void setLexingContext(LexingContext lc) { m_lexContext=lc; }
	protected void trace(String s) { Tracer.trace(s); }

	/** Comments split by assignCurrentComments between an entity and its parent. */
	public static class CommentAssignmentResult {
		public LinkedList<CommentDescriptor> parentComments = new LinkedList<CommentDescriptor>();
		public LinkedList<CommentDescriptor> entityComments = new LinkedList<CommentDescriptor>();
	}

	// hooks; CppDeclarationAnalyser overrides each of them
	protected void beginTranslationUnit() { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endTranslationUnit() { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void beginIncludeFile() { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endIncludeFile() { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void beginNamespaceBody(EntityOccurence nso) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endNamespaceBody(EntityOccurence nso) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void beginClassBody(EntityOccurence clso) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endClassBody(EntityOccurence clso) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void beginFunctionParameters(EntityOccurence feo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endFunctionParameters(EntityOccurence feo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void beginTemplateParams(EntityOccurence tplo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endTemplateParams(EntityOccurence tplo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected boolean looksLikeQualifiedName() throws TokenStreamException { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected LookupResult lookupEntity(Scope qualifyingScope, String name, LookupHints luHints) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected FunctionDescriptor lookupFunction(Scope qualifyingScope, FunctionDescriptor f, LookupHints luHints) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void registerEntity(EntityDescriptor e, Scope ownerScope) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void registerEntityOccurence(EntityOccurence eo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected EntityOccurence registerEntityOccurence(EntityDescriptor e, int occurenceKind, Declarator d) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected EntityOccurence processUserTypeSpecifier(QualifiedName qid, DeclarationSpecifiers declSpec) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected VariableDescriptor createVariableDescriptor(QualifiedName qid) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected EventDescriptor createEventDescriptor(QualifiedName qid) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected TypedefDescriptor createTypedefDescriptor(QualifiedName qid) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected FunctionDescriptor createFunctionDescriptor(QualifiedName qid) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected FunctionTemplate createFunctionTemplate(QualifiedName qid, EntityOccurence tplParams) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected EntityOccurence createClassOccurence(QualifiedName qid, EntityOccurence tplParams, DeclarationSpecifiers declSpec, int clsKey) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void processClassDefinition(QualifiedName qid, EntityOccurence eo) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void processClassSpecifier(QualifiedName qid, EntityOccurence eo, DeclarationSpecifiers declSpec) throws TokenStreamException { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void processDeclarator(Declarator d, DeclarationSpecifiers declSpec, String initExpression) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected boolean isNamespaceExcluded(EntityOccurence nso) { return false; }
	protected boolean isClassExcluded(EntityDescriptor cls) { return false; }
	protected void memberExceptionCleanup(EntityOccurence pclso) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void translationUnitExceptionCleanup() { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected CommentAssignmentResult assignCurrentComments(boolean assignToParent, boolean suppressParent) { return new CommentAssignmentResult(); }
	protected LinkedList<CommentDescriptor> assignRemainingEntityComments() { return null; }
	protected void beginLinkageBlock(LinkageBlock lb) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected void endLinkageBlock(LinkageBlock lb) { throw new UnsupportedOperationException("this method should be overriden!"); }
	protected boolean needFindUsedEntities(FunctionDescriptor fd) { return false; }
	protected boolean findUsedEntities(FunctionDescriptor fd, LinkedList bodyTokens) { return false; }
	protected void registerTemplateParameterConstraintList(String templateName, String constraints) { }
	protected String getCode(String file, int beginLine, int beginColumn, int endLine, int endColumn) { return ""; }
	protected void handlePropertyContent(VariableDescriptor property, EntityOccurence clso) { }
	protected void processCLIAttribute(Token t) { }
}

translation_unit
	:	{ beginTranslationUnit(); }
		(	INCLUDE_FILE_BEGIN { beginIncludeFile(); }
		|	INCLUDE_FILE_EOF { endIncludeFile(); }
		|	~(INCLUDE_FILE_BEGIN|INCLUDE_FILE_EOF)
		)*
		EOF { endTranslationUnit(); }
	;
