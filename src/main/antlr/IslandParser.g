header {
package bralaRio.gen;

import antlr.CommonToken;

import bralaRio.WaterFuncBodyToken;
import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.entities.AccessRule;
import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.ClassTemplate;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.EntityName;
import bralaRio.entities.EntityState;
import bralaRio.entities.EnumDescriptor;
import bralaRio.entities.EnumeratorDescriptor;
import bralaRio.entities.EventDescriptor;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.FunctionTemplate;
import bralaRio.entities.NamespaceAliasDescriptor;
import bralaRio.entities.NamespaceDescriptor;
import bralaRio.entities.ParentLink;
import bralaRio.entities.QualifiedName;
import bralaRio.entities.Scope;
import bralaRio.entities.TemplateArgument;
import bralaRio.entities.TemplateParameterScope;
import bralaRio.entities.TypeParameterDescriptor;
import bralaRio.entities.TypedefDescriptor;
import bralaRio.entities.VariableDescriptor;
import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.entities.declaration.Declarator;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupOption;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.EntityOccurence;
import bralaRio.sources.LinkageBlock;
import bralaRio.sources.SourceCodeElement;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.types.TypeExpression;

import java.util.ArrayList;
import java.util.LinkedList;

import tracer.Tracer;
}

/**
 * Island grammar of C++ and C++/CLI declarations. Everything outside declarations (function
 * bodies, bodies of excluded classes and namespaces, event blocks) is read as one WATER token
 * that the preprocessor builds once LexingContext.enterWaterBlock has been called with the
 * opening brace as the last token fetched; the rules therefore never look past such a brace.
 * The model is built through the hooks of the class block, which CppDeclarationAnalyser
 * overrides. Decisions are taken in the actions with explicit lookahead, so nothing here guesses.
 */
