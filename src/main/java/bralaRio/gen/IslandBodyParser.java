/*
 * Scans a function body token by token, resolving qualified names against a name table and
 * reporting the classes, namespaces and class typedefs they refer to through overridable hooks,
 * while passing every other token through unparsed. function_body creates a local scope, then
 * loops to end of input: qualified names go to inbody_qualified_name, using clauses to the using
 * rules, and other tokens are simply consumed. inbody_qualified_name resolves one segment per '::'
 * with lookupEntity, builds implicit class descriptors for instantiated templates, and registers
 * unqualified unresolved names as locals. id_or_templid_or_operatorid speculatively tests whether
 * a following '<' opens a template argument list before parsing it for real. The shared fields
 * m_funcBodyScope, m_fd and m_context must be set before lookups run, and lookups and hook calls
 * happen only while inputState.guessing is zero.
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

import bralaRio.context.ParsingContext;
import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.ClassTemplate;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.EntityName;
import bralaRio.entities.EntityState;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.NamespaceAliasDescriptor;
import bralaRio.entities.NamespaceDescriptor;
import bralaRio.entities.Scope;
import bralaRio.entities.TemplateArgument;
import bralaRio.entities.TypedefDescriptor;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupOption;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;
import bralaRio.types.TypeExpression;

import java.util.ArrayList;

import tracer.Tracer;

public class IslandBodyParser extends LLkParser       implements IslandBodyParserTokenTypes
 {
	/**
	 * Supplies the name table; global_scope_reference reads its global scope when a name starts
	 * with '::'.
	 */
	protected ParsingContext m_context=null;
	// currently processed function
	protected FunctionDescriptor m_fd=null;
	// where we store local names
	protected NamespaceDescriptor m_funcBodyScope=null;
	/**
	 * Forwards diagnostic text to Tracer; the rules call it on entry with a "matching" or "trying"
	 * prefix depending on guessing mode.
	 */
	protected void trace(String s) { Tracer.trace(s); }
	    
	// management of local function scope 
	protected NamespaceDescriptor createFuncBodyScope() {
		// The default throws, so a subclass must supply the scope; function_body stores the result
		// in m_funcBodyScope before any name in the body is looked up.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void destroyFuncBodyScope() {
		// function_body calls this only after matching end of input; when it catches a
		// RecognitionException and recovers, this hook is not reached.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	// local name registration
	protected void createLocalEntity(EntityName id) {
		// Invoked by inbody_qualified_name only for a name with no '::' that is not a template id
		// and that lookupEntity could not find.
		throw new UnsupportedOperationException("this method should be overriden!");
	}

	protected LookupResult lookupEntity(Scope qualifyingScope,String name,LookupHints luHints)
	{
		// Callers only test isEmpty and read getEntity(0), so only the first result matters;
		// qualifyingScope may be m_funcBodyScope, the global scope, or a scope resolved from an
		// earlier segment.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void processReferencedEntity(EntityDescriptor refe)
	{
		// Receives each non-null entity returned by inbody_qualified_name from the body loop,
		// using declarations, names inside template arguments, and conversion-operator type names.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	// end of file processing hook
	protected void endTranslationUnit() {
		// Reached from syncToFollowSet when error recovery consumes the end-of-file token as its
		// first skipped token.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	// end of include file processing hook
	protected void endIncludeFile() {
		// Reached from syncToFollowSet whenever recovery passes an INCLUDE_FILE_EOF marker, so
		// include-file boundaries are still reported while tokens are skipped.
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/**
	 * Error recovery that always consumes one token, then keeps consuming until end of file or a
	 * token in FOLLOW, which is left in the input. For example, with tokens x y z and a FOLLOW set
	 * holding only z, x is taken unconditionally, y by the loop, and z stays next. Taking the
	 * first token even when it is already in FOLLOW guarantees progress after an error.
	 */
	private void syncToFollowSet(BitSet FOLLOW) throws RecognitionException,TokenStreamException {
		// Collects the text of every skipped token solely for the trace message at the end.
		StringBuffer consTokens=new StringBuffer();
		// consume at least one token
		if (LA(1)==INCLUDE_FILE_EOF) {
			match(INCLUDE_FILE_EOF);
			endIncludeFile();
			consTokens.append("INCLUDE_FILE_EOF ");
		} else if (LA(1)==EOF) {
			match(EOF);
			endTranslationUnit();
			consTokens.append("EOF ");
		} else {
			consTokens.append(LT(1).getText()).append(" ");
			consume();
		}
		// The loop stops in front of EOF rather than consuming it, so only the unconditional first
		// step can ever consume end of file.
		while(LA(1)!=EOF && !FOLLOW.member(LA(1))) {
			if (LA(1)==INCLUDE_FILE_EOF) {
				match(INCLUDE_FILE_EOF);
				endIncludeFile();
				consTokens.append("INCLUDE_FILE_EOF ");
			} else if (LA(1)==EOF) {
				match(EOF);
				endTranslationUnit();
				consTokens.append("EOF ");
			} else {
				consTokens.append(LT(1).getText()).append(" ");
				consume();
			}
		}
		// the FOLLOW token itself is left in the input
		trace("CONSUMED SYNC TOKENS: "+consTokens);
	}	
/**
 * Lets LLkParser report the error as usual, then prints the stack trace to standard error as well.
 */
public void reportError(RecognitionException ex) {
	super.reportError(ex);
	ex.printStackTrace();
}
/**
 * Used by the catch-all branch of inbody_qualified_name for exceptions other than recognition
 * errors, such as a failing cast while resolving a name.
 */
public void reportError(Exception ex) {
	System.err.println(ex);
	ex.printStackTrace();	
}
/**
 * k is the lookahead depth passed to LLkParser; setting tokenNames lets error messages show names
 * from _tokenNames.
 */
protected IslandBodyParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public IslandBodyParser(TokenBuffer tokenBuf) {
  // Public constructors fix the lookahead depth at 1.
  this(tokenBuf,1);
}

protected IslandBodyParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public IslandBodyParser(TokenStream lexer) {
  this(lexer,1);
}

public IslandBodyParser(ParserSharedInputState state) {
  // Shares input state with another parser, so both read the same token stream and the same
  // guessing level.
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Each loop pass takes one alternative: a tilde not followed by ID, a qualified name, a using
	 * clause, or a single token from _tokenSet_1, which lets ordinary statements pass unparsed.
	 * The loop ends at the first token fitting none of them, which must then be end of input.
	 */
	public final void function_body() throws RecognitionException, TokenStreamException, Exception {
		
		
		EntityDescriptor refe = null;
		
		try {      // for error handling
			{
			// func body scope is not created in the guessing mode
			if (inputState.guessing==0) {
				// Skipped in guessing mode, so a speculative pass creates no scope.
				m_funcBodyScope = createFuncBodyScope();
			}
			{
			_loop3:
			do {
				// A tilde followed by ID is left to the qualified-name branch, where it becomes
				// part of a destructor name such as ~Foo.
				if ((LA(1)==TILDE) && (LA(2)!=ID)) {
					match(TILDE);
				}
				else if ((_tokenSet_0.member(LA(1)))) {
					// Null hints select the default full search; a null name buffer means no name
					// text is collected.
					refe=inbody_qualified_name(null,null);
					if ( inputState.guessing==0 ) {
						if (refe != null) processReferencedEntity(refe);
					}
				}
				else if ((LA(1)==LITERAL_using)) {
					inbody_using_directive_or_declaration();
				}
				else if ((_tokenSet_1.member(LA(1)))) {
					match(_tokenSet_1);
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			// The local scope is destroyed only after EOF_TYPE is matched, so lookups for every
			// name in the body see it.
			match(Token.EOF_TYPE);
			if ( inputState.guessing==0 ) {
				destroyFuncBodyScope();
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Outside guessing the error is reported and recover skips to _tokenSet_2; inside
				// guessing it is rethrown so the enclosing predicate fails.
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
	}
	
/**
 * We look for references to entities
 */
	public final EntityDescriptor  inbody_qualified_name(LookupHints luHints,
		StringBuffer nameStr
	) throws RecognitionException, TokenStreamException, Exception {
		// The result is the last entity worth reporting that resolution met: a qualifier scope, an
		// instantiated template class, or a final namespace, class or class typedef. For N::f with
		// N a namespace and f a function, the loop sets refe to N, and the final lookup finds a
		// function whose kind falls to the default case, so N is returned. It is null for local
		// names, unresolved unqualified names, and after any caught error.
		EntityDescriptor refe=null;
		
		trace((inputState.guessing==0 ? "matching" : "trying") + " inbody_qualified_name");
			LookupHints qualScopeHints = null;
			// A caller-supplied hints object is modified in place by setType, resetOption and
			// setAllowedKinds below, so callers pass a fresh one per call.
			if (luHints==null) {
				qualScopeHints=new LookupHints(EntityKind.ALL,LookupType.SEARCH_FULL,LookupOption.IGNORE_TYPE_AND_RETURN_FIRST);
			} else {
				qualScopeHints = luHints;
			}
			// Unqualified names are searched from the function body scope; each resolved qualifier
			// replaces this scope for the next segment.
			Scope qualScope = m_funcBodyScope;
			LookupResult luRes=null;
			// Once set, no further lookup happens for any later segment, including the final one.
			boolean undeclared=false;
			// Stays true until a '::' is seen; only unqualified misses are registered as local
			// entities.
			boolean unqualified=true;
			Scope globalScope = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case SCOPE:
			{
				{
				if ( inputState.guessing==0 ) {
					if (nameStr != null) nameStr.append(LT(1).getText());
				}
				// A leading '::' starts the search from the global scope, restricts it to
				// SEARCH_INHERITANCE and drops the return-first option.
				qualScope=global_scope_reference();
				if ( inputState.guessing==0 ) {
					qualScopeHints.setType(LookupType.SEARCH_INHERITANCE);
					unqualified=false; qualScopeHints.resetOption(LookupOption.IGNORE_TYPE_AND_RETURN_FIRST);
				}
				}
				break;
			}
			case LITERAL_template:
			case LITERAL_generic:
			case LITERAL_typename:
			case LITERAL_operator:
			case TILDE:
			case ID:
			{
				break;
			}
			default:
			{
				// Only the tokens listed above can start a name, so anything else is a
				// NoViableAltException.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			EntityName currId=id_or_templid_or_operatorid();
			if ( inputState.guessing==0 ) {
				if (nameStr != null) nameStr.append(currId.toString());
			}
			{
			_loop16:
			do {
				// Each '::' turns the identifier read so far into a qualifying scope before the
				// next segment is parsed.
				if ((LA(1)==SCOPE)) {
					{
					if ( inputState.guessing==0 ) {
						if (nameStr != null) nameStr.append(LT(1).getText());
					}
					match(SCOPE);
					if ( inputState.guessing==0 ) {
						unqualified=false; qualScopeHints.resetOption(LookupOption.IGNORE_TYPE_AND_RETURN_FIRST);
					}
					if ( inputState.guessing==0 ) {
						trace("referenced scope: " +currId.toString());
							// A template id qualifier may only be a class; a plain qualifier is
							// narrowed to scope kinds only when the caller gave no hints, so the
							// namespace-only hints of a using directive are kept.
							if (currId.isTemplate()) {
								if (!undeclared) {
									qualScopeHints.setAllowedKinds(EntityKind.CLASS);
								}
							} else {
								if (!undeclared && luHints==null) {
									qualScopeHints.setAllowedKinds(EntityKind.SCOPES);
								}
							}
							if (!undeclared) {
								// The lookup name is currId.toString(), which includes any
								// template arguments; only the first result is used.
								luRes=lookupEntity(qualScope,currId.toString(), qualScopeHints);
								// only the first found entity is used
								if (luRes.isEmpty()) {
									// check if it is instantiated template
									if (currId.isTemplate()) {
										// look for the template
										LookupResult tplLuRes = lookupEntity(qualScope,currId.getId(),new LookupHints(
												EntityKind.TEMPLATES,LookupType.SEARCH_FULL,0));
										// If the full template id is not found, the bare
										// identifier is looked up among templates, and a fresh
										// IMPLICIT class descriptor for that instantiation becomes
										// the next qualifying scope.
										if (!tplLuRes.isEmpty())  {
											EntityDescriptor tpl = tplLuRes.getEntity(0);
											trace("found template "+tpl.getNameStr());
											// create instantiated template class
											ClassDescriptor tcls = new ClassDescriptor(currId,EntityState.IMPLICIT,ClassDescriptor.ckCLASS);
											tcls.setInstantiatedTemplate((ClassTemplate)tpl);
											qualScope=tcls;
											refe = tcls;
										} else {
											// not declared
											Tracer.warning("warning.bodyEntityNotFound",new String[]{currId.toString(),m_fd.getNameStr()});
											// The warning text includes the current function's
											// name, so m_fd must be set whenever a qualifier can
											// fail to resolve.
											undeclared=true;
										}
									} else {
										// not declared
										Tracer.warning("warning.bodyEntityNotFound",new String[]{currId.toString(),m_fd.getNameStr()});
										undeclared=true;
									}
								} else {
									EntityDescriptor e=luRes.getEntity(0);
									switch (e.getKind()) {
										case	EntityKind.ENUM:
											{
												// An enum as qualifier stops resolution: later
												// segments and the final name are not looked up.
												undeclared=true;
												break;
											}
										case	EntityKind.TYPEDEF:
											{
												TypedefDescriptor td=(TypedefDescriptor)e;
												// The typedef is expanded through nested typedefs to
												// its user type; only a class continues resolution
												// and is reported.
												qualScope=(Scope)td.getType().expandedTypedefsForm().getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
												if (qualScope==null) {
													trace("ERROR: non-class typedef referenced in qualified name, substituting with a reference to undeclared class...");
													Tracer.warning("warning.bodyEntityNotFound",new String[]{currId.toString(),m_fd.getNameStr()});
													undeclared=true;
												} else if (qualScope.getKind()==EntityKind.CLASS){
													refe = qualScope;
												} else {
													undeclared=true;
												}
												break;
											}
										case	EntityKind.NAMESPACEALIAS:
											{
												// A namespace alias is replaced by its target
												// namespace; a null target stops resolution.
												qualScope=((NamespaceAliasDescriptor)e).getTargetNamespace();
												refe = qualScope;
												if (refe==null) {
													undeclared=true;
												}
												break;
											}
										default:
											{
												// Any other kind is cast to Scope; if it is not one,
												// the ClassCastException is handled by the Exception
												// catch below, which returns null.
												qualScope = (Scope)e;
												refe = e;
												break;
											}
									}
								}
								// After the first resolved qualifier, every later lookup uses
								// SEARCH_INHERITANCE.
								qualScopeHints.setType(LookupType.SEARCH_INHERITANCE);
							}
					}
					}
					{
					// After '::' comes either another name or a STAR or BITWISEXOR token; the
					// latter ends resolution by marking the name undeclared, so refe keeps the
					// last qualifier.
					switch ( LA(1)) {
					case LITERAL_template:
					case LITERAL_generic:
					case LITERAL_typename:
					case LITERAL_operator:
					case TILDE:
					case ID:
					{
						currId=id_or_templid_or_operatorid();
						if ( inputState.guessing==0 ) {
							if (nameStr != null) nameStr.append(currId.toString());
						}
						break;
					}
					case STAR:
					case BITWISEXOR:
					{
						{
						if ( inputState.guessing==0 ) {
							if (nameStr != null) nameStr.append(LT(1).getText());
						}
						switch ( LA(1)) {
						case STAR:
						{
							match(STAR);
							break;
						}
						case BITWISEXOR:
						{
							match(BITWISEXOR);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							undeclared=true;
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
				}
				else {
					break _loop16;
				}
				
			} while (true);
			}
			// The final segment is looked up only if every qualifier resolved; qualScope is
			// m_funcBodyScope for an unqualified name.
			if ( inputState.guessing==0 ) {
				if (!undeclared) {
					// look for the entity
					luRes = lookupEntity(qualScope,currId.toString(),qualScopeHints);
					// if not found - it can be undeclared entity (in declaration translation unit), 
					// or current class
					if (luRes.isEmpty()) {
						// check if it is instantiated template
						if (currId.isTemplate()) {
							// look for the template
							LookupResult tplLuRes = lookupEntity(qualScope,currId.getId(),new LookupHints(
									EntityKind.TEMPLATES,LookupType.SEARCH_FULL,0));
							// As with qualifiers, an instantiated template gets a fresh IMPLICIT
							// class descriptor, which becomes the result.
							if (!tplLuRes.isEmpty())  {
								EntityDescriptor tpl = tplLuRes.getEntity(0);
								trace("found template "+tpl.getNameStr());
								// create instantiated template class
								ClassDescriptor tcls = new ClassDescriptor(currId,EntityState.IMPLICIT,ClassDescriptor.ckCLASS);
								tcls.setInstantiatedTemplate((ClassTemplate)tpl);
									refe = tcls;							}
						} else {
							// not declared
							if (unqualified) {
								// so it is probably local entity
								createLocalEntity(currId);
								refe = null;
							}
						}
					} else {
						EntityDescriptor e=luRes.getEntity(0);
						// Entities owned by the function body scope are locals and never replace
						// refe.
						if (e.getOwnerScope()==m_funcBodyScope) {
							// local entity, don't store
						} else {
							switch (e.getKind()) {
								// Only namespaces and classes, and typedefs whose expanded type is a class,
								// are reported; other kinds leave refe unchanged.
								case	EntityKind.NAMESPACE:
								case	EntityKind.CLASS:
								{
									refe = e;
									break;
								}
								case	EntityKind.TYPEDEF:
								{
									TypedefDescriptor td=(TypedefDescriptor)e;
									// A typedef is reported as its expanded class; typedefs of
									// other types leave refe unchanged.
									EntityDescriptor tde=(Scope)td.getType().expandedTypedefsForm().getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
									if (tde!=null && tde.getKind()==EntityKind.CLASS){
										refe = tde;
									}
									break;
								}
								default:
									break;
							}
						}
					}
				}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is logged and reported, input is resynchronized to
			// _tokenSet_3, and null is returned; in guessing mode it is rethrown so the predicate
			// fails.
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"inbody-qualified-name",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_3);
					refe=null;
			} else {
			  throw ex;
			}
		}
		catch (Exception ex) {
			// Catches non-recognition failures thrown while resolving the name and handles them
			// exactly like parse errors.
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"inbody-qualified-name",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_3);
					refe=null;
			} else {
			  throw ex;
			}
		}
		return refe;
	}
	
	public final void inbody_using_directive_or_declaration() throws RecognitionException, TokenStreamException, Exception {
		
		
		try {      // for error handling
			// The token after using selects the form: namespace means a directive, any name start
			// means a declaration.
			match(LITERAL_using);
			{
			switch ( LA(1)) {
			case LITERAL_namespace:
			{
				inbody_using_directive();
				break;
			}
			case LITERAL_template:
			case LITERAL_generic:
			case LITERAL_typename:
			case SCOPE:
			case LITERAL_operator:
			case TILDE:
			case ID:
			{
				inbody_using_declaration();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovery skips to _tokenSet_3, the same resync set the qualified-name rule uses.
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
	}
	
	public final void inbody_using_directive() throws RecognitionException, TokenStreamException, Exception {
		EntityDescriptor refe=null;
		
		NamespaceDescriptor usingNs=null;
		
		try {      // for error handling
			match(LITERAL_namespace);
			// The hints restrict every lookup to namespaces and namespace aliases; a new object is
			// built because inbody_qualified_name modifies it.
			refe=inbody_qualified_name(new LookupHints(EntityKind.NAMESPACE|EntityKind.NAMESPACEALIAS,LookupType.SEARCH_FULL,0),null);
			if ( inputState.guessing==0 ) {
				
					if (refe!=null) {
						if (refe.getKind()==EntityKind.NAMESPACE) usingNs=(NamespaceDescriptor)refe;
						if (refe.getKind()==EntityKind.NAMESPACEALIAS) usingNs=((NamespaceAliasDescriptor)refe).getTargetNamespace();
						// Only a non-null namespace is added to the body scope; an unresolved name
						// or a null alias target adds nothing.
						if (usingNs!=null) {
							// register namespace in function block
							m_funcBodyScope.addUsingNamespace(usingNs);
						}
					}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
	}
	
	public final void inbody_using_declaration() throws RecognitionException, TokenStreamException, Exception {
		EntityDescriptor refe=null;
		
		
		try {      // for error handling
			refe=inbody_qualified_name(null,null);
			if ( inputState.guessing==0 ) {
				if (refe != null) {
						// The entity is both reported and registered in the body scope, so later
						// names in the body can be found through it.
						processReferencedEntity(refe);
						m_funcBodyScope.addUsingEntity(refe);
					}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_3);
			} else {
			  throw ex;
			}
		}
	}
	
	public final Scope  global_scope_reference() throws RecognitionException, TokenStreamException {
		// Stays null in guessing mode; outside it, m_context must already be set or getNameTable
		// cannot be reached.
		Scope globalScope=null;
		
		
		try {      // for error handling
			match(SCOPE);
			if ( inputState.guessing==0 ) {
				trace("referenced: global scope");
					globalScope=m_context.getNameTable().getGlobalScope();
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// On error, recovery skips to _tokenSet_4 and null is returned.
				recover(ex,_tokenSet_4);
			} else {
			  throw ex;
			}
		}
		return globalScope;
	}
	
/**
 * Can be: identifier, operator or a template id.
 * Linguistic form:<br>
 * &lt;id&gt; [ &lt;template-arg-list&gt; ]<br>
 * ~ &lt;ID&gt;<br>
 * operator &lt;ovl-operator&gt;
 */
	public final EntityName  id_or_templid_or_operatorid() throws RecognitionException, TokenStreamException, Exception {
		// Returns null in guessing mode, and also when an error is recovered before the ID is
		// matched.
		EntityName id=null;
		
		Token  idt = null;
		
		trace((inputState.guessing==0 ? "matching" : "trying") + " id_or_templid_or_operatorid");
			// s collects an optional "~" and the identifier text; the template, generic and
			// typename prefixes are matched but never added to it.
			StringBuffer s = new StringBuffer();
			String tplArgs=null;
			ArrayList tplArgList = new ArrayList();
			String opt = null;
			TypeExpression typeId = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case LITERAL_template:
			case LITERAL_generic:
			case LITERAL_typename:
			case TILDE:
			case ID:
			{
				{
				switch ( LA(1)) {
				case LITERAL_template:
				{
					match(LITERAL_template);
					break;
				}
				case LITERAL_generic:
				{
					match(LITERAL_generic);
					break;
				}
				case LITERAL_typename:
				{
					match(LITERAL_typename);
					break;
				}
				case TILDE:
				case ID:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				{
				switch ( LA(1)) {
				case TILDE:
				{
					match(TILDE);
					if ( inputState.guessing==0 ) {
						s.append("~");
					}
					break;
				}
				case ID:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				idt = LT(1);
				match(ID);
				if ( inputState.guessing==0 ) {
					s.append(idt.getText());
											// A plain name is built first and replaced below only
											// if a template argument list follows.
											id=new EntityName(s.toString());
				}
				{
				// template arguments are only parsed outside of guessing mode
				if ((inputState.guessing==0) && (LA(1)==LESSTHAN)) {
					boolean synPredMatched49=true;
					int _m49 = mark();
					inputState.guessing++;
					try {
						{
						simple_template_argument_list();
						}
					}
					catch (RecognitionException pe) {
						synPredMatched49=false;
					}
					rewind(_m49);
					inputState.guessing--;
					if ( synPredMatched49 ) {
						match(LESSTHAN);
						// For vector<int>, s holds vector and tplArgList receives one
						// TemplateArgument, so id becomes an EntityName built from both.
						tplArgs=template_argument_list(tplArgList);
						match(GREATERTHAN);
						if ( inputState.guessing==0 ) {
							id=new EntityName(s.toString(),tplArgList);
						}
					}
				}
				}
				break;
			}
			case LITERAL_operator:
			{
				match(LITERAL_operator);
				opt=ovl_operator();
				if ( inputState.guessing==0 ) {
					// The name is "operator " plus the operator text, for example "operator +=" or
					// "operator new[]".
					id=new EntityName("operator "+opt);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"id-or-templid-or-operatorid",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		return id;
	}
	
/**
 * Returns the string representation of the operator.
 * @return the operator
 */
	public final String  ovl_operator() throws RecognitionException, TokenStreamException, Exception {
		// Starts empty so a conversion operator's type text can be appended directly.
		String opt = "";
		
		
		trace((inputState.guessing==0 ? "matching" : "trying") + " ovl_operator...");
			EntityDescriptor refe=null;
			StringBuffer typeNameStr=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STAR:
			case AMPERSAND:
			case BITWISEXOR:
			case MOD:
			case COMMA:
			case LESSTHAN:
			case GREATERTHAN:
			case ASSIGNEQUAL:
			case NOT:
			case POINTERTO:
			case DOT:
			case POINTERTOMBR:
			case DOTMBR:
			case EQUAL:
			case NOTEQUAL:
			case LESSTHANOREQUALTO:
			case GREATERTHANOREQUALTO:
			case AND:
			case OR:
			case DIVIDE:
			case DIVIDEEQUAL:
			case PLUS:
			case PLUSEQUAL:
			case PLUSPLUS:
			case MINUS:
			case MINUSEQUAL:
			case MINUSMINUS:
			case TIMESEQUAL:
			case MODEQUAL:
			case SHIFTRIGHT:
			case SHIFTRIGHTEQUAL:
			case SHIFTLEFT:
			case SHIFTLEFTEQUAL:
			case BITWISEANDEQUAL:
			case BITWISEOR:
			case BITWISEOREQUAL:
			case BITWISEXOREQUAL:
			{
				if ( inputState.guessing==0 ) {
					// The text is read before matching because match advances past the token.
					opt=LT(1).getText();
				}
				switch ( LA(1)) {
				case STAR:
				{
					match(STAR);
					break;
				}
				case AMPERSAND:
				{
					match(AMPERSAND);
					break;
				}
				case BITWISEXOR:
				{
					match(BITWISEXOR);
					break;
				}
				case MOD:
				{
					match(MOD);
					break;
				}
				case COMMA:
				{
					match(COMMA);
					break;
				}
				case LESSTHAN:
				{
					match(LESSTHAN);
					break;
				}
				case GREATERTHAN:
				{
					match(GREATERTHAN);
					break;
				}
				case ASSIGNEQUAL:
				{
					match(ASSIGNEQUAL);
					break;
				}
				case NOT:
				{
					match(NOT);
					break;
				}
				case POINTERTO:
				{
					match(POINTERTO);
					break;
				}
				case DOT:
				{
					match(DOT);
					break;
				}
				case POINTERTOMBR:
				{
					match(POINTERTOMBR);
					break;
				}
				case DOTMBR:
				{
					match(DOTMBR);
					break;
				}
				case EQUAL:
				{
					match(EQUAL);
					break;
				}
				case NOTEQUAL:
				{
					match(NOTEQUAL);
					break;
				}
				case LESSTHANOREQUALTO:
				{
					match(LESSTHANOREQUALTO);
					break;
				}
				case GREATERTHANOREQUALTO:
				{
					match(GREATERTHANOREQUALTO);
					break;
				}
				case AND:
				{
					match(AND);
					break;
				}
				case OR:
				{
					match(OR);
					break;
				}
				case DIVIDE:
				{
					match(DIVIDE);
					break;
				}
				case DIVIDEEQUAL:
				{
					match(DIVIDEEQUAL);
					break;
				}
				case PLUS:
				{
					match(PLUS);
					break;
				}
				case PLUSEQUAL:
				{
					match(PLUSEQUAL);
					break;
				}
				case PLUSPLUS:
				{
					match(PLUSPLUS);
					break;
				}
				case MINUS:
				{
					match(MINUS);
					break;
				}
				case MINUSEQUAL:
				{
					match(MINUSEQUAL);
					break;
				}
				case MINUSMINUS:
				{
					match(MINUSMINUS);
					break;
				}
				case TIMESEQUAL:
				{
					match(TIMESEQUAL);
					break;
				}
				case MODEQUAL:
				{
					match(MODEQUAL);
					break;
				}
				case SHIFTRIGHT:
				{
					match(SHIFTRIGHT);
					break;
				}
				case SHIFTRIGHTEQUAL:
				{
					match(SHIFTRIGHTEQUAL);
					break;
				}
				case SHIFTLEFT:
				{
					match(SHIFTLEFT);
					break;
				}
				case SHIFTLEFTEQUAL:
				{
					match(SHIFTLEFTEQUAL);
					break;
				}
				case BITWISEANDEQUAL:
				{
					match(BITWISEANDEQUAL);
					break;
				}
				case BITWISEOR:
				{
					match(BITWISEOR);
					break;
				}
				case BITWISEOREQUAL:
				{
					match(BITWISEOREQUAL);
					break;
				}
				case BITWISEXOREQUAL:
				{
					match(BITWISEXOREQUAL);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				break;
			}
			case LPAREN:
			{
				{
				match(LPAREN);
				match(RPAREN);
				if ( inputState.guessing==0 ) {
					// The call operator needs both parentheses as consecutive tokens.
					opt="()";
				}
				}
				break;
			}
			case LITERAL_new:
			{
				{
				match(LITERAL_new);
				if ( inputState.guessing==0 ) {
					opt="new";
				}
				{
				// new or delete may be followed by [] for the array form; otherwise the next token
				// must be in _tokenSet_3 and is left unconsumed.
				if ((LA(1)==LSQUARE)) {
					match(LSQUARE);
					match(RSQUARE);
					if ( inputState.guessing==0 ) {
						opt+="[]";
					}
				}
				else if ((_tokenSet_3.member(LA(1)))) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case LSQUARE:
			{
				{
				match(LSQUARE);
				match(RSQUARE);
				if ( inputState.guessing==0 ) {
					opt="[]";
				}
				}
				break;
			}
			case LITERAL_delete:
			{
				{
				match(LITERAL_delete);
				if ( inputState.guessing==0 ) {
					opt="delete";
				}
				{
				if ((LA(1)==LSQUARE)) {
					match(LSQUARE);
					match(RSQUARE);
					if ( inputState.guessing==0 ) {
						opt+="[]";
					}
				}
				else if ((_tokenSet_3.member(LA(1)))) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
				// A tilde not followed by ID is the complement operator; a tilde followed by ID is
				// handled by the name branch below.
				if ((LA(1)==TILDE) && (LA(2)!=ID)) {
					{
					if ( inputState.guessing==0 ) {
						opt=LT(1).getText();
					}
					match(TILDE);
					}
				}
				else if ((_tokenSet_0.member(LA(1)))) {
					{
					if ( inputState.guessing==0 ) {
						typeNameStr=new StringBuffer();
					}
					// A conversion operator: the type's qualified name is resolved and reported
					// like any other reference while its text goes into typeNameStr. For operator
					// ns::Foo, the buffer gets ns, the scope token's text and Foo, so opt becomes
					// that text.
					refe=inbody_qualified_name(null,typeNameStr);
					if ( inputState.guessing==0 ) {
						
									if (refe != null) {
										processReferencedEntity(refe);
									}
									opt+=typeNameStr.toString();
								
					}
					}
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is logged and input resynchronized; the text gathered so
			// far is returned.
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"ovl-operator",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		return opt;
	}
	
	protected final String  template_argument_list(ArrayList argsList) throws RecognitionException, TokenStreamException, Exception {
		String argsText=null;
		
		
		TemplateArgument arg=null;
		
		try {      // for error handling
			// Arguments are added to argsList in source order and only outside guessing;
			// id_or_templid_or_operatorid then matches the closing '>'.
			arg=template_argument();
			if ( inputState.guessing==0 ) {
				argsList.add(arg);
			}
			{
			_loop63:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					arg=template_argument();
					if ( inputState.guessing==0 ) {
						argsList.add(arg);
					}
				}
				else {
					break _loop63;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"template-argument-list",ex.toString()});
				reportError(ex);
				// Recovery resynchronizes to _tokenSet_2, the same set used by the speculative
				// argument-list rule.
				syncToFollowSet(_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		return argsText;
	}
	
	protected final TemplateArgument  template_argument() throws RecognitionException, TokenStreamException, Exception {
		TemplateArgument arg=null;
		
		Token  tok0 = null;
		Token  tok = null;
		// Holds the argument text: single tokens are followed by a space, while qualified names
		// append their pieces without spaces.
		StringBuffer argText = new StringBuffer();
		
		try {      // for error handling
			{
			int _cnt36=0;
			_loop36:
			do {
				if ((LA(1)==TILDE) && (LA(2)!=ID)) {
					tok0 = LT(1);
					match(TILDE);
					if ( inputState.guessing==0 ) {
						argText.append(tok0.getText()).append(" ");
					}
				}
				else if ((_tokenSet_0.member(LA(1)))) {
					template_inargument_qualified_name(argText);
				}
				else if ((_tokenSet_5.member(LA(1)))) {
					{
					tok = LT(1);
					match(_tokenSet_5);
					if ( inputState.guessing==0 ) {
						argText.append(tok.getText()).append(" ");
					}
					}
				}
				else if ((LA(1)==LPAREN)) {
					template_inargument_paren_block(argText);
				}
				else {
					// The first pass must match something, or NoViableAltException is thrown;
					// later passes stop at the first token no branch accepts, such as the comma
					// template_argument_list checks for.
					if ( _cnt36>=1 ) { break _loop36; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				
				_cnt36++;
			} while (true);
			}
			if ( inputState.guessing==0 ) {
				// Every argument is stored as EXPR kind with its collected text; no further
				// classification happens here.
				arg=new TemplateArgument(argText.toString(),TemplateArgument.EXPR);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"template-argument",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_6);
			} else {
			  throw ex;
			}
		}
		return arg;
	}
	
/**
 * A qualified name inside a template argument; its text is appended to argText.
 */
	protected final void  template_inargument_qualified_name(StringBuffer argText) throws RecognitionException, TokenStreamException, Exception {
		
		
		EntityDescriptor refe=null;
		
		try {      // for error handling
			// The name's text goes into argText through the name buffer, and a resolved entity is
			// also reported.
			refe=inbody_qualified_name(null,argText);
			if ( inputState.guessing==0 ) {
				if (refe != null) processReferencedEntity(refe);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else {
			  throw ex;
			}
		}
	}
	
	protected final void  template_inargument_paren_block(StringBuffer argText) throws RecognitionException, TokenStreamException, Exception {
		
		Token  tok0 = null;
		Token  tok = null;
		
		try {      // for error handling
			// Exactly one element is accepted between the parentheses: a nested block, a tilde not
			// followed by ID, a qualified name, or one token from _tokenSet_8; anything else
			// raises NoViableAltException.
			match(LPAREN);
			if ( inputState.guessing==0 ) {
				argText.append("(");
			}
			{
			if ((LA(1)==LPAREN)) {
				template_inargument_paren_block(argText);
			}
			else if ((LA(1)==TILDE) && (LA(2)!=ID)) {
				{
				tok0 = LT(1);
				match(TILDE);
				if ( inputState.guessing==0 ) {
					argText.append(tok0.getText()).append(" ");
				}
				}
			}
			else if ((_tokenSet_0.member(LA(1)))) {
				template_inargument_qualified_name(argText);
			}
			else if ((_tokenSet_8.member(LA(1)))) {
				{
				{
				tok = LT(1);
				match(_tokenSet_8);
				if ( inputState.guessing==0 ) {
					argText.append(tok.getText()).append(" ");
				}
				}
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			match(RPAREN);
			if ( inputState.guessing==0 ) {
				// The parentheses are written without trailing spaces, unlike single tokens.
				argText.append(")");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"template-inargument-paren-block",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_7);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * A check without actions, run from the predicate in guessing mode: it only has to succeed or
	 * throw, since the real argument list is parsed by template_argument_list afterwards.
	 */
	protected final void  simple_template_argument_list() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			simple_template_argument();
			{
			_loop41:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					simple_template_argument();
				}
				else {
					break _loop41;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			// This branch runs only if the rule is called outside guessing; inside the predicate
			// the exception is rethrown so the predicate fails.
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"simple-template-argument-list",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_2);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Accepts one or more elements: a balanced angle-bracket block, a balanced parenthesis block,
	 * or a single token from _tokenSet_9.
	 */
	protected final void  simple_template_argument() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			{
			int _cnt47=0;
			_loop47:
			do {
				switch ( LA(1)) {
				case LESSTHAN:
				{
					ta_templ_block();
					break;
				}
				case LPAREN:
				{
					ta_paren_block();
					break;
				}
				default:
					if ((_tokenSet_9.member(LA(1)))) {
						ta_token();
					}
				else {
					if ( _cnt47>=1 ) { break _loop47; } else {throw new NoViableAltException(LT(1), getFilename());}
				}
				}
				_cnt47++;
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				Tracer.error("error.parsing.ruleError",new String[]{"simple-template-argument",ex.toString()});
				reportError(ex);
				syncToFollowSet(_tokenSet_6);
			} else {
			  throw ex;
			}
		}
	}
	
	private final void ta_token() throws RecognitionException, TokenStreamException {
		
		Token  token = null;
		
		try {      // for error handling
			// Consumes exactly one token from _tokenSet_9; the token is not used further.
			token = LT(1);
			match(_tokenSet_9);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_10);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Matches '<', any number of nested items, then '>', so inner angle and parenthesis blocks
	 * must be balanced for the predicate to succeed.
	 */
	private final void ta_templ_block() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LESSTHAN);
			{
			_loop58:
			do {
				if ((_tokenSet_11.member(LA(1)))) {
					ta_templ_item();
				}
				else {
					break _loop58;
				}
				
			} while (true);
			}
			match(GREATERTHAN);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_12);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Matches balanced parentheses whose content may nest further parenthesis blocks and single
	 * tokens.
	 */
	private final void ta_paren_block() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			match(LPAREN);
			{
			_loop66:
			do {
				if ((_tokenSet_13.member(LA(1)))) {
					ta_paren_item();
				}
				else {
					break _loop66;
				}
				
			} while (true);
			}
			match(RPAREN);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_14);
			} else {
			  throw ex;
			}
		}
	}
	
	private final void ta_templ_item() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			// Inside angle brackets, nested '<' and '(' open new blocks; any other allowed token
			// comes from _tokenSet_15.
			switch ( LA(1)) {
			case LESSTHAN:
			{
				ta_templ_block();
				break;
			}
			case LPAREN:
			{
				ta_paren_block();
				break;
			}
			default:
				if ((_tokenSet_15.member(LA(1)))) {
					ta_intempl_token();
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_13);
			} else {
			  throw ex;
			}
		}
	}
	
	private final void ta_intempl_token() throws RecognitionException, TokenStreamException {
		
		Token  token = null;
		
		try {      // for error handling
			token = LT(1);
			match(_tokenSet_15);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_13);
			} else {
			  throw ex;
			}
		}
	}
	
	private final void ta_paren_item() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			// Inside parentheses only '(' nests; angle brackets count as plain tokens from
			// _tokenSet_16.
			switch ( LA(1)) {
			case LPAREN:
			{
				ta_paren_block();
				break;
			}
			default:
				if ((_tokenSet_16.member(LA(1)))) {
					ta_inparen_token();
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_17);
			} else {
			  throw ex;
			}
		}
	}
	
	private final void ta_inparen_token() throws RecognitionException, TokenStreamException {
		
		Token  token = null;
		
		try {      // for error handling
			token = LT(1);
			match(_tokenSet_16);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_17);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Both branches match one ID: the predicate tries the same match speculatively, then the real
	 * match runs whether it succeeded or not.
	 */
	private final void dummy_force_guess_state_check() throws RecognitionException, TokenStreamException {
		
		
		try {      // for error handling
			{
			boolean synPredMatched64=false;
			if (((LA(1)==ID))) {
				int _m64 = mark();
				synPredMatched64=true;
				inputState.guessing++;
				try {
					{
					match(ID);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched64=false;
				}
				rewind(_m64);
				inputState.guessing--;
			}
			if ( synPredMatched64 ) {
				match(ID);
			}
			else if ((LA(1)==ID)) {
				match(ID);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
	}
	
	
	/**
	 * Indexed by token type and assigned to tokenNames in the constructors, so messages show these
	 * names instead of numbers.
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
	
	/**
	 * Each mk_tokenSet function returns the 64-bit words of a BitSet in which bit n marks token
	 * type n as a member; words not listed are zero.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data={-9223367638808263936L, 1152921504606881792L, 0L, 0L};
		return data;
	}
	/**
	 * Tested by function_body, template_argument, template_inargument_paren_block and ovl_operator
	 * to decide whether a qualified name starts at the current token.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[8];
		data[0]=9223367638808263920L;
		data[1]=-1152921504607012865L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * The tokens function_body consumes one at a time without parsing.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[8];
		data[0]=-14L;
		data[1]=-1L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * The resync set for syncToFollowSet in the name rules, and the tokens allowed after new or
	 * delete without [].
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data={4398046511872L, 1152921504606881792L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[8];
		data[0]=9007194856661941488L;
		data[1]=-1152921504606881793L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Single tokens that template_argument copies into the argument text.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 1048578L, 0L, 0L};
		return data;
	}
	/**
	 * The resync set used by template_argument and simple_template_argument after an error.
	 */
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = new long[8];
		data[0]=-216172782120108046L;
		data[1]=-1L;
		data[2]=1125899906842623L;
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[8];
		data[0]=9223367638776773872L;
		data[1]=-1152921504606881793L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Single tokens accepted between the parentheses of template_inargument_paren_block.
	 */
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[8];
		data[0]=-216172782146322448L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Tokens matched one by one by ta_token within a speculative argument.
	 */
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = new long[8];
		data[0]=-144115188098957326L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	private static final long[] mk_tokenSet_11() {
		long[] data = new long[8];
		data[0]=-144115188098957328L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Decides whether ta_templ_block reads another item before its closing '>'.
	 */
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = new long[8];
		data[0]=-23101454L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	private static final long[] mk_tokenSet_13() {
		long[] data = new long[8];
		data[0]=-23101456L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Decides whether ta_paren_block reads another item; it is also the recovery set for items
	 * inside angle blocks.
	 */
	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
	private static final long[] mk_tokenSet_14() {
		long[] data = new long[8];
		data[0]=-6324238L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	private static final long[] mk_tokenSet_15() {
		long[] data = new long[8];
		data[0]=-216172782145273872L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Tokens accepted as single items inside an angle-bracket block.
	 */
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	private static final long[] mk_tokenSet_16() {
		long[] data = new long[8];
		data[0]=-31490064L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * Tokens accepted as single items inside a parenthesis block, where '<' and '>' count as plain
	 * tokens.
	 */
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	private static final long[] mk_tokenSet_17() {
		long[] data = new long[8];
		data[0]=-6324240L;
		data[1]=-8725724278030337L;
		data[2]=1125899906842623L;
		return data;
	}
	/**
	 * The recovery set for items inside parenthesis blocks.
	 */
	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
	
}