class IslandParser extends Parser;
options {
	importVocab=Cpp;
	exportVocab=Island;
	k=2;
	defaultErrorHandler=false;
}
{
	/** Set before translation_unit runs; every hook reads it. */
	protected ParsingContext m_context=null;
	/** Gives the water blocks (function bodies) and the comment buffer. */
	protected LexingContext m_lexContext=null;
	/** The occurence of the declaration being read, which takes the comments on its last line. */
	protected EntityOccurence m_declOcc=null;

	public void setContext(ParsingContext c) { m_context=c; }
	public void setLexingContext(LexingContext lc) { m_lexContext=lc; }
	protected void trace(String s) { Tracer.trace(s); }

	/** Comments split by assignCurrentComments between an entity occurence and its parent. */
	public static class CommentAssignmentResult {
		public LinkedList<CommentDescriptor> parentComments = new LinkedList<CommentDescriptor>();
		public LinkedList<CommentDescriptor> entityComments = new LinkedList<CommentDescriptor>();
	}

	/** A name as written: the scope its qualifiers lead to (null when unqualified) and its last part. */
	public static class NameParse {
		public Scope qualScope = null;
		public EntityName name = null;
		public boolean qualified = false;
	}

	/**
	 * One declarator chain: core is the level that declares the entity (innermost), outer the
	 * level last applied; processDeclarator is given outer. fd and feo are set when the core
	 * declares a named function.
	 */
	public static class DeclChain {
		public Declarator core = null;
		public Declarator outer = null;
		public FunctionDescriptor fd = null;
		public EntityOccurence feo = null;
		public void wrap(Declarator p) { outer.setParentDeclarator(p); outer = p; }
	}

	// declarator contexts: a declaration (name required), a parameter (name optional),
	// a template parameter (declared in the template parameter scope itself)
	protected static final int CTX_DECL = 0;
	protected static final int CTX_PARAM = 1;
	protected static final int CTX_TPARAM = 3;

	// stop sets of collectText
	protected static final int TXT_INIT = 0;      // , ;
	protected static final int TXT_PARAM = 1;     // , )
	protected static final int TXT_ENUM = 2;      // , }
	protected static final int TXT_BITS = 3;      // , ; =
	protected static final int TXT_CTORINIT = 4;  // {
	protected static final int TXT_BRACKET = 5;   // ]
	protected static final int TXT_PAREN = 6;     // )
	protected static final int TXT_TARG = 7;      // , > (template argument)

	// ---- hooks; CppDeclarationAnalyser overrides every one of them ----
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
	/** The result must never be null. */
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

	// ---- token classes ----
	protected boolean isIdentTok(int t) {
		switch (t) {
			case ID: case LITERAL_value: case LITERAL_ref: case LITERAL_interface:
			case LITERAL_property: case LITERAL_event: case LITERAL_delegate: case LITERAL_generic:
			case LITERAL_where: case LITERAL_abstract: case LITERAL_sealed: case LITERAL_override:
				return true;
		}
		return false;
	}
	protected boolean isComponentStart(int t) {
		return isIdentTok(t) || t==TILDE || t==NOT || t==LITERAL_operator || t==LITERAL_template;
	}
	protected boolean isBuiltinType(int t) {
		switch (t) {
			case LITERAL_char: case LITERAL_wchar_t: case LITERAL_bool: case LITERAL_short:
			case LITERAL_int: case LITERAL_long: case LITERAL_signed: case LITERAL_unsigned:
			case LITERAL_float: case LITERAL_double: case LITERAL_void: case TK_MSINT64:
			case LITERAL_String:
				return true;
		}
		return false;
	}
	protected boolean isCallConv(int t) {
		return t==TK_MSCDECL || t==TK_MSSTDCALL || t==TK_MSFASTCALL;
	}
	/** Storage class, function specifiers, cv-qualifiers, friend, typedef and calling conventions. */
	protected boolean isSpecKeyword(int t) {
		switch (t) {
			case LITERAL_typedef: case LITERAL_extern: case LITERAL_static: case LITERAL_auto:
			case LITERAL_register: case LITERAL_mutable: case LITERAL_inline: case LITERAL_virtual:
			case LITERAL_explicit: case LITERAL_friend: case LITERAL_const: case LITERAL_volatile:
				return true;
		}
		return isCallConv(t);
	}
	protected boolean isAccessKw(int t) {
		return t==LITERAL_public || t==LITERAL_protected || t==LITERAL_private;
	}
	protected boolean isPtrOpTok(int t) {
		return t==STAR || t==AMPERSAND || t==AND || t==BITWISEXOR || t==MOD;
	}
	protected boolean isOperatorTok(int t) {
		switch (t) {
			case STAR: case AMPERSAND: case BITWISEXOR: case MOD: case COMMA: case LESSTHAN:
			case GREATERTHAN: case ASSIGNEQUAL: case NOT: case TILDE: case POINTERTO: case DOT:
			case POINTERTOMBR: case DOTMBR: case EQUAL: case NOTEQUAL: case LESSTHANOREQUALTO:
			case GREATERTHANOREQUALTO: case AND: case OR: case DIVIDE: case DIVIDEEQUAL: case PLUS:
			case PLUSEQUAL: case PLUSPLUS: case MINUS: case MINUSEQUAL: case MINUSMINUS:
			case TIMESEQUAL: case MODEQUAL: case SHIFTRIGHT: case SHIFTRIGHTEQUAL: case SHIFTLEFT:
			case SHIFTLEFTEQUAL: case BITWISEANDEQUAL: case BITWISEOR: case BITWISEOREQUAL:
			case BITWISEXOREQUAL:
				return true;
		}
		return false;
	}
	protected boolean isAccessSection() throws TokenStreamException {
		return isAccessKw(LA(1)) && (LA(2)==COLON || isAccessKw(LA(2)) && LA(3)==COLON
				|| isIdentTok(LA(2)) && LA(3)==COLON);
	}

	// ---- lookahead scanning (never crosses a brace) ----
	/**
	 * Index just after the template argument list opened at LA(i), or -1. A >> that closes this
	 * list and an enclosing one gives the index of the >> itself.
	 */
	protected int skipAngles(int i) throws TokenStreamException {
		int depth = 0, paren = 0, start = i;
		for (;; i++) {
			int t = LA(i);
			if (i - start > 400) return -1;
			switch (t) {
				case LESSTHAN: if (paren==0) depth++; break;
				case GREATERTHAN: if (paren==0) { depth--; if (depth==0) return i+1; } break;
				case SHIFTRIGHT: if (paren==0) { depth-=2; if (depth==0) return i+1; if (depth<0) return i; } break;
				case LPAREN: case LSQUARE: paren++; break;
				case RPAREN: case RSQUARE: paren--; if (paren<0) return -1; break;
				case SEMICOLON: case LCURLY: case RCURLY: case EOF: case INCLUDE_FILE_BEGIN: case INCLUDE_FILE_EOF:
					return -1;
			}
		}
	}
	/** Index just after a (qualified) name starting at LA(i), or -1. */
	protected int scanName(int i) throws TokenStreamException {
		if (LA(i)==SCOPE) i++;
		while (true) {
			if (LA(i)==LITERAL_template) i++;
			int t = LA(i);
			if (t==LITERAL_operator) return i+1;
			if (t==TILDE || t==NOT) { i++; t = LA(i); }
			if (!isIdentTok(t)) return -1;
			i++;
			if (LA(i)==LESSTHAN) { int j = skipAngles(i); if (j > 0) i = j; }
			if (LA(i)==SCOPE && isComponentStart(LA(i+1))) { i++; continue; }
			return i;
		}
	}
	/** In the declaration specifiers: is the name ahead a type (and not the declarator)? */
	protected boolean userTypeAhead(boolean typeOnly) throws TokenStreamException {
		int t = LA(1);
		if (!(t==SCOPE || isIdentTok(t))) return false;
		int j = scanName(1);
		if (j < 0) return false;
		for (int i = 1; i < j; i++) {
			int x = LA(i);
			if (x==TILDE || x==NOT || x==LITERAL_operator) return false;
		}
		if (typeOnly) return true;
		int nt = LA(j);
		if (nt==LPAREN) {
			// a constructor or a function without return type, unless a pointer declarator follows
			int n2 = LA(j+1);
			return isPtrOpTok(n2) || isCallConv(n2);
		}
		if (nt==SCOPE) return false;
		return true;
	}
	protected boolean isDeclaratorNameStart() throws TokenStreamException {
		return looksLikeQualifiedName() || isIdentTok(LA(1)) || LA(1)==TILDE || LA(1)==NOT;
	}
	protected boolean memberPtrAhead() throws TokenStreamException {
		int j = scanName(1);
		return j > 0 && LA(j)==SCOPE && LA(j+1)==STAR;
	}
	protected boolean ptrOpAhead() throws TokenStreamException {
		int t = LA(1);
		if (isPtrOpTok(t)) return true;
		if (t==SCOPE || isIdentTok(t)) return memberPtrAhead();
		return false;
	}
	/** Does the unqualified name denote a type (or a namespace) from the current scope? */
	protected boolean namesType(String name) {
		return !lookupEntity(m_context.getCurrentScope(), name, new LookupHints(EntityKind.TYPE_SPECIFIERS | EntityKind.NAMESPACEALIAS, LookupType.SEARCH_FULL, 0)).isEmpty();
	}
	/** With LA(1) the '(' after a declarator: does a parameter list follow (rather than an initializer)? */
	protected boolean isParamListAhead() throws TokenStreamException {
		int t = LA(2);
		if (t==RPAREN || t==ELLIPSIS || t==LSQUARE) return true;
		if (isBuiltinType(t) || isSpecKeyword(t)) return true;
		switch (t) {
			case LITERAL_class: case LITERAL_struct: case LITERAL_union: case LITERAL_enum:
			case LITERAL_typename: case LITERAL_ref: case LITERAL_value:
				return true;
		}
		if (t==SCOPE || isIdentTok(t)) {
			int j = scanName(2);
			if (j < 0) return false;
			if (j==3 && isIdentTok(t)) {
				if (namesType(LT(2).getText())) return true;
				if (!lookupEntity(m_context.getCurrentScope(), LT(2).getText(), new LookupHints(EntityKind.ALL, LookupType.SEARCH_FULL, 0)).isEmpty()) return false;
				int n = LA(j);
				return n==RPAREN || n==COMMA || isIdentTok(n) || isPtrOpTok(n) || n==LSQUARE
					|| n==ASSIGNEQUAL || n==LITERAL_const || n==LPAREN;
			}
			return true;
		}
		return false;
	}
	/** With LA(1)=='(' at the start of a direct declarator: is it a grouping parenthesis? */
	protected boolean isGroupingParen(int ctx) throws TokenStreamException {
		if (ctx == CTX_DECL) return true;
		int t = LA(2);
		if (isPtrOpTok(t) || isCallConv(t) || t==LPAREN) return true;
		if (t==SCOPE || isIdentTok(t)) {
			int j = scanName(2);
			if (j > 0 && LA(j)==SCOPE && LA(j+1)==STAR) return true;
			return !isParamListAhead();
		}
		return false;
	}
	/** Does a template argument that is a type-id follow (up to the next , or > on its level)? */
	protected boolean typeIdAhead() throws TokenStreamException {
		int i = 1, names = 0, others = 0;
		while (true) {
			int t = LA(i);
			if (t==COMMA || t==GREATERTHAN || t==SHIFTRIGHT) break;
			if (isBuiltinType(t) || t==LITERAL_const || t==LITERAL_volatile || t==LITERAL_typename
					|| t==LITERAL_class || t==LITERAL_struct || t==LITERAL_union || t==LITERAL_enum
					|| isCallConv(t)) {
				others++; i++; continue;
			}
			if (t==SCOPE || isIdentTok(t)) {
				int j = scanName(i);
				if (j < 0) return false;
				names++; i = j; continue;
			}
			if (isPtrOpTok(t)) { others++; i++; continue; }
			return false;
		}
		if (names + others == 0) return false;
		if (names == 1 && others == 0 && i == 2) {
			if (!namesType(LT(1).getText())
					&& !lookupEntity(m_context.getCurrentScope(), LT(1).getText(), new LookupHints(EntityKind.ALL, LookupType.SEARCH_FULL, 0)).isEmpty()) return false;
		}
		return true;
	}

	// ---- scopes and names ----
	/** The scope declarations go to: the current scope, skipping template parameter scopes. */
	protected Scope declScope() {
		Scope s = m_context.getCurrentScope();
		while (s instanceof TemplateParameterScope && s.getOwnerScope() != null) s = s.getOwnerScope();
		return s;
	}
	/** The nearest namespace or class at or above s (guessed entities can be registered there). */
	protected Scope containerFor(Scope s) {
		while (s != null && !(s instanceof NamespaceDescriptor || s instanceof ClassDescriptor)) s = s.getOwnerScope();
		return s != null ? s : m_context.getNameTable().getGlobalScope();
	}
	protected Scope enclosingNamespace(Scope s) {
		while (s != null && !(s instanceof NamespaceDescriptor)) s = s.getOwnerScope();
		return s != null ? s : m_context.getNameTable().getGlobalScope();
	}
	/** Resolves the qualifier id of np to a scope, guessing a class or a namespace when unknown. */
	protected Scope resolveQualifier(NameParse np, EntityName id, boolean guessClass) {
		Scope base = np.qualified ? np.qualScope : m_context.getCurrentScope();
		int type = np.qualified ? LookupType.SEARCH_INHERITANCE : LookupType.SEARCH_FULL;
		LookupResult r = lookupEntity(base, id.toString(), new LookupHints(EntityKind.SCOPES | EntityKind.CLASS_TEMPLATE, type, 0));
		if (!r.isEmpty()) {
			EntityDescriptor e = r.getEntity(0);
			if (e instanceof NamespaceAliasDescriptor) {
				NamespaceDescriptor tn = ((NamespaceAliasDescriptor) e).getTargetNamespace();
				if (tn != null) return tn;
			} else if (e instanceof TypedefDescriptor) {
				ClassDescriptor c = null;
				try { c = TypeExpression.extractClass((TypedefDescriptor) e); } catch (RuntimeException ex) { c = null; }
				if (c != null) return c;
			} else if (e instanceof Scope) {
				return (Scope) e;
			}
		}
		if (id.isTemplate()) {
			LookupResult tr = lookupEntity(base, id.getId(), new LookupHints(EntityKind.CLASS_TEMPLATE, type, 0));
			if (!tr.isEmpty() && tr.getEntity(0) instanceof ClassTemplate) return (Scope) tr.getEntity(0);
		}
		Scope pref = containerFor(r.getPreferredScope() != null ? r.getPreferredScope() : base);
		Scope g;
		if (guessClass || id.isTemplate()) {
			Tracer.trace("warning.guessedEntity", id.toString(), "qualified-name", "class");
			g = new ClassDescriptor(id, EntityState.GUESSED, ClassDescriptor.ckCLASS);
		} else {
			Tracer.trace("warning.guessedEntity", id.toString(), "qualified-name", "namespace");
			g = new NamespaceDescriptor(id, EntityState.GUESSED);
		}
		registerEntity(g, pref);
		return g;
	}
	/** A name used as a type: full lookup when unqualified, lookup in the qualifying scope otherwise. */
	protected QualifiedName typeName(NameParse np, int kinds) {
		Scope qs = np.qualified ? np.qualScope : m_context.getCurrentScope();
		LookupHints h = new LookupHints(kinds, np.qualified ? LookupType.SEARCH_INHERITANCE : LookupType.SEARCH_FULL, 0);
		LookupResult r = lookupEntity(qs, np.name.toString(), h);
		Scope ps = r.getPreferredScope();
		if (!(ps instanceof NamespaceDescriptor || ps instanceof ClassDescriptor)) r.setPreferredScope(containerFor(ps));
		return new QualifiedName(np.name, qs, r, h);
	}
	/** A name being declared: looked up only in the scope it is declared in. */
	protected QualifiedName declName(NameParse np, int kinds, int ctx, boolean friend) {
		Scope qs;
		LookupHints h;
		if (np.qualified) {
			qs = np.qualScope;
			h = new LookupHints(kinds, LookupType.SEARCH_INHERITANCE, LookupOption.IGNORE_USING);
		} else {
			qs = (ctx == CTX_TPARAM) ? m_context.getCurrentScope() : declScope();
			if (friend) qs = enclosingNamespace(qs);
			h = new LookupHints(kinds, LookupType.SEARCH_LOCAL, LookupOption.IGNORE_USING);
		}
		LookupResult r = lookupEntity(qs, np.name.toString(), h);
		return new QualifiedName(np.name, qs, r, h);
	}
	protected boolean isCtorName(QualifiedName qn) {
		Scope cs = qn.getQualScope();
		return cs instanceof ClassDescriptor && !qn.getNameObj().isDestructor()
			&& qn.getNameObj().getId().equals(cs.getNameObj().getId());
	}
	/** Creates the innermost declarator level of a declaration. */
	protected DeclChain makeCore(NameParse np, DeclarationSpecifiers ds, EntityOccurence tplo,
			boolean funcNext, int ctx) {
		DeclChain dc = new DeclChain();
		QualifiedName qn = null;
		Declarator d;
		int dk = ds.getKind();
		if (dk == DeclarationSpecifiers.TYPEDEF) {
			if (np != null) qn = declName(np, EntityKind.TYPEDEF, ctx, false);
			TypedefDescriptor td = createTypedefDescriptor(qn);
			d = new Declarator(new EntityOccurence(td, EntityOccurence.DEFINITION), Declarator.TYPEDEF);
		} else if (dk == DeclarationSpecifiers.EVENT) {
			if (np != null) qn = declName(np, EntityKind.EVENT, ctx, false);
			EventDescriptor ev = createEventDescriptor(qn);
			d = new Declarator(new EntityOccurence(ev, EntityOccurence.DEFINITION), Declarator.EVENT);
		} else if (funcNext) {
			if (np != null) qn = declName(np, EntityKind.FUNCTION | EntityKind.FUNCTION_SET | EntityKind.FUNCTION_TEMPLATE, ctx, ds.isFriend());
			FunctionDescriptor fd = (tplo != null && dk == DeclarationSpecifiers.TEMPLATE_DEF)
				? createFunctionTemplate(qn, tplo) : createFunctionDescriptor(qn);
			int kind = Declarator.FUNCTION;
			if (qn != null && qn.getNameObj().isDestructor()) kind = Declarator.DESTRUCTOR;
			else if (qn != null && isCtorName(qn)) kind = Declarator.CONSTRUCTOR;
			d = new Declarator(kind);
			dc.feo = registerEntityOccurence(fd, ds.isFriend() ? EntityOccurence.FRIEND_DECLARATION : EntityOccurence.DECLARATION, d);
			dc.fd = fd;
		} else {
			if (np != null) qn = declName(np, EntityKind.VARIABLE, ctx, false);
			VariableDescriptor vd = createVariableDescriptor(qn);
			boolean ext = false;
			for (DeclarationSpecifier s : ds.getStorageClassSpecifiers()) if (s.getSpecifierToken()==LITERAL_extern) ext = true;
			d = new Declarator(new EntityOccurence(vd, ext ? EntityOccurence.DECLARATION : EntityOccurence.DEFINITION), Declarator.VARIABLE);
		}
		d.setDeclaredName(qn);
		dc.core = d;
		dc.outer = d;
		return dc;
	}
	protected void addDimension(Declarator core, String dim) {
		EntityDescriptor e = core.getEntityOccurence() != null ? core.getEntityOccurence().getEntity() : null;
		if (e instanceof VariableDescriptor) ((VariableDescriptor) e).addDimension(dim);
		else if (e instanceof TypedefDescriptor) ((TypedefDescriptor) e).addDimension(dim);
	}
	protected TypeExpression wrapType(Declarator p, TypeExpression te) {
		switch (p.getKind()) {
			case Declarator.PTR: return new TypeExpression(TypeExpression.PTR, te, p.getQualifiers());
			case Declarator.REFPTR: return new TypeExpression(TypeExpression.REFPTR, te, p.getQualifiers());
			case Declarator.CLIPTR: return new TypeExpression(TypeExpression.CLIPTR, te, p.getQualifiers());
			case Declarator.CLITRACKING: return new TypeExpression(TypeExpression.CLITRACKING, te, p.getQualifiers());
			case Declarator.MEMBERPTR: {
				TypeExpression m = new TypeExpression(TypeExpression.MEMBERPTR, te, null);
				m.setMemberPtrClass(p.getEntityOccurence().getEntity());
				return m;
			}
		}
		return te;
	}

	// ---- text of skipped pieces ----
	protected void appendTok(StringBuffer sb, String s) {
		if (s == null || s.length() == 0) return;
		if (sb.length() > 0) {
			char a = sb.charAt(sb.length()-1), b = s.charAt(0);
			if ((Character.isLetterOrDigit(a) || a=='_') && (Character.isLetterOrDigit(b) || b=='_')) sb.append(' ');
		}
		sb.append(s);
	}
	/** Consumes tokens up to (not including) a stop token of the given set on nesting level 0. */
	protected String collectText(int mode) throws TokenStreamException {
		StringBuffer sb = new StringBuffer();
		int depth = 0, angle = 0;
		while (true) {
			int t = LA(1);
			if (t==EOF || t==INCLUDE_FILE_BEGIN || t==INCLUDE_FILE_EOF) break;
			if (depth == 0) {
				if (t==RCURLY || t==SEMICOLON && mode != TXT_BRACKET && mode != TXT_PAREN) break;
				if (t==COMMA && (mode==TXT_INIT || mode==TXT_PARAM || mode==TXT_ENUM || mode==TXT_BITS || mode==TXT_TARG && angle==0)) break;
				if (t==LCURLY && (mode==TXT_CTORINIT || mode==TXT_ENUM)) break;
				if (t==RPAREN && (mode==TXT_PARAM || mode==TXT_PAREN)) break;
				if (t==RSQUARE && mode==TXT_BRACKET) break;
				if (t==ASSIGNEQUAL && mode==TXT_BITS) break;
				if (mode==TXT_TARG) {
					if (t==LESSTHAN) angle++;
					else if (t==GREATERTHAN) { if (angle==0) break; angle--; }
					else if (t==SHIFTRIGHT) {
						if (angle==0) break;
						if (angle==1) { appendTok(sb, ">"); LT(1).setType(GREATERTHAN); LT(1).setText(">"); break; }
						angle -= 2;
					}
				}
			}
			if (t==LPAREN || t==LSQUARE || t==LCURLY) depth++;
			else if (t==RPAREN || t==RSQUARE || t==RCURLY) { if (depth==0) break; depth--; }
			appendTok(sb, LT(1).getText());
			consume();
		}
		return sb.toString();
	}
	/** Matches the > closing a template argument list; the first half of a >> also does. */
	protected void matchCloseAngle() throws RecognitionException, TokenStreamException {
		if (LA(1)==SHIFTRIGHT) {
			LT(1).setType(GREATERTHAN);
			LT(1).setText(">");
		} else {
			match(GREATERTHAN);
		}
	}
	/** The '}' that closed the last water block. */
	protected Token m_lastRcurly = null;
	/** Reads the block opened by LT(1) as one WATER token and returns it. */
	protected Token waterBlock(boolean functionBody) throws RecognitionException, TokenStreamException {
		if (LA(1) != LCURLY) throw new MismatchedTokenException(tokenNames, LT(1), LCURLY, false, getFilename());
		if (functionBody) m_lexContext.waterBlockIsFunctionBody();
		m_lexContext.enterWaterBlock();
		match(LCURLY);
		Token w = LT(1);
		match(WATER);
		m_lastRcurly = LT(1);
		match(RCURLY);
		return w;
	}

	// ---- recovery ----
	/**
	 * After a failed declaration: the cleanup hook for the enclosing body, then whatever it does
	 * not cover (linkage blocks, property blocks) so the file, code-element and scope stacks are as
	 * before the declaration; then the input is skipped to a safe point.
	 */
	protected void recoverDeclaration(Exception ex, SourceFileDescriptor savedFile,
			SourceCodeElement savedElem, Scope savedScope, boolean inBody) throws TokenStreamException {
		Tracer.error("error.parsing.ruleError", "declaration", ex.toString());
		if (savedElem instanceof EntityOccurence && ((EntityOccurence) savedElem).getEntity() == savedScope) {
			memberExceptionCleanup((EntityOccurence) savedElem);
		} else if (savedElem == null && savedScope == m_context.getNameTable().getGlobalScope()) {
			translationUnitExceptionCleanup();
		}
		while (m_context.getCurrentFile() != savedFile && m_context.getFileStackSize() > 1) {
			m_context.leaveCurrentFile();
			m_lexContext.finishIncludeFile();
		}
		SourceFileDescriptor f = m_context.getCurrentFile();
		while (f.getCurrentCodeElement() != null && f.getCurrentCodeElement() != savedElem) f.leaveCurrentCodeElement();
		while (m_context.getCurrentScope() != savedScope && m_context.getCurrentScopeLevel() > 1) m_context.leaveCurrentScope();
		syncToDeclarationEnd(inBody);
	}
	/**
	 * Skips at least one token, up to and including a ';' or a balanced {...} block (and a ';'
	 * right after it). A '}' closing the enclosing body, an access section and EOF stay.
	 */
	protected void syncToDeclarationEnd(boolean inBody) throws TokenStreamException {
		StringBuffer skipped = new StringBuffer();
		boolean first = true;
		int depth = 0;
		while (true) {
			int t = LA(1);
			if (t == EOF) break;
			if (t == INCLUDE_FILE_BEGIN) { consume(); beginIncludeFile(); first = false; continue; }
			if (t == INCLUDE_FILE_EOF) {
				if (depth == 0 && !first) break;
				consume();
				if (m_context.getFileStackSize() > 1) endIncludeFile();
				first = false;
				continue;
			}
			if (t == RCURLY) {
				if (depth == 0) {
					if (!(inBody || !first)) { consume(); }
					break;
				}
				consume();
				depth--;
				if (depth == 0) { if (LA(1)==SEMICOLON) consume(); break; }
				continue;
			}
			if (depth == 0 && !first && inBody && isAccessSection()) break;
			skipped.append(LT(1).getText()).append(' ');
			consume();
			first = false;
			if (t == LCURLY) depth++;
			else if (t == SEMICOLON && depth == 0) break;
		}
		trace("CONSUMED SYNC TOKENS: " + skipped);
	}
}

/**
 * The unit: declarations up to EOF, between the begin and end hooks.
 */
translation_unit
	:	{ beginTranslationUnit(); }
		{ while (LA(1) != EOF) guarded_declaration(null, false); }
		EOF
		{ endTranslationUnit(); }
	;

/**
 * One declaration of a namespace-level sequence (or an include boundary). A failing
 * declaration is reported, cleaned up and skipped; the sequence goes on after it.
 */
guarded_declaration[EntityOccurence owner, boolean inBody]
{
	SourceFileDescriptor savedFile = m_context.getCurrentFile();
	SourceCodeElement savedElem = savedFile.getCurrentCodeElement();
	Scope savedScope = m_context.getCurrentScope();
}
	:	{
		int t = LA(1);
		if (t == INCLUDE_FILE_BEGIN) { match(INCLUDE_FILE_BEGIN); beginIncludeFile(); }
		else if (t == INCLUDE_FILE_EOF) { match(INCLUDE_FILE_EOF); if (m_context.getFileStackSize() > 1) endIncludeFile(); }
		else declaration(owner);
		}
	;
	exception
	catch [RecognitionException ex] {
		if (inputState.guessing==0) {
			reportError(ex);
			recoverDeclaration(ex, savedFile, savedElem, savedScope, inBody);
		} else {
			throw ex;
		}
	}
	catch [RuntimeException ex] {
		if (inputState.guessing==0) {
			recoverDeclaration(ex, savedFile, savedElem, savedScope, inBody);
		} else {
			throw ex;
		}
	}

declaration[EntityOccurence owner]
	:	{
		int t = LA(1);
		if (t == LITERAL_extern && LA(2) == StringLiteral) linkage_specification(owner);
		else if (t == LITERAL_extern && LA(2) == LITERAL_template) { match(LITERAL_extern); template_declaration(owner); }
		else if (t == LITERAL_namespace) namespace_definition();
		else if (t == LITERAL_using) using_declaration();
		else if (t == LITERAL_template || t == LITERAL_generic && LA(2) == LESSTHAN) template_declaration(owner);
		else if (t == LITERAL_asm) asm_declaration();
		else if (t == SEMICOLON) match(SEMICOLON);
		else simple_declaration(owner, null, DeclarationSpecifiers.ENTITY);
		}
	;

/** extern "C" { ... } or extern "C" declaration */
linkage_specification[EntityOccurence owner]
{ LinkageBlock lb = null; }
	:	LITERAL_extern s:StringLiteral
		{
			String lt = s.getText();
			if (lt.length() >= 2 && lt.startsWith("\"") && lt.endsWith("\"")) lt = lt.substring(1, lt.length()-1);
			lb = new LinkageBlock(lt);
			beginLinkageBlock(lb);
			if (LA(1) == LCURLY) {
				match(LCURLY);
				while (LA(1) != RCURLY && LA(1) != EOF) guarded_declaration(owner, true);
				match(RCURLY);
				lb.addComments(assignRemainingEntityComments());
			} else {
				declaration(owner);
			}
			endLinkageBlock(lb);
		}
	;

/**
 * namespace N { ... } (named, anonymous or reopened), namespace A = B::C; an excluded
 * namespace keeps its body as plain text.
 */
namespace_definition
	:	kw:LITERAL_namespace
		{
			Token nt = null;
			if (isIdentTok(LA(1))) { nt = LT(1); consume(); }
			if (nt != null && LA(1) == ASSIGNEQUAL) {
				match(ASSIGNEQUAL);
				NameParse np = scoped_name(false);
				QualifiedName tq = typeName(np, EntityKind.NAMESPACE | EntityKind.NAMESPACEALIAS);
				NamespaceDescriptor target = null;
				if (tq.isRegistered()) {
					EntityDescriptor e = tq.getLookupResult().getEntity(0);
					if (e instanceof NamespaceAliasDescriptor) target = ((NamespaceAliasDescriptor) e).getTargetNamespace();
					else if (e instanceof NamespaceDescriptor) target = (NamespaceDescriptor) e;
				}
				if (target == null) {
					Tracer.trace("warning.guessedEntity", np.name.toString(), "namespace-alias", "namespace");
					target = new NamespaceDescriptor(np.name, EntityState.GUESSED);
					registerEntity(target, containerFor(tq.getLookupResult().getPreferredScope()));
				}
				NamespaceAliasDescriptor alias = new NamespaceAliasDescriptor(new EntityName(nt.getText()), target, EntityState.DEFINED);
				registerEntity(alias, declScope());
				registerEntityOccurence(alias, EntityOccurence.DEFINITION, null);
				match(SEMICOLON);
			} else {
				Scope sc = declScope();
				NamespaceDescriptor ns = null;
				if (nt != null) {
					LookupResult r = lookupEntity(sc, nt.getText(), new LookupHints(EntityKind.NAMESPACE, LookupType.SEARCH_LOCAL, LookupOption.IGNORE_USING));
					if (!r.isEmpty() && r.getEntity(0) instanceof NamespaceDescriptor) ns = (NamespaceDescriptor) r.getEntity(0);
				}
				if (ns == null) {
					ns = new NamespaceDescriptor(nt == null ? null : new EntityName(nt.getText()), EntityState.DEFINED);
					registerEntity(ns, sc);
					// members of an unnamed namespace are visible in the enclosing one
					if (nt == null) sc.addUsingNamespace(ns);
				}
				EntityOccurence nso = registerEntityOccurence(ns, EntityOccurence.DEFINITION, null);
				// the lookahead has read on to the brace, which may stand on a later line
				nso.setFileInfo(nso.getFile(), kw.getLine());
				if (isNamespaceExcluded(nso)) {
					ns.setExcluded();
					Token w = waterBlock(false);
					ns.setPlainCodeBody(w.getText());
				} else {
					match(LCURLY);
					beginNamespaceBody(nso);
					while (LA(1) != RCURLY && LA(1) != EOF) guarded_declaration(nso, true);
					endNamespaceBody(nso);
					match(RCURLY);
					nso.addComments(assignRemainingEntityComments());
				}
			}
		}
	;

/** using namespace N; using A::b; using typename A::b; using X = type; */
using_declaration
	:	LITERAL_using
		{
			Scope sc = declScope();
			if (LA(1) == LITERAL_namespace) {
				match(LITERAL_namespace);
				NameParse np = scoped_name(false);
				QualifiedName qn = typeName(np, EntityKind.NAMESPACE | EntityKind.NAMESPACEALIAS);
				NamespaceDescriptor ns = null;
				if (qn.isRegistered()) {
					EntityDescriptor e = qn.getLookupResult().getEntity(0);
					if (e instanceof NamespaceAliasDescriptor) ns = ((NamespaceAliasDescriptor) e).getTargetNamespace();
					else if (e instanceof NamespaceDescriptor) ns = (NamespaceDescriptor) e;
				}
				if (ns == null) {
					Tracer.trace("warning.guessedEntity", np.name.toString(), "using-directive", "namespace");
					ns = new NamespaceDescriptor(np.name, EntityState.GUESSED);
					registerEntity(ns, containerFor(qn.getLookupResult().getPreferredScope()));
				}
				sc.addUsingNamespace(ns);
				registerEntityOccurence(ns, EntityOccurence.USING, null);
			} else if (isIdentTok(LA(1)) && LA(2) == ASSIGNEQUAL) {
				Token n = LT(1);
				consume();
				match(ASSIGNEQUAL);
				TypeExpression te = type_id();
				NameParse np = new NameParse();
				np.name = new EntityName(n.getText());
				TypedefDescriptor td = createTypedefDescriptor(declName(np, EntityKind.TYPEDEF, CTX_DECL, false));
				td.setType(te);
				registerEntity(td, td.getOwnerScope());
				registerEntityOccurence(td, EntityOccurence.DEFINITION, null);
			} else {
				if (LA(1) == LITERAL_typename) match(LITERAL_typename);
				NameParse np = scoped_name(false);
				QualifiedName qn = typeName(np, EntityKind.ALL);
				if (qn.isRegistered()) {
					EntityDescriptor e = qn.getLookupResult().getEntity(0);
					sc.addUsingEntity(e);
					if (e.getKind() != EntityKind.FUNCTION_SET) registerEntityOccurence(e, EntityOccurence.USING, null);
				} else {
					trace("using-declaration of unknown name " + np.name);
				}
			}
			match(SEMICOLON);
		}
	;

asm_declaration
	:	LITERAL_asm
		{ if (LA(1) == LPAREN) { match(LPAREN); collectText(TXT_PAREN); match(RPAREN); } }
		SEMICOLON
	;

/** A C++/CLI attribute [...]; it goes to the next entity like a comment. */
cli_attribute
{ Token first = LT(1); }
	:	LSQUARE
		{
			String txt = "[" + collectText(TXT_BRACKET) + "]";
			match(RSQUARE);
			CommonToken at = new CommonToken(Comment, txt);
			at.setLine(first.getLine());
			at.setColumn(first.getColumn());
			processCLIAttribute(at);
		}
	;

/**
 * template<params> [where ...] declaration, template<> declaration (explicit specialisation),
 * template declaration (explicit instantiation); generic<params> likewise.
 */
template_declaration[EntityOccurence owner]
{ boolean cli = false; }
	:	(	LITERAL_template
		|	LITERAL_generic { cli = true; }
		)
		{
			if (LA(1) != LESSTHAN) {
				simple_declaration(owner, null, DeclarationSpecifiers.TEMPLATE_INST);
			} else if (LA(2) == GREATERTHAN) {
				match(LESSTHAN);
				match(GREATERTHAN);
				template_body(owner, null, DeclarationSpecifiers.TEMPLATE_SPEC);
			} else {
				TemplateParameterScope tps = new TemplateParameterScope(EntityState.DEFINED);
				Scope cur = m_context.getCurrentScope();
				tps.setOwnerScope(cur);
				if (cur instanceof TemplateParameterScope) tps.setOwnerTplParams((TemplateParameterScope) cur);
				tps.setCLI(cli);
				EntityOccurence tplo = registerEntityOccurence(tps, EntityOccurence.DEFINITION, null);
				beginTemplateParams(tplo);
				match(LESSTHAN);
				template_parameter(tps);
				while (LA(1) == COMMA) { match(COMMA); template_parameter(tps); }
				matchCloseAngle();
				while (LA(1) == LITERAL_where) constraint_clause();
				template_body(owner, tplo, DeclarationSpecifiers.TEMPLATE_DEF);
				endTemplateParams(tplo);
			}
		}
	;

template_body[EntityOccurence owner, EntityOccurence tplo, int dsKind]
	:	{
			if (LA(1) == LITERAL_template || LA(1) == LITERAL_generic && LA(2) == LESSTHAN) template_declaration(owner);
			else simple_declaration(owner, tplo, dsKind);
		}
	;

/** class T [= default], typename T, template<...> class T, or a non-type parameter */
template_parameter[TemplateParameterScope tps]
	:	{
			int t = LA(1), t2 = LA(2), t3 = LA(3);
			boolean typeParam = (t == LITERAL_class || t == LITERAL_typename)
				&& (t2 == COMMA || t2 == GREATERTHAN || t2 == SHIFTRIGHT || t2 == ASSIGNEQUAL
					|| isIdentTok(t2) && (t3 == COMMA || t3 == GREATERTHAN || t3 == SHIFTRIGHT || t3 == ASSIGNEQUAL));
			if (typeParam || t == LITERAL_template) {
				String tplParams = null;
				if (t == LITERAL_template) {
					match(LITERAL_template);
					match(LESSTHAN);
					tplParams = collectText(TXT_TARG);
					matchCloseAngle();
				}
				consume(); // class or typename
				EntityName n = null;
				if (isIdentTok(LA(1))) { n = new EntityName(LT(1).getText()); consume(); }
				TypeParameterDescriptor tp = new TypeParameterDescriptor(n);
				if (tplParams != null) tp.setTplParams(tplParams);
				if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); tp.setDefaultValue(collectText(TXT_TARG)); }
				registerEntity(tp, tps);
				registerEntityOccurence(tp, EntityOccurence.DEFINITION, null);
			} else {
				DeclarationSpecifiers ds = new DeclarationSpecifiers(DeclarationSpecifiers.ENTITY);
				decl_specifiers(ds, null, false);
				DeclChain dc = declarator(ds, null, CTX_TPARAM);
				String init = null;
				if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); init = collectText(TXT_TARG); }
				processDeclarator(dc.outer, ds, init);
			}
		}
	;

/** C++/CLI generic constraint: where T : A, B, ref class, gcnew() */
constraint_clause
	:	LITERAL_where
		{
			Token pn = LT(1);
			consume();
			match(COLON);
			StringBuffer sb = new StringBuffer();
			while (true) {
				if ((LA(1) == LITERAL_ref || LA(1) == LITERAL_value) && (LA(2) == LITERAL_class || LA(2) == LITERAL_struct)) {
					appendTok(sb, LT(1).getText()); consume();
					appendTok(sb, LT(1).getText()); consume();
				} else if (LA(1) == ID && "gcnew".equals(LT(1).getText()) && LA(2) == LPAREN) {
					sb.append("gcnew()");
					consume(); match(LPAREN); match(RPAREN);
				} else {
					int j = scanName(1);
					if (j < 0) throw new NoViableAltException(LT(1), getFilename());
					for (int i = 1; i < j; i++) { sb.append(LT(1).getText()); consume(); }
				}
				if (LA(1) != COMMA) break;
				match(COMMA);
				sb.append(", ");
			}
			registerTemplateParameterConstraintList(pn.getText(), sb.toString());
		}
	;

/**
 * [attributes] decl-specifiers [init-declarator {, init-declarator}] ;
 * A function definition ends the declaration without ';'.
 */
simple_declaration[EntityOccurence owner, EntityOccurence tplo, int dsKind]
{ DeclarationSpecifiers ds = new DeclarationSpecifiers(dsKind); boolean bodyRead = false; }
	:	{
			m_declOcc = null;
			while (LA(1) == LSQUARE) cli_attribute();
			decl_specifiers(ds, tplo, false);
			if (LA(1) != SEMICOLON) {
				bodyRead = init_declarator(ds, tplo);
				while (!bodyRead && LA(1) == COMMA) {
					match(COMMA);
					bodyRead = init_declarator(ds, tplo);
				}
			}
			if (!bodyRead) match(SEMICOLON);
			if (m_declOcc != null) m_declOcc.addComments(assignRemainingEntityComments());
		}
	;

/**
 * Keywords, cv-qualifiers, a built-in type, a class or enum specifier or a type name. A name is
 * taken as the type only while no type has been seen and it is not followed by a parameter list
 * (constructors, conversion functions).
 */
decl_specifiers[DeclarationSpecifiers ds, EntityOccurence tplo, boolean typeOnly]
{ boolean sawType = false; }
	:	{
			while (true) {
				int t = LA(1);
				if (isSpecKeyword(t) && !(t == LITERAL_extern && LA(2) == StringLiteral)) {
					ds.addSpecifier(t);
					consume();
				} else if ((t == LITERAL_event || t == LITERAL_property || t == LITERAL_delegate) && !sawType && !typeOnly
						&& (isBuiltinType(LA(2)) || isIdentTok(LA(2)) || LA(2) == SCOPE || isSpecKeyword(LA(2)) || LA(2) == LITERAL_typename)) {
					ds.addSpecifier(t);
					consume();
				} else if (isBuiltinType(t)) {
					ds.addSpecifier(t);
					consume();
					sawType = true;
				} else if (!sawType && (t == LITERAL_class || t == LITERAL_struct || t == LITERAL_union
						|| (t == LITERAL_ref || t == LITERAL_value || t == LITERAL_interface) && (LA(2) == LITERAL_class || LA(2) == LITERAL_struct))) {
					class_specifier(ds, tplo);
					sawType = true;
				} else if (!sawType && t == LITERAL_enum) {
					enum_specifier(ds, tplo);
					sawType = true;
				} else if (isAccessKw(t) && LA(2) != COLON && !typeOnly) {
					// C++/CLI visibility of a top-level type
					consume();
				} else if (!sawType && t == LITERAL_typename) {
					match(LITERAL_typename);
					NameParse np = scoped_name(false);
					processUserTypeSpecifier(typeName(np, EntityKind.TYPE_SPECIFIERS), ds);
					sawType = true;
				} else if (!sawType && userTypeAhead(typeOnly)) {
					NameParse np = scoped_name(false);
					// the type of an event is a delegate, which is declared like a function
					processUserTypeSpecifier(typeName(np, ds.getKind() == DeclarationSpecifiers.EVENT ? EntityKind.TYPE_SPECIFIERS | EntityKind.FUNCTION | EntityKind.FUNCTION_SET : EntityKind.TYPE_SPECIFIERS), ds);
					sawType = true;
				} else {
					break;
				}
			}
		}
	;

/**
 * class / struct / union / ref|value|interface class|struct, with name, base clause and body;
 * without a body it forward-declares or references the class.
 */
class_specifier[DeclarationSpecifiers ds, EntityOccurence tplo]
{ int key = 0; QualifiedName qn = null; EntityOccurence eo = null; }
	:	{
			int t = LA(1);
			int line = LT(1).getLine();
			if (t == LITERAL_class) key = ClassDescriptor.ckCLASS;
			else if (t == LITERAL_struct) key = ClassDescriptor.ckSTRUCT;
			else if (t == LITERAL_union) key = ClassDescriptor.ckUNION;
			else {
				boolean st = LA(2) == LITERAL_struct;
				if (t == LITERAL_ref) key = st ? ClassDescriptor.ckREF_STRUCT : ClassDescriptor.ckREF_CLASS;
				else if (t == LITERAL_value) key = st ? ClassDescriptor.ckVALUE_STRUCT : ClassDescriptor.ckVALUE_CLASS;
				else key = st ? ClassDescriptor.ckINTERFACE_STRUCT : ClassDescriptor.ckINTERFACE_CLASS;
				consume();
			}
			consume();
			while (LA(1) == LSQUARE) cli_attribute();
			if (LA(1) == SCOPE || isIdentTok(LA(1)) && !((LA(1) == LITERAL_abstract || LA(1) == LITERAL_sealed) && (LA(2) == LCURLY || LA(2) == COLON))) {
				NameParse np = scoped_name(true);
				qn = declName(np, EntityKind.CLASS | EntityKind.CLASS_TEMPLATE, CTX_DECL, ds.isFriend());
				eo = createClassOccurence(qn, tplo, ds, key);
			} else {
				ClassDescriptor acls = new ClassDescriptor(null, EntityState.DECLARED, key);
				eo = registerEntityOccurence(acls, EntityOccurence.UNKNOWN, null);
			}
			// the lookahead may have read on to the brace of a later line
			eo.setFileInfo(eo.getFile(), line);
			ClassDescriptor cls = (ClassDescriptor) eo.getEntity();
			while (LA(1) == LITERAL_abstract || LA(1) == LITERAL_sealed) {
				cls.addSpecifier(LA(1));
				consume();
			}
			boolean body = false;
			if (LA(1) == COLON || LA(1) == LCURLY) {
				body = true;
				// asked before the definition registers the class, so its name is still unqualified
				boolean excluded = isClassExcluded(cls);
				processClassDefinition(qn, eo);
				if (LA(1) == COLON) cls.setBaseClasses(base_clause(key));
				if (excluded) {
					cls.setExcluded();
					Token w = waterBlock(false);
					cls.setPlainCodeBody(w.getText());
				} else {
					match(LCURLY);
					beginClassBody(eo);
					while (LA(1) != RCURLY && LA(1) != EOF) member_declaration(eo);
					endClassBody(eo);
					match(RCURLY);
				}
				if (qn == null && ds.getKind() != DeclarationSpecifiers.TYPEDEF) {
					// an unnamed class (or union) is a member of the enclosing scope
					registerEntity(cls, declScope());
				}
			} else {
				processClassSpecifier(qn, eo, ds);
			}
			DeclarationSpecifier sp = new DeclarationSpecifier(eo.getEntity());
			sp.setElaborated(!body);
			ds.addSpecifier(sp);
			m_declOcc = eo;
		}
	;

/** : [virtual] [access] base, ... */
base_clause[int key] returns [LinkedList<ParentLink> bases = new LinkedList<ParentLink>()]
	:	COLON
		{
			while (true) {
				// class: private; struct, union and the C++/CLI keys (bases always public there): public
				int access = (key == ClassDescriptor.ckCLASS) ? AccessRule.PRIVATE : AccessRule.PUBLIC;
				boolean virt = false;
				while (true) {
					int t = LA(1);
					if (t == LITERAL_virtual) virt = true;
					else if (t == LITERAL_public) access = AccessRule.PUBLIC;
					else if (t == LITERAL_protected) access = AccessRule.PROTECTED;
					else if (t == LITERAL_private) access = AccessRule.PRIVATE;
					else break;
					consume();
				}
				NameParse np = scoped_name(false);
				DeclarationSpecifiers bds = new DeclarationSpecifiers(DeclarationSpecifiers.TYPEID);
				processUserTypeSpecifier(typeName(np, EntityKind.CLASS | EntityKind.TYPEDEF | EntityKind.CLASS_TEMPLATE | EntityKind.TYPE_PARAMETER), bds);
				EntityDescriptor be = bds.getTypeSpecifier().getUserTypeDescriptor();
				bases.add(new ParentLink(be, access, virt));
				if (LA(1) != COMMA) break;
				match(COMMA);
			}
		}
	;

/**
 * One member of a class body: access section, using, template, property, nested type, data
 * member or member function. A failing member is cleaned up and skipped.
 */
member_declaration[EntityOccurence clso]
{
	SourceFileDescriptor savedFile = m_context.getCurrentFile();
	SourceCodeElement savedElem = savedFile.getCurrentCodeElement();
	Scope savedScope = m_context.getCurrentScope();
}
	:	{
			int t = LA(1);
			if (t == INCLUDE_FILE_BEGIN) { match(INCLUDE_FILE_BEGIN); beginIncludeFile(); }
			else if (t == INCLUDE_FILE_EOF) { match(INCLUDE_FILE_EOF); if (m_context.getFileStackSize() > 1) endIncludeFile(); }
			else if (isAccessSection()) {
				int access = t == LITERAL_public ? AccessRule.PUBLIC : (t == LITERAL_protected ? AccessRule.PROTECTED : AccessRule.PRIVATE);
				consume();
				// C++/CLI: "public protected" etc.; a Qt-like "public slots" keeps the access
				if (isAccessKw(LA(1)) && access == AccessRule.PUBLIC && LA(1) == LITERAL_protected) access = AccessRule.PROTECTED;
				if (LA(1) != COLON) consume();
				match(COLON);
				((ClassDescriptor) clso.getEntity()).setNewMembersAccess(access);
			}
			else if (t == LITERAL_using) using_declaration();
			else if (t == LITERAL_template || t == LITERAL_generic && LA(2) == LESSTHAN) template_declaration(clso);
			else if (t == SEMICOLON) match(SEMICOLON);
			else simple_declaration(clso, null, DeclarationSpecifiers.ENTITY);
		}
	;
	exception
	catch [RecognitionException ex] {
		if (inputState.guessing==0) {
			reportError(ex);
			recoverDeclaration(ex, savedFile, savedElem, savedScope, true);
		} else {
			throw ex;
		}
	}
	catch [RuntimeException ex] {
		if (inputState.guessing==0) {
			recoverDeclaration(ex, savedFile, savedElem, savedScope, true);
		} else {
			throw ex;
		}
	}

/**
 * enum [name] [: type] [{ enumerators }]; enum class|struct is a C++/CLI class
 * whose enumerators are its fields.
 */
enum_specifier[DeclarationSpecifiers ds, EntityOccurence tplo]
	:	LITERAL_enum
		{
			EntityOccurence eo = null;
			boolean body = false;
			if (LA(1) == LITERAL_class || LA(1) == LITERAL_struct) {
				int key = LA(1) == LITERAL_struct ? ClassDescriptor.ckENUM_STRUCT : ClassDescriptor.ckENUM_CLASS;
				consume();
				NameParse np = scoped_name(true);
				QualifiedName qn = declName(np, EntityKind.CLASS | EntityKind.CLASS_TEMPLATE, CTX_DECL, false);
				eo = createClassOccurence(qn, tplo, ds, key);
				if (LA(1) == COLON) { match(COLON); collectText(TXT_CTORINIT); }
				if (LA(1) == LCURLY) {
					body = true;
					processClassDefinition(qn, eo);
					ClassDescriptor cls = (ClassDescriptor) eo.getEntity();
					match(LCURLY);
					beginClassBody(eo);
					while (isIdentTok(LA(1))) {
						VariableDescriptor v = new VariableDescriptor(new EntityName(LT(1).getText()), EntityState.DEFINED);
						consume();
						if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); v.setInitExpr(collectText(TXT_ENUM)); }
						DeclarationSpecifiers vds = new DeclarationSpecifiers(DeclarationSpecifiers.ENTITY);
						vds.addSpecifier(new DeclarationSpecifier(cls));
						v.setType(new TypeExpression(vds));
						registerEntity(v, cls);
						registerEntityOccurence(v, EntityOccurence.DEFINITION, null);
						if (LA(1) != COMMA) break;
						match(COMMA);
					}
					endClassBody(eo);
					match(RCURLY);
				} else {
					processClassSpecifier(qn, eo, ds);
				}
			} else {
				QualifiedName qn = null;
				NameParse np = null;
				if (LA(1) == SCOPE || isIdentTok(LA(1))) {
					np = scoped_name(true);
					qn = declName(np, EntityKind.ENUM, CTX_DECL, false);
				}
				if (LA(1) == COLON) { match(COLON); collectText(TXT_ENUM); }
				EnumDescriptor enm = null;
				if (qn != null && qn.isRegistered() && qn.getLookupResult().getEntity(0) instanceof EnumDescriptor) {
					enm = (EnumDescriptor) qn.getLookupResult().getEntity(0);
				}
				if (LA(1) == LCURLY) {
					body = true;
					boolean isNew = enm == null;
					if (isNew) enm = new EnumDescriptor(qn == null ? null : qn.getNameObj(), EntityState.DEFINED);
					enm.setState(EntityState.DEFINED);
					eo = registerEntityOccurence(enm, EntityOccurence.DEFINITION, null);
					match(LCURLY);
					m_context.getCurrentFile().enterCodeElement(eo);
					while (isIdentTok(LA(1))) {
						EnumeratorDescriptor er = new EnumeratorDescriptor(new EntityName(LT(1).getText()), EntityState.DEFINED);
						consume();
						if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); er.setValue(collectText(TXT_ENUM)); }
						enm.addMember(er);
						registerEntityOccurence(er, EntityOccurence.DEFINITION, null);
						if (LA(1) != COMMA) break;
						match(COMMA);
					}
					m_context.getCurrentFile().leaveCurrentCodeElement();
					match(RCURLY);
					eo.addComments(assignRemainingEntityComments());
					// registered after the enumerators, so that a namespace takes them in too
					if (qn != null && isNew) registerEntity(enm, qn.getQualScope());
					else if (qn == null && ds.getKind() != DeclarationSpecifiers.TYPEDEF) registerEntity(enm, declScope());
				} else {
					if (qn == null) throw new NoViableAltException(LT(1), getFilename());
					if (enm == null) {
						QualifiedName rq = typeName(np, EntityKind.ENUM);
						if (rq.isRegistered()) enm = (EnumDescriptor) rq.getLookupResult().getEntity(0);
						else {
							boolean fwd = LA(1) == SEMICOLON;
							if (!fwd) Tracer.trace("warning.guessedEntity", qn.getNameStr(), "enum-specifier", "enum");
							enm = new EnumDescriptor(qn.getNameObj(), fwd ? EntityState.DECLARED : EntityState.GUESSED);
							registerEntity(enm, qn.getQualScope());
						}
					}
					eo = registerEntityOccurence(enm, LA(1) == SEMICOLON ? EntityOccurence.ELABORATED_DECLARATION : EntityOccurence.REFERENCE, null);
				}
			}
			DeclarationSpecifier sp = new DeclarationSpecifier(eo.getEntity());
			sp.setElaborated(!body);
			ds.addSpecifier(sp);
			m_declOcc = eo;
		}
	;

/**
 * declarator [: bits] [= init | (args)] or, for a function, [= 0] [ctor-initializer] body;
 * returns whether a body (function, property or event block) ended the declaration.
 */
init_declarator[DeclarationSpecifiers ds, EntityOccurence tplo] returns [boolean bodyRead = false]
{ DeclChain dc = null; String init = null; }
	:	dc=declarator[ds, tplo, CTX_DECL]
		{
			if (dc.fd != null) {
				FunctionDescriptor fd = dc.fd;
				if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); init = collectText(TXT_INIT); }
				if (ds.isFriend()) {
					FunctionDescriptor prev = lookupFunction(fd.getOwnerScope(), fd, new LookupHints(EntityKind.FUNCTION | EntityKind.FUNCTION_SET | EntityKind.FUNCTION_TEMPLATE, LookupType.SEARCH_LOCAL, LookupOption.IGNORE_USING));
					if (prev != null) trace("friend declaration of known function " + prev.getNameStr());
				}
				if (LA(1) == LCURLY || LA(1) == COLON || LA(1) == LITERAL_try) {
					LinkedList bodyTokens = function_definition(fd, dc.feo);
					ds.setFunctionDefinition();
					processDeclarator(dc.outer, ds, init);
					FunctionDescriptor efd = (FunctionDescriptor) dc.core.getEntityOccurence().getEntity();
					if (bodyTokens != null && needFindUsedEntities(efd)) findUsedEntities(efd, bodyTokens);
					bodyRead = true;
				} else {
					processDeclarator(dc.outer, ds, init);
				}
			} else {
				if (LA(1) == COLON) { match(COLON); dc.core.setBitLength(collectText(TXT_BITS)); }
				if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); init = collectText(TXT_INIT); }
				else if (LA(1) == LPAREN) { match(LPAREN); init = collectText(TXT_PAREN); match(RPAREN); }
				boolean block = LA(1) == LCURLY && (ds.isProperty() || ds.getKind() == DeclarationSpecifiers.EVENT);
				processDeclarator(dc.outer, ds, init);
				if (block) {
					if (ds.getKind() == DeclarationSpecifiers.EVENT) event_block(dc.core.getEntityOccurence());
					else property_block(dc.core.getEntityOccurence());
					bodyRead = true;
				}
			}
			m_declOcc = dc.core.getEntityOccurence();
		}
	;

/** [try] [: mem-initializers] { WATER } [handlers]; returns the body tokens */
function_definition[FunctionDescriptor fd, EntityOccurence feo] returns [LinkedList bodyTokens = null]
{ boolean tryBlock = false; }
	:	{
			if (LA(1) == LITERAL_try) { match(LITERAL_try); tryBlock = true; fd.setTryBody(true); }
			if (LA(1) == COLON) { match(COLON); fd.setCtorInit(collectText(TXT_CTORINIT)); }
			Token w = waterBlock(true);
			fd.setBody(w.getText());
			if (feo != null) feo.setOccurenceKind(EntityOccurence.DEFINITION);
			if (w instanceof WaterFuncBodyToken) bodyTokens = ((WaterFuncBodyToken) w).getBodyTokens();
			while (tryBlock && LA(1) == LITERAL_catch) {
				match(LITERAL_catch);
				match(LPAREN);
				collectText(TXT_PAREN);
				match(RPAREN);
				waterBlock(false);
			}
		}
	;

/** { accessor declarations } of a C++/CLI property, nested under the property occurence */
property_block[EntityOccurence po]
	:	LCURLY
		{
			VariableDescriptor pv = (VariableDescriptor) po.getEntity();
			m_context.getCurrentFile().enterCodeElement(po);
			while (LA(1) != RCURLY && LA(1) != EOF) {
				if (isAccessSection()) { consume(); if (LA(1) != COLON) consume(); match(COLON); }
				else simple_declaration(po, null, DeclarationSpecifiers.TYPEID);
			}
			m_context.getCurrentFile().leaveCurrentCodeElement();
			match(RCURLY);
			handlePropertyContent(pv, po);
		}
	;

/** { add/remove/raise } of a C++/CLI event, kept as its source text */
event_block[EntityOccurence evo]
	:	{
			Token lc = LT(1);
			Token w = waterBlock(false);
			Token rc = m_lastRcurly;
			String code = null;
			// ANTLR columns count from 1; getCode takes a 0-based start and an end one past the '}'
			if (lc.getLine() > 0 && rc != null && rc.getLine() >= lc.getLine()) {
				try {
					code = getCode(getFilename(), lc.getLine(), lc.getColumn() - 1, rc.getLine(), rc.getColumn() + 1);
				} catch (RuntimeException ex) {
					code = null;
				}
			}
			if (code == null || code.length() == 0) code = "{" + w.getText() + "}";
			EntityDescriptor e = evo.getEntity();
			if (e instanceof EventDescriptor) ((EventDescriptor) e).setCode(code);
		}
	;

/** ptr-operator* direct-declarator */
declarator[DeclarationSpecifiers ds, EntityOccurence tplo, int ctx] returns [DeclChain dc = null]
{ Declarator p = null; }
	:	{
			while (isCallConv(LA(1))) consume();
			if (ptrOpAhead()) {
				p = ptr_operator();
				dc = declarator(ds, tplo, ctx);
				dc.wrap(p);
			} else {
				dc = direct_declarator(ds, tplo, ctx);
			}
		}
	;

/** * & && ^ % or Class::* followed by cv-qualifiers */
ptr_operator returns [Declarator p = null]
	:	{
			int t = LA(1);
			if (t == STAR) { consume(); p = new Declarator(Declarator.PTR); }
			else if (t == AMPERSAND || t == AND) { consume(); p = new Declarator(Declarator.REFPTR); }
			else if (t == BITWISEXOR) { consume(); p = new Declarator(Declarator.CLIPTR); }
			else if (t == MOD) { consume(); p = new Declarator(Declarator.CLITRACKING); }
			else {
				NameParse np = scoped_name(false);
				DeclarationSpecifiers tmp = new DeclarationSpecifiers(DeclarationSpecifiers.TYPEID);
				EntityOccurence ceo = processUserTypeSpecifier(typeName(np, EntityKind.TYPE_SPECIFIERS), tmp);
				match(SCOPE);
				match(STAR);
				p = new Declarator(ceo, Declarator.MEMBERPTR);
			}
			while (LA(1) == LITERAL_const || LA(1) == LITERAL_volatile || isCallConv(LA(1))) {
				if (!isCallConv(LA(1))) p.addQualifier(LA(1));
				consume();
			}
		}
	;

/**
 * ( declarator ) | name | nothing (abstract), then parameter lists and array dimensions.
 * A name directly followed by a parameter list declares a function.
 */
direct_declarator[DeclarationSpecifiers ds, EntityOccurence tplo, int ctx] returns [DeclChain dc = null]
	:	{
			if (LA(1) == LPAREN && isGroupingParen(ctx)) {
				match(LPAREN);
				dc = declarator(ds, tplo, ctx);
				match(RPAREN);
			} else if (isDeclaratorNameStart()) {
				NameParse np = scoped_name(true);
				int dk = ds.getKind();
				boolean funcNext = LA(1) == LPAREN && dk != DeclarationSpecifiers.TYPEDEF
					&& dk != DeclarationSpecifiers.EVENT && isParamListAhead();
				dc = makeCore(np, ds, tplo, funcNext, ctx);
				if (funcNext) function_suffix(dc.fd, dc.feo);
			} else {
				if (ctx == CTX_DECL && LA(1) != COLON) throw new NoViableAltException(LT(1), getFilename());
				dc = makeCore(null, ds, tplo, false, ctx);
			}
			while (true) {
				if (LA(1) == LSQUARE) {
					match(LSQUARE);
					String dim = collectText(TXT_BRACKET);
					match(RSQUARE);
					addDimension(dc.core, dim);
				} else if (LA(1) == LPAREN && isParamListAhead()) {
					FunctionDescriptor afd = createFunctionDescriptor(null);
					EntityOccurence afeo = new EntityOccurence(afd, EntityOccurence.DECLARATION);
					Declarator fl = new Declarator(afeo, Declarator.FUNCTION);
					fl.setCompound();
					function_suffix(afd, afeo);
					dc.wrap(fl);
				} else {
					break;
				}
			}
		}
	;

/** ( parameters ) cv-qualifiers exception-specification C++/CLI-modifiers */
function_suffix[FunctionDescriptor fd, EntityOccurence feo]
	:	LPAREN
		{
			beginFunctionParameters(feo);
			if (LA(1) == LITERAL_void && LA(2) == RPAREN) {
				match(LITERAL_void);
			} else {
				while (LA(1) != RPAREN) {
					if (LA(1) == ELLIPSIS) { match(ELLIPSIS); fd.addEllipsis(); break; }
					parameter_declaration();
					if (LA(1) == COMMA) match(COMMA);
					else if (LA(1) != ELLIPSIS) break;
				}
			}
			endFunctionParameters(feo);
		}
		RPAREN
		{
			while (true) {
				int t = LA(1);
				if (t == LITERAL_const || t == LITERAL_volatile) {
					fd.addQualifier(new DeclarationSpecifier(t));
					consume();
				} else if (t == LITERAL_override || t == LITERAL_sealed || t == LITERAL_abstract || t == LITERAL_new) {
					fd.addSpecifier(new DeclarationSpecifier(t));
					consume();
				} else if (t == LITERAL_throw) {
					match(LITERAL_throw);
					match(LPAREN);
					fd.setThrow(true);
					while (LA(1) != RPAREN) {
						if (LA(1) == ELLIPSIS) { match(ELLIPSIS); continue; }
						fd.addExceptionType(type_id());
						if (LA(1) != COMMA) break;
						match(COMMA);
					}
					match(RPAREN);
				} else {
					break;
				}
			}
		}
	;

/** [attributes] decl-specifiers declarator [= default] */
parameter_declaration
{ DeclarationSpecifiers ds = new DeclarationSpecifiers(DeclarationSpecifiers.ENTITY); DeclChain dc = null; String init = null; }
	:	{
			while (LA(1) == LSQUARE) cli_attribute();
			decl_specifiers(ds, null, false);
			dc = declarator(ds, null, CTX_PARAM);
			if (LA(1) == ASSIGNEQUAL) { match(ASSIGNEQUAL); init = collectText(TXT_PARAM); }
			processDeclarator(dc.outer, ds, init);
		}
	;

/** type-specifiers and abstract pointer operators, as a type expression (template arguments, throw) */
type_id returns [TypeExpression te = null]
{ DeclarationSpecifiers ds = new DeclarationSpecifiers(DeclarationSpecifiers.TYPEID); }
	:	{
			decl_specifiers(ds, null, true);
			te = new TypeExpression(ds);
			while (ptrOpAhead()) te = wrapType(ptr_operator(), te);
			if (LA(1) == LSQUARE) {
				ArrayList<String> dims = new ArrayList<String>();
				while (LA(1) == LSQUARE) { match(LSQUARE); dims.add(collectText(TXT_BRACKET)); match(RSQUARE); }
				te = new TypeExpression(te, dims);
			}
		}
	;

/**
 * [::] component {:: component}; each qualifier is resolved to a scope as it is read (an unknown
 * one is guessed: a class when guessClass, a namespace otherwise).
 */
scoped_name[boolean guessClass] returns [NameParse np = new NameParse()]
{ EntityName id = null; }
	:	{
			if (LA(1) == SCOPE) {
				match(SCOPE);
				np.qualScope = m_context.getNameTable().getGlobalScope();
				np.qualified = true;
			}
			id = name_component();
			while (LA(1) == SCOPE && isComponentStart(LA(2))) {
				match(SCOPE);
				np.qualScope = resolveQualifier(np, id, guessClass);
				np.qualified = true;
				id = name_component();
			}
			np.name = id;
		}
	;

/** identifier [template-arguments] | ~identifier | !identifier | operator ... */
name_component returns [EntityName en = null]
	:	{
			if (LA(1) == LITERAL_template) match(LITERAL_template);
			int t = LA(1);
			if (t == TILDE || t == NOT) {
				consume();
				Token it = LT(1);
				if (!isIdentTok(it.getType())) throw new MismatchedTokenException(tokenNames, it, ID, false, getFilename());
				consume();
				en = new EntityName((t == TILDE ? "~" : "!") + it.getText());
			} else if (t == LITERAL_operator) {
				match(LITERAL_operator);
				en = operator_name();
			} else {
				Token it = LT(1);
				if (!isIdentTok(t)) throw new MismatchedTokenException(tokenNames, it, ID, false, getFilename());
				consume();
				if (LA(1) == LESSTHAN && skipAngles(1) > 0) {
					en = new EntityName(it.getText(), template_args());
				} else {
					en = new EntityName(it.getText());
				}
			}
		}
	;

/** the operator after 'operator', or the type of a conversion function */
operator_name returns [EntityName en = null]
	:	{
			int t = LA(1);
			if (t == LPAREN) { match(LPAREN); match(RPAREN); en = new EntityName("operator ()"); }
			else if (t == LSQUARE) { match(LSQUARE); match(RSQUARE); en = new EntityName("operator []"); }
			else if (t == LITERAL_new || t == LITERAL_delete) {
				String s = LT(1).getText();
				consume();
				if (LA(1) == LSQUARE && LA(2) == RSQUARE) { consume(); consume(); s += "[]"; }
				en = new EntityName("operator " + s);
			}
			else if (isOperatorTok(t)) { String s = LT(1).getText(); consume(); en = new EntityName("operator " + s); }
			else {
				DeclarationSpecifiers ds = new DeclarationSpecifiers(DeclarationSpecifiers.TYPEID);
				decl_specifiers(ds, null, true);
				TypeExpression te = new TypeExpression(ds);
				while (isPtrOpTok(LA(1))) te = wrapType(ptr_operator(), te);
				en = new EntityName(te);
			}
		}
	;

/** < argument {, argument} > ; a type-id argument keeps its type expression */
template_args returns [ArrayList<TemplateArgument> args = new ArrayList<TemplateArgument>()]
	:	LESSTHAN
		{
			if (LA(1) != GREATERTHAN && LA(1) != SHIFTRIGHT) {
				while (true) {
					if (typeIdAhead()) args.add(new TemplateArgument(type_id()));
					else args.add(new TemplateArgument(collectText(TXT_TARG), TemplateArgument.EXPR));
					if (LA(1) != COMMA) break;
					match(COMMA);
				}
			}
			matchCloseAngle();
		}
	;
