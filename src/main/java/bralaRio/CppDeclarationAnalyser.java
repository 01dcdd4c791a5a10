/*
 * Supplies the semantic actions that a generated island parser calls while it reads C++
 * declarations, including CLI-style class keys and attributes. Begin and end callbacks keep three
 * stacks in step: the parsing context's file stack, its scope stack, and each file's stack of code
 * elements. The cleanup methods unwind those stacks after a parse error. Declarations pass from
 * the descriptor factories and class-occurrence builders into evalDeclaratorType, which walks a
 * declarator chain, builds its type expression and registers entities in scopes and occurrences in
 * the current file. Comments buffered by the lexing context are split between each occurrence and
 * its parent, and function bodies are handed to a FuncBodyAnalyser fed through a token-list
 * stream.
 */
package bralaRio;

import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.entities.AccessRule;
import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.ClassTemplate;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.EntityName;
import bralaRio.entities.EntityState;
import bralaRio.entities.EventDescriptor;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.FunctionTemplate;
import bralaRio.entities.NamespaceDescriptor;
import bralaRio.entities.OverloadedFunctionSet;
import bralaRio.entities.QualifiedName;
import bralaRio.entities.Scope;
import bralaRio.entities.TemplateParameterScope;
import bralaRio.entities.TypeParameterDescriptor;
import bralaRio.entities.TypedefDescriptor;
import bralaRio.entities.UseClientScope;
import bralaRio.entities.VariableDescriptor;
import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.entities.declaration.Declarator;
import bralaRio.gen.IslandParser;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupOption;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.EntityOccurence;
import bralaRio.sources.InitExpression;
import bralaRio.sources.LinkageBlock;
import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceCodeElement;
import bralaRio.types.TypeExpression;
import bralaRio.util.OpenIncludeFileResult;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import tracer.Tracer;

public class CppDeclarationAnalyser extends IslandParser {

    /**
     * Token stream that feeds one function body at a time to m_useAnalyser. findUsedEntities swaps
     * each body's token list in with setActiveList, so one stream instance serves every body.
     */
    KWFilteringTokenListStream m_funcBodyTokensStream = null;
    /**
     * Body analyser built over this parser, its parsing context and the stream above. It is
     * created once and reused for every function body.
     */
    FuncBodyAnalyser m_useAnalyser = null;

    /**
     * Every constructor calls this last, after the superclass constructor. The stream and analyser
     * therefore capture m_lexContext and m_context as they stand at that point.
     */
    protected void initializeFuncBodyAnalyser() {
        m_funcBodyTokensStream = new KWFilteringTokenListStream(m_lexContext);
        m_useAnalyser = new FuncBodyAnalyser(this, m_context, m_funcBodyTokensStream);
    }

    public CppDeclarationAnalyser(TokenBuffer tokenBuf, int k) {
        super(tokenBuf, k);
        initializeFuncBodyAnalyser();
    }

    public CppDeclarationAnalyser(TokenBuffer tokenBuf) {
        super(tokenBuf);
        initializeFuncBodyAnalyser();
    }

    public CppDeclarationAnalyser(TokenStream lexer, int k) {
        super(lexer, k);
        initializeFuncBodyAnalyser();
    }

    public CppDeclarationAnalyser(TokenStream lexer) {
        super(lexer);
        initializeFuncBodyAnalyser();
    }

    /**
     * Installs both contexts through the setters before initializeFuncBodyAnalyser runs, so the
     * stream and analyser are built against the contexts passed in here.
     */
    public CppDeclarationAnalyser(ParserSharedInputState state, ParsingContext parsingContext, LexingContext lexContext) {
        super(state);
        setContext(parsingContext);
        setLexingContext(lexContext);
        initializeFuncBodyAnalyser();
    }

    @Override
    public void beginTranslationUnit() {
        trace("beginTranslationUnit");
    }

    @Override
    public void endTranslationUnit() {
        // Drops buffered comments up to and including the end-of-file marker so they are not
        // attached to anything once the unit is finished.
        removeRemainingGlobalComments();
        trace("endTranslationUnit");
    }

    @Override
    public void beginIncludeFile() {
        trace("entering include file...");
        // The lexing context records the include file it just opened. Entering it pushes that file
        // onto the file stack, and the parser's file name follows the new current file so later
        // messages name it.
        OpenIncludeFileResult openResult = m_lexContext.getLastOpenFileResult();
        m_context.enterFile(openResult.inputFileDescriptor);
        setFilename(m_context.getCurrentFile().getPath().toString());
        trace("entered include file: " + m_context.getCurrentFile().getPath());
    }

    @Override
    public void endIncludeFile() {
        // Comment cleanup runs while the included file is still current, because
        // extractCommentsEnabled checks the current file's reverse policy. After the file is left,
        // the parser's file name reverts to the including file.
        removeRemainingGlobalComments();
        trace("exiting include file: " + m_context.getCurrentFile().getPath());
        m_context.leaveCurrentFile();
        setFilename(m_context.getCurrentFile().getPath().toString());
    }

    @Override
    public void beginNamespaceBody(EntityOccurence nso) {
        // The occurrence is pushed on the file's code-element stack before the namespace goes on
        // the scope stack. endNamespaceBody pops them in the reverse order so both stacks stay
        // balanced.
        NamespaceDescriptor ns = (NamespaceDescriptor) nso.getEntity();
        m_context.getCurrentFile().enterCodeElement(nso);
        m_context.enterScope(ns);
        trace("beginNamespaceBody: " + ns.getNameStr());
    }

    @Override
    protected void endNamespaceBody(EntityOccurence nso) {
        NamespaceDescriptor ns = (NamespaceDescriptor) nso.getEntity();
        trace("endNamespaceBody: " + ns.getNameStr());
        m_context.leaveCurrentScope();
        m_context.getCurrentFile().leaveCurrentCodeElement();
    }

    @Override
    protected void beginClassBody(EntityOccurence clso) {
        ClassDescriptor cls = (ClassDescriptor) clso.getEntity();
        m_context.getCurrentFile().enterCodeElement(clso);
        m_context.enterScope(cls);
        // Sets the default member access that registerEntityOccurence later copies onto members.
        // For example, "class" gives private and "struct" gives public. A key outside both groups
        // leaves the class's current access as it was.
        switch (cls.getKey()) {
            case ClassDescriptor.ckCLASS:
            case ClassDescriptor.ckREF_CLASS:
            case ClassDescriptor.ckVALUE_CLASS:
            case ClassDescriptor.ckENUM_CLASS:
                cls.setNewMembersAccess(AccessRule.PRIVATE);
                break;
            case ClassDescriptor.ckSTRUCT:
            case ClassDescriptor.ckUNION:
            case ClassDescriptor.ckREF_STRUCT:
            case ClassDescriptor.ckVALUE_STRUCT:
            case ClassDescriptor.ckINTERFACE_CLASS:
            case ClassDescriptor.ckINTERFACE_STRUCT:
            case ClassDescriptor.ckENUM_STRUCT:
                cls.setNewMembersAccess(AccessRule.PUBLIC);
                break;
        }
        trace("beginClassBody: " + cls.getNameStr());
    }

    @Override
    protected void endClassBody(EntityOccurence clso) {
        // Leaves the scope, then the code element, which undoes beginClassBody in reverse order.
        ClassDescriptor cls = (ClassDescriptor) clso.getEntity();
        trace("endClassBody: " + cls.getNameStr());
        m_context.leaveCurrentScope();
        m_context.getCurrentFile().leaveCurrentCodeElement();
    }

    @Override
    protected void beginFunctionParameters(EntityOccurence feo) {
        // Function parameters get their own scope so parameter declarations land in the function
        // descriptor. Unlike namespaces and classes, the scope is entered before the code element,
        // and endFunctionParameters leaves them in the matching order.
        FunctionDescriptor fd = (FunctionDescriptor) feo.getEntity();
        trace("beginFunctionParameters: " + fd.getNameStr());
        m_context.enterScope(fd);
        m_context.getCurrentFile().enterCodeElement(feo);
    }

    @Override
    protected void endFunctionParameters(EntityOccurence feo) {
        FunctionDescriptor fd = (FunctionDescriptor) feo.getEntity();
        trace("endFunctionParameters: " + fd.getNameStr());
        m_context.leaveCurrentScope();
        m_context.getCurrentFile().leaveCurrentCodeElement();
    }

    @Override
    protected void beginTemplateParams(EntityOccurence tplo) {
        // Template parameters open a TemplateParameterScope. While it is current, attachComments
        // skips comment assignment and registerTemplateParameterConstraintList can find the type
        // parameters.
        TemplateParameterScope tpld = (TemplateParameterScope) tplo.getEntity();
        trace("beginTemplateParams: " + tpld.getNameStr());
        m_context.enterScope(tpld);
        m_context.getCurrentFile().enterCodeElement(tplo);
    }

    @Override
    protected void endTemplateParams(EntityOccurence tplo) {
        TemplateParameterScope tpld = (TemplateParameterScope) tplo.getEntity();
        trace("endTemplateParams: " + tpld.getNameStr());
        m_context.leaveCurrentScope();
        m_context.getCurrentFile().leaveCurrentCodeElement();
    }

    @Override
    protected boolean looksLikeQualifiedName()
            throws TokenStreamException {
        // Uses one token of lookahead only: a leading scope operator, an identifier, or the
        // operator keyword can start a qualified name. Nothing further along is checked.
        return LA(1) == SCOPE || LA(1) == ID || LA(1) == LITERAL_operator;
    }

    /**
     * Looks up all occurences of the entity by name in the scope, automatically
     * setting preferred scope for search results.
     */
    @Override
    public LookupResult lookupEntity(Scope qualifyingScope, String name, LookupHints luHints) {
        trace("lookupEntity: " + name);
        LookupResult res = null;
        // SEARCH_LOCAL searches only the qualifying scope itself. Every other type uses full
        // lookup.
        if (luHints.getType() == LookupType.SEARCH_LOCAL) {
            res = qualifyingScope.findHere(name, luHints);
        } else {
            res = qualifyingScope.lookup(name, luHints);
        }
        // A missing preferred scope falls back to the scope that was searched. Callers that
        // register guessed entities in the preferred scope therefore put them in the qualifying
        // scope when the lookup found nothing, as createClassOccurence does for a guessed class
        // template.
        if (res.getPreferredScope() == null) {
            res.setPreferredScope(qualifyingScope);
        }
        if (res.isEmpty()) {
            trace("lookupEntity failed");
        } else {
            trace("lookupEntity successfull");
        }
        return res;
    }

    /**
     * Looks up a function by name and signature. Returns a single
     * FunctionDescriptor if any found, null otherwise.
     */
    @Override
    protected FunctionDescriptor lookupFunction(Scope qualifyingScope, FunctionDescriptor f, LookupHints luHints) {
        // Matching compares overloading signatures as strings. For example, if f is found as a
        // single function whose signature differs from the one sought, the result is null even
        // though the name matched.
        String fsign = f.getOverloadingSignature();
        trace("lookupFunction: searching for function " +
                f.getNameStr() + " with signature (" + fsign + ")");
        trace("lookupFunction: first, searching by name");
        LookupResult luRes = lookupEntity(qualifyingScope, f.getNameStr(), luHints);
        FunctionDescriptor res = null;
        if (!luRes.isEmpty()) {
            EntityDescriptor e = luRes.getEntity(0);
            // Only the first lookup result is examined. A function set is searched by overloading
            // signature, and any other result is cast to FunctionDescriptor, so the lookup hints
            // must restrict results to functions.
            if (e.getKind() == EntityKind.FUNCTION_SET) {
                trace("lookupFunction: found a set of overloaded functions, searching by signature...");
                OverloadedFunctionSet fs = (OverloadedFunctionSet) e;
                res = fs.get(fsign);
                if (res != null) {
                    trace("lookupFunction: found");
                } else {
                    trace("lookupFunction: not found");
                }
            } else {
                res = (FunctionDescriptor) e;
                if (res.getOverloadingSignature().equals(fsign)) {
                    trace("lookupFunction: found");
                } else {
                    res = null;
                    trace("lookupFunction: not found");
                }
            }
        } else {
            trace("lookupFunction: not found");
        }
        return res;
    }

    @Override
    protected void registerEntity(EntityDescriptor e, Scope ownerScope) {
        // Adding to the scope is the only effect besides the trace. Any handling of duplicate
        // names is left to the scope's addMember.
        trace("adding " + e.getNameStr() + " to scope " + ownerScope.getNameStr());
        ownerScope.addMember(e);
    }

    protected void attachComments(EntityOccurence eo) {
        // Reference occurrences and template parameter scopes never receive comments, so the
        // type references that processUserTypeSpecifier registers take none.
        if (eo.getOccurenceKind() != EntityOccurence.REFERENCE && extractCommentsEnabled()
                && !m_context.getCurrentScope().isOfKind(EntityKind.TEMPLATE_PARAM_SCOPE)) {
            // By default comments go to the parent. suppressParent is set when the parent is
            // missing or is not an entity occurrence, and then the comments meant for the parent
            // are dropped.
            boolean assignToParent = true;
            boolean suppressParent = false;

            SourceCodeElement psce = eo.getParent();
            EntityOccurence po =
                    ((psce != null) && psce.isOfKind(SourceCodeElement.ENTITY_OCCURENCE))
                    ? (EntityOccurence) psce : null;
            if (po == null) {
                suppressParent = true;
            } else {
                // Under function or function set parents, the preceding comments belong to this
                // entity instead of the parent.
                if (po.getEntity().isOfKind(EntityKind.FUNCTION) || po.getEntity().isOfKind(EntityKind.FUNCTION_SET)) {
                    assignToParent = false;
                }
            }

            // Comments are taken from the lexer's buffer. The parent's share is attached only when
            // an entity-occurrence parent exists, and each list is attached only when it is
            // non-empty.
            CommentAssignmentResult car = assignCurrentComments(assignToParent, suppressParent);
            if ((po != null) && (!car.parentComments.isEmpty())) {
                po.addComments(car.parentComments);
            }
            if (!car.entityComments.isEmpty()) {
                eo.addComments(car.entityComments);
            }
            trace("entity occurence " + eo.getEntity().getNameStr() +
                    " has assigned comments: " + eo.getComments() +
                    " ;  comments buffer size: " + m_lexContext.getCommentsBuffer().size());
        }

    }

    /**
     * Adds occurence of entity to current file, and if parent of occurence is
     * class,sets access on occurence to membership access of class.
     */
    @Override
    protected void registerEntityOccurence(EntityOccurence eo) {
        // The occurrence is added to the current file before comments are attached. The class's
        // member access is read at registration time, so an access label seen before the member
        // decides its access.
        trace("registering occurence of " +
                EntityKind.getKindString(eo.getEntity().getKind()) +
                " " + eo.getEntity().getNameStr() + " (" +
                EntityOccurence.getKindString(eo.getOccurenceKind()) + ")...");
        m_context.getCurrentFile().addCodeElement(eo);
        attachComments(eo);
        // A member of a class or class template takes that class's current member access.
        // This is the value beginClassBody initializes.
        if (eo.getParent() != null &&
                eo.getParent().isOfKind(SourceCodeElement.ENTITY_OCCURENCE) &&
                ((EntityOccurence) eo.getParent()).getEntity().isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE)) {
            ClassDescriptor cls = (ClassDescriptor) ((EntityOccurence) eo.getParent()).getEntity();
            eo.setOccurenceAccess(cls.getMembersAccess());
        }
    }

    /**
     * Adds occurence of entity to current file, attaches the occurence to the
     * declarator, and if parent of occurence is class,sets access
     * on occurence to membership access of class.
     */
    @Override
    protected EntityOccurence registerEntityOccurence(EntityDescriptor e, int occurenceKind, Declarator d) {
        // Wraps the entity in a new occurrence of the given kind and registers it. When a
        // declarator is supplied, the declarator is pointed at the occurrence so later type
        // evaluation can reach the entity through it.
        EntityOccurence eo = new EntityOccurence(e, occurenceKind);
        registerEntityOccurence(eo);
        if (d != null) {
            d.setEntityOccurence(eo);
        }
        return eo;
    }

    @Override
    protected EntityOccurence processUserTypeSpecifier(QualifiedName qid, DeclarationSpecifiers declSpec) {
        // A name that lookup already resolved uses the first entity found. An unresolved name
        // becomes a guessed or implicit entity registered in the lookup's preferred scope. Either
        // way a reference occurrence is recorded and the entity is appended to the declaration
        // specifiers.
        EntityDescriptor e = null;
        EntityOccurence eo = null;
        trace("user-defined type " + qid.getNameStr());
        if (qid.isRegistered()) {
            e = qid.getLookupResult().getEntity(0);
        } else {
            //user type referenced by name in qid was not found - what is it?
            if (qid.getNameObj().isTemplate()) {
                //user type is template specialization
                LookupResult tplLuRes = lookupEntity(m_context.getCurrentScope(),
                        qid.getNameObj().getId(),
                        new LookupHints(EntityKind.CLASS_TEMPLATE, LookupType.SEARCH_FULL, 0));
                EntityDescriptor tpl;
                if (tplLuRes.isEmpty()) {
                    //implicit declaration of template
                    Tracer.trace("warning.guessedEntity",
                            qid.getNameObj().getId(), "type-specifier", "class template");
                    // The guessed template is only linked from the instantiation. It is not
                    // registered in any scope here, unlike the guessed template in
                    // createClassOccurence.
                    tpl = new ClassTemplate(new EntityName(qid.getNameObj().getId()), EntityState.GUESSED);
                } else {
                    tpl = tplLuRes.getEntity(0);
                    trace("found template " + tpl.getNameStr());
                }
                trace(" registering " + qid.getNameStr() + " as implicit instantiation of template " + tpl.getNameStr());
                //implicit instantiation of class template
                ClassDescriptor tcls = new ClassDescriptor(qid.getNameObj(), EntityState.IMPLICIT, ClassDescriptor.ckCLASS);
                tcls.setInstantiatedTemplate((ClassTemplate) tpl);
                e = tcls;
            } else {
                // With an EVENT declaration specifier an unknown name is guessed to be a function.
                // In every other case it is guessed to be a class.
                if (declSpec.getKind() == DeclarationSpecifiers.EVENT) { // user type converter
                    Tracer.trace("warning.guessedEntity",
                            qid.getNameStr(), "type-specifier", "operation");
                    e = new FunctionDescriptor(qid.getNameObj(), EntityState.GUESSED);
                } else {
                    Tracer.trace("warning.guessedEntity",
                            qid.getNameStr(), "type-specifier", "class");
                    e = new ClassDescriptor(qid.getNameObj(), EntityState.GUESSED, ClassDescriptor.ckCLASS);
                }
            }
            registerEntity(e, qid.getLookupResult().getPreferredScope());
        }
        // A reference occurrence. It never gets comments attached, because attachComments skips
        // references.
        eo = registerEntityOccurence(e, EntityOccurence.REFERENCE, null);
        // The user type becomes a declaration specifier, so the TypeExpression that
        // processDeclarator later builds from these specifiers resolves to this entity.
        declSpec.addSpecifier(new DeclarationSpecifier(e));
        return eo;
    }

    @Override
    protected VariableDescriptor createVariableDescriptor(QualifiedName qid) {
        // A name that resolved to a class member reuses the existing descriptor. For example, an
        // out-of-class definition of a static data member with a name like A::count reuses the
        // member declared in A. Otherwise a new DECLARED variable is owned by the name's
        // qualifying scope, and an anonymous one by the current scope.
        VariableDescriptor vd = null;
        if (qid != null) {
            // An existing variable is reused only when the name resolved to something whose owner
            // is a class or class template. The first VariableDescriptor in the results is taken.
            if (qid.isRegistered() &&
                    qid.getLookupResult().getEntity(0).getOwnerScope().isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE)) {
                for (Object desc : qid.getLookupResult().getEntities()) {
                    if (desc instanceof VariableDescriptor) {
                        vd = (VariableDescriptor) desc;
                        trace("the name " + qid.getNameStr() + " already exists - skipping redefinition");
                        break;
                    }
                }
            }
            if (vd == null) {
                trace("creating new variable descriptor: " + qid.getNameStr());
                vd = new VariableDescriptor(qid.getNameObj(), EntityState.DECLARED);
                vd.setOwnerScope(qid.getQualScope());
            }
        } else {
            trace("creating anonymous variable descriptor");
            vd = new VariableDescriptor(null, EntityState.DECLARED);
            vd.setOwnerScope(m_context.getCurrentScope());
        }
        return vd;
    }

    @Override
    protected EventDescriptor createEventDescriptor(QualifiedName qid) {
        // Follows the same ownership rules as createVariableDescriptor. When the name resolved to
        // a class member, the first lookup result is cast directly to EventDescriptor instead of
        // scanning for one.
        EventDescriptor vd = null;
        if (qid != null) {
            if (qid.isRegistered() &&
                    qid.getLookupResult().getEntity(0).getOwnerScope().isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE)) {
                vd = (EventDescriptor) qid.getLookupResult().getEntity(0);
                trace("the name " + qid.getNameStr() + " already exists - skipping redefinition");
            } else {
                trace("creating new variable descriptor: " + qid.getNameStr());
                vd = new EventDescriptor(qid.getNameObj(), EntityState.DECLARED);
                vd.setOwnerScope(qid.getQualScope());
            }
        } else {
            trace("creating anonymous variable descriptor");
            vd = new EventDescriptor(null, EntityState.DECLARED);
            vd.setOwnerScope(m_context.getCurrentScope());
        }
        return vd;
    }

    @Override
    protected TypedefDescriptor createTypedefDescriptor(QualifiedName qid) {
        // A typedef is always owned by the current scope, even when a qualified name is given, and
        // starts out DEFINED rather than DECLARED.
        TypedefDescriptor td = null;
        if (qid != null) {
            trace("creating new typedef: " + qid.getNameStr());
            td = new TypedefDescriptor(qid.getNameObj(), EntityState.DEFINED);
            td.setOwnerScope(m_context.getCurrentScope());
        } else {
            trace("creating anonymous typedef");
            td = new TypedefDescriptor(null, EntityState.DEFINED);
            td.setOwnerScope(m_context.getCurrentScope());
        }
        return td;
    }

    @Override
    protected FunctionDescriptor createFunctionDescriptor(QualifiedName qid) {
        // For example, if the name resolves to a function set, the new descriptor's owner is the
        // qualifying scope. evalDeclaratorType later looks for an earlier declaration in that
        // owner with a local search.
        FunctionDescriptor fd = null;
        if (qid != null) {
            trace("creating function descriptor: " + qid.getNameStr());
            fd = new FunctionDescriptor(qid.getNameObj(), EntityState.DECLARED);
            // When the name resolves to something other than a function, function set or function
            // template, the function belongs to the current scope. Otherwise it belongs to
            // the qualifying scope.
            if (qid.isRegistered() && !qid.getLookupResult().getEntity(0).isOneOf(EntityKind.FUNCTION | EntityKind.FUNCTION_SET | EntityKind.FUNCTION_TEMPLATE)) {
                fd.setOwnerScope(m_context.getCurrentScope());
            } else {
                fd.setOwnerScope(qid.getQualScope());
            }
        } else {
            trace("creating anonymous function descriptor");
            fd = new FunctionDescriptor(null, EntityState.DECLARED);
            fd.setOwnerScope(m_context.getCurrentScope());
        }
        return fd;
    }

    @Override
    protected FunctionTemplate createFunctionTemplate(QualifiedName qid, EntityOccurence tplParams) {
        // tplParams must be non-null and hold a TemplateParameterScope, because it is cast before
        // the name is checked. The owner scope follows the same rule as createFunctionDescriptor.
        TemplateParameterScope tplScope = (TemplateParameterScope) tplParams.getEntity();
        FunctionTemplate tf = null;
        if (qid != null) {
            trace("creating new function template: " + qid.getNameStr());
            tf = new FunctionTemplate(qid.getNameObj(), EntityState.DECLARED);
            if (qid.isRegistered() && !qid.getLookupResult().getEntity(0).isOneOf(EntityKind.FUNCTION | EntityKind.FUNCTION_SET | EntityKind.FUNCTION_TEMPLATE)) {
                tf.setOwnerScope(m_context.getCurrentScope());
            } else {
                tf.setOwnerScope(qid.getQualScope());
            }
        } else {
            tf = new FunctionTemplate(null, EntityState.DECLARED);
            tf.setOwnerScope(m_context.getCurrentScope());
        }
        tf.setParamScope(tplScope);
        return tf;
    }

    /**
     * Pairs template parameters by position and stops at the shorter list. A default is copied
     * only when the new declaration gives one, so defaults from earlier declarations survive.
     * Parameters other than variables and type parameters are left alone.
     */
    protected void updateTplDefaultValues(ClassTemplate oldTpl, ClassTemplate newTpl) {
        Iterator<EntityDescriptor> oldPit = oldTpl.getParamScope().getMembers().iterator();
        Iterator<EntityDescriptor> newPit = newTpl.getParamScope().getMembers().iterator();
        while (oldPit.hasNext() && newPit.hasNext()) {
            EntityDescriptor oldPar = oldPit.next();
            EntityDescriptor newPar = newPit.next();
            // The kind of the old parameter decides both casts, so each position must hold the
            // same kind in both declarations. For example, given template<class T, int N = 4>
            // followed by template<class T = int, int N>, T gains the default int and N keeps 4.
            switch (oldPar.getKind()) {
                case EntityKind.VARIABLE:
                    VariableDescriptor vp = (VariableDescriptor) oldPar;
                    VariableDescriptor newVp = (VariableDescriptor) newPar;
                    if (newVp.getInitExpr() != null) {
                        vp.setInitExpr(newVp.getInitExpr());
                    }
                    break;
                case EntityKind.TYPE_PARAMETER:
                    TypeParameterDescriptor oldTp = (TypeParameterDescriptor) oldPar;
                    TypeParameterDescriptor newTp = (TypeParameterDescriptor) newPar;
                    if (newTp.hasDefaultValue()) {
                        oldTp.setDefaultValue(newTp.getDefaultValue());
                    }
                    break;
            }
        }
    }

    @Override
    protected EntityOccurence createClassOccurence(QualifiedName qid, EntityOccurence tplParams,
            DeclarationSpecifiers declSpec, int clsKey) {
        EntityOccurence eo = null;
        ClassDescriptor cls = null;
        trace("processing named class specifier: " + qid.getNameStr());
        // An existing class gets a new occurrence of kind UNKNOWN, and its class key is
        // overwritten with this specifier's key. processClassDefinition or processClassSpecifier
        // later set the real occurrence kind.
        if (qid.isRegistered()) {
            trace("found existing class " + qid.getNameStr());
            cls = (ClassDescriptor) qid.getLookupResult().getEntity(0);
            eo = registerEntityOccurence(cls, EntityOccurence.UNKNOWN, null);
            cls.setKey(clsKey);
            if (declSpec.getKind() == DeclarationSpecifiers.TEMPLATE_DEF && cls instanceof ClassTemplate) {
                // The temporary template only carries the new parameter list into the default
                // merge. It is never registered, and the existing template keeps its own parameter
                // scope.
                ClassTemplate newTpl = new ClassTemplate(qid.getNameObj(), EntityState.DECLARED);
                newTpl.setParamScope((TemplateParameterScope) tplParams.getEntity());
                updateTplDefaultValues((ClassTemplate) cls, newTpl);
            }
        } else {
            // A new class or class template is only created and given an occurrence here.
            // Registering it in a scope happens in processClassDefinition, or in
            // processClassSpecifier when the name stays unresolved.
            switch (declSpec.getKind()) {
                case DeclarationSpecifiers.TEMPLATE_DEF:
                    trace("creating new class template: " + qid.getNameStr());
                    TemplateParameterScope tplScope = (TemplateParameterScope) tplParams.getEntity();
                    ClassTemplate tcls = new ClassTemplate(qid.getNameObj(), EntityState.DECLARED);
                    tcls.setParamScope(tplScope);
                    cls = tcls;
                    cls.setKey(clsKey);
                    eo = registerEntityOccurence(tcls, EntityOccurence.UNKNOWN, null);
                    break;
                default:
                    //new class
                    trace("creating new class: " + qid.getNameStr());
                    cls = new ClassDescriptor(qid.getNameObj(), EntityState.DECLARED, clsKey);
                    eo = registerEntityOccurence(cls, EntityOccurence.UNKNOWN, null);
            }
        }
        // now set class descriptor state if there is nameobj qualificator
        if (!qid.isRegistered() && qid.getNameObj().isTemplate()) {
            ClassTemplate tpl = null;
            //determine whether we have instantiated template or specialized one...
            LookupResult tplLuRes = lookupEntity(qid.getQualScope(), qid.getNameObj().getId(),
                    new LookupHints(EntityKind.CLASS_TEMPLATE, LookupType.SEARCH_FULL, 0));
            if (tplLuRes.isEmpty()) {
                Tracer.trace("warning.guessedEntity", qid.getNameObj().getId(),
                        "qualified-name", "class template");
                tpl = new ClassTemplate(new EntityName(qid.getNameObj().getId()), EntityState.GUESSED);
                registerEntity(tpl, tplLuRes.getPreferredScope());
            } else {
                tpl = (ClassTemplate) tplLuRes.getEntity(0);
                trace("found template " + tpl.getNameStr());
            }
            // A template definition or explicit specialization marks the class DEFINED and records
            // the template it specializes. An explicit instantiation only records the instantiated
            // template. Any other specifier kind leaves the class unlinked.
            switch (declSpec.getKind()) {
                case DeclarationSpecifiers.TEMPLATE_DEF:
                    trace("class " + cls.getNameStr() + " is partial specialization of template " + tpl.getNameStr());
                    cls.setState(EntityState.DEFINED);
                    cls.setSpecializedTemplate(tpl);
                    break;
                case DeclarationSpecifiers.TEMPLATE_SPEC:
                    trace("class " + cls.getNameStr() + " is explicit specialization of template " + tpl.getNameStr());
                    cls.setState(EntityState.DEFINED);
                    cls.setSpecializedTemplate(tpl);
                    break;
                case DeclarationSpecifiers.TEMPLATE_INST:
                    trace("class " + cls.getNameStr() + " is explicit instantiation of template " + tpl.getNameStr());
                    cls.setInstantiatedTemplate(tpl);
                    break;
            }
        }
        return eo;
    }

    @Override
    protected void processClassDefinition(QualifiedName qid, EntityOccurence eo) {
        //qualified name is not a use but new name definition
        //we have a class body, this class specifier defines the class
        ClassDescriptor cls = (ClassDescriptor) eo.getEntity();
        trace("class body found, this class specifier defines the class");
        if ((qid != null) &&
                qid.isRegistered() && (cls.getState() == EntityState.DEFINED)) {
            //body redefinition
            Tracer.warning("error.bodyRedefinition", "class");
        }
        if (qid != null) {
            registerEntity(cls, qid.getQualScope());
        }
        cls.setState(EntityState.DEFINED);
        eo.setOccurenceKind(EntityOccurence.DEFINITION);

        //assign remaining comments to class descriptor
        eo.addComments(assignRemainingEntityComments());
    }

    @Override
    protected void processClassSpecifier(QualifiedName qid, EntityOccurence eo, DeclarationSpecifiers declSpec)
            throws TokenStreamException {
        // The next token decides the occurrence kind. For example, "class Foo;" is an elaborated
        // declaration, "friend class Foo;" is a friend declaration, and "class Foo *p;" is a
        // reference.
        int occurenceKind = EntityOccurence.UNKNOWN;
        //class is forward declared or referenced
        ClassDescriptor cls = (ClassDescriptor) eo.getEntity();
        trace("no class body found");
        if (qid == null) {
            Tracer.error("syntax error - no class name or body after class keyword");
            return;
        }
        cls.setState(EntityState.DECLARED);
        if (LA(1) == SEMICOLON) {
            if (declSpec.isFriend()) {
                occurenceKind = EntityOccurence.FRIEND_DECLARATION;
            } else {
                trace("semicolon found - this class specifier forward-declares elaborated class");
                occurenceKind = EntityOccurence.ELABORATED_DECLARATION;
            }
        } else {
            trace("no semicolon found - this class specifier references to a class defined elsewhere");
            occurenceKind = EntityOccurence.REFERENCE;
        }
        if (!qid.isRegistered()) {
            //huh, this class was not found
            trace("searching for referenced class...");
            LookupResult luRes = lookupEntity(qid.getQualScope(), qid.getNameStr(),
                    new LookupHints(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE, LookupType.SEARCH_FULL, 0));
            if (luRes.isEmpty()) {
                // An unresolved forward declaration is expected and stays declared. Other
                // unresolved uses are warned about and become guessed. Either way the class is
                // registered in the qualifying scope.
                if (occurenceKind != EntityOccurence.ELABORATED_DECLARATION) {
                    // at last we put a warning
                    Tracer.trace("warning.guessedEntity", qid.getNameStr(),
                            "class-specifier", "class");
                    cls.setState(EntityState.GUESSED);
                }
                registerEntity(cls, qid.getQualScope());
            } else if (!luRes.getEntity(0).isOfKind(EntityKind.CLASS_TEMPLATE)) {
                cls = (ClassDescriptor) luRes.getEntity(0);
                eo.setEntity(cls);
            }
        }
        eo.setOccurenceKind(occurenceKind);
        //assign remaining comments to class descriptor
        eo.addComments(assignRemainingEntityComments());
    }

    @Override
    protected void processDeclarator(Declarator d, DeclarationSpecifiers declSpec, String initExpression) {
        trace("setting type for declarator");
        // finding the core declarator to set its type to its entity
        Declarator root = d;
        while (root != null && root.getNestedDeclarator() != null) {
            root = root.getNestedDeclarator();
        }
        evalDeclaratorType(root, new TypeExpression(declSpec), initExpression);
    }

    /**
     * Creates type expression for the declarator chain. This function can
     * change kind of declarator from variable to function due to
     * postprocessing. This case must be accounted for and handled in caller.
     */
    protected TypeExpression evalDeclaratorType(Declarator d, TypeExpression declSpec, String initExpression) {
        // Each case first evaluates its parent declarator and then wraps the result. For example,
        // with a chain of variable x whose parent is a PTR declarator with no parent, the PTR
        // level returns a pointer to the specifier type and x receives that pointer type.
        if (d == null) {
            return declSpec;
        }
        TypeExpression retType;
        switch (d.getKind()) {
            case Declarator.VARIABLE:
            case Declarator.ABSTRACT:
                TypeExpression vtype = evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression);
                VariableDescriptor vd = (VariableDescriptor) d.getEntityOccurence().getEntity();
                // An array variable wraps the type from its parents in an array type carrying the
                // variable's dimensions.
                if (vd.isArray()) {
                    vtype = new TypeExpression(vtype, vd.getDimensions());
                }
                if (vd.getType() == null) {
                    vd.setType(vtype);
                } else {
                    // for now, type redefinition is ignored
                    trace("skipping type redefinition for variable " + vd.getNameStr());
                }
                trace("variable " + vd.getNameStr() + " is of type " + vd.getType().spellOut(null));
                // When the parents produced a function type, the declarator was a function
                // declarator wrapped in extra declarators. The function takes the variable's name
                // and the parent occurrence's kind, one parent level is skipped, and the same
                // declarator is evaluated again as FUNCTION. The variable has already been given
                // the function type by this point.
                if ((vtype.getKind() == TypeExpression.FUNCTION) &&
                        (d.getParentDeclarator() != null)) {
                    trace("looks like there is redundant declarator(s) around function declarator. redefining 'function variable' as function...");
                    d.setKind(Declarator.FUNCTION);
                    vtype.getFunctionDescriptor().setName(vd.getNameObj());
                    d.setEntityOccurence(new EntityOccurence(vtype.getFunctionDescriptor(),
                            d.getParentDeclarator().getEntityOccurence().getOccurenceKind()));
                    d.setParentDeclarator(d.getParentDeclarator().getParentDeclarator());
                    registerEntityOccurence(d.getEntityOccurence());
                    // The recursion ends because a FUNCTION declarator never takes this path.
                    return evalDeclaratorType(d, declSpec, initExpression);
                }
                // For example, a variable declared with a typedef whose type is a function becomes
                // a new function descriptor. It shares the typedef's parameter list and is
                // registered in the variable's owner scope, while the variable itself is not
                // registered.
                if (vtype.getKind() == TypeExpression.SPECIFIERS) {
                    EntityDescriptor vt = vtype.getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
                    if (vt != null &&
                            vt.isOfKind(EntityKind.TYPEDEF) &&
                            vt.getType().getKind() == TypeExpression.FUNCTION) {
                        trace("this variable is of type 'function typedef'.  redefining 'function variable' as function...");
                        d.setKind(Declarator.FUNCTION);
                        FunctionDescriptor fd = new FunctionDescriptor(vd.getNameObj(), EntityState.DECLARED);
                        FunctionDescriptor tfd = vt.getType().getFunctionDescriptor();
                        fd.setType(tfd.getType());
                        //we have to preserve link with parameters of typedef
                        fd.setParameters(tfd.getParameters());
                        fd.setQualifiers(tfd.getQualifiers());
                        fd.setSpecifiers(tfd.getSpecifiers());
                        d.setEntityOccurence(new EntityOccurence(fd, EntityOccurence.DECLARATION));
                        registerEntity(fd, vd.getOwnerScope());
                        registerEntityOccurence(d.getEntityOccurence());
                        return new TypeExpression(fd);
                    }
                }
                // A compound declarator passes the bit length on to its nested declarator as well
                // as to the variable.
                if (d.getBitLength() != null) {
                    trace("setting bit length of " + d.getBitLength());
                    vd.setBitLength(d.getBitLength());
                    if (d.isCompound()) {
                        d.getNestedDeclarator().setBitLength(d.getBitLength());
                    }
                }
                // The initializer text is stored both on this occurrence, as an assignment
                // initializer, and on the descriptor. Template parameter defaults are read from
                // the descriptor by updateTplDefaultValues.
                if (initExpression != null) {
                    d.getEntityOccurence().setInitExpression(new InitExpression(initExpression, InitExpression.ASSIGNMENT));
                    vd.setInitExpr(initExpression);
                    trace("variable " + vd.getNameStr() + " is initialized with expression: " + initExpression);
                }
                //if declarator is simple, put it to current scope
                //(if current scope is class then occurence in class will also be created. see registerEntityOccurence())
                if (!d.isCompound() &&
                        declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEID &&
                        declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEDEF) {
                    registerEntity(vd, vd.getOwnerScope());
                    // we don't add anonymous enums and unions
                    registerEntityOccurence(d.getEntityOccurence());
                }
                return vtype;
            case Declarator.FUNCTION:
            case Declarator.CONSTRUCTOR:
            case Declarator.DESTRUCTOR:
                retType = evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression);
                FunctionDescriptor fd = (FunctionDescriptor) d.getEntityOccurence().getEntity();
                d.getDeclaredName();
                // Searches only the function's owner scope and ignores using-declarations. For
                // example, "void f(int);" followed by "void f(int) {}" reuses the first
                // descriptor, copying in the second's parameters, body, try-body flag and
                // constructor initializer. The earlier return type is kept.
                FunctionDescriptor of = lookupFunction(fd.getOwnerScope(), fd,
                        new LookupHints(EntityKind.FUNCTION | EntityKind.FUNCTION_SET | EntityKind.FUNCTION_TEMPLATE, LookupType.SEARCH_LOCAL, LookupOption.IGNORE_USING));
                if (of != null) {
                    //found an equivalent function
                    trace("found previous declaration of the function, using its descriptor...");
                    of.setParameters(fd.getParameters());
                    of.setBody(fd.getBody());
                    of.setTryBody(fd.hasTryBody());
                    of.setCtorInit(fd.getCtorInit());
                    fd = of;
                    d.getEntityOccurence().setEntity(fd);
                } else {
                    // A function with no earlier declaration gets the return type from its parents
                    // even when it is not registered, because it is compound or declared under
                    // typeid or typedef specifiers.
                    if (!d.isCompound() &&
                            declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEID &&
                            declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEDEF) {
                        trace("previous declarations not found, registering new function...");
                        registerEntity(fd, fd.getOwnerScope());
                    }
                    fd.setType(retType);
                }
                // The function type carries the original declaration specifiers, so callers can
                // still read them from the returned expression.
                TypeExpression funcType = new TypeExpression(fd);
                funcType.setDeclSpecifiers(declSpec.getDeclSpecifiers());
                if (initExpression != null) {
                    // The initializer is trimmed first, so " 0 " marks the function pure virtual.
                    // Any other text, such as "0L", does not.
                    if (initExpression.trim().equals("0")) {
                        trace(fd.getNameStr() + " is pure virtual");
                        fd.setPureVirtual();
                    }
                }
                trace(fd.getNameStr() + " is a " + TypeExpression.spellFunctionType(fd, null));
                return funcType;
            case Declarator.PTR:
                // Each pointer kind wraps the parent type and keeps the declarator's
                // cv-qualifiers. A member pointer takes no qualifiers and records the class entity
                // from the declarator's occurrence.
                return new TypeExpression(TypeExpression.PTR, evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression), d.getQualifiers());
            case Declarator.REFPTR:
                return new TypeExpression(TypeExpression.REFPTR, evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression), d.getQualifiers());
            case Declarator.MEMBERPTR:
                TypeExpression te = new TypeExpression(TypeExpression.MEMBERPTR,
                        evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression), null);
                te.setMemberPtrClass(d.getEntityOccurence().getEntity());
                return te;
            case Declarator.TYPEDEF:
                TypedefDescriptor td;
                vtype = evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression);
                // Unlike variables, a typedef's type is overwritten every time, so the last
                // evaluation wins.
                td = (TypedefDescriptor) d.getEntityOccurence().getEntity();
                if (td.isArray()) {
                    vtype = new TypeExpression(vtype, td.getDimensions());
                }
                td.setType(vtype);
                trace("type " + td.getNameStr() + " is " + td.getType().spellOut(null));
                // Only simple declarators outside type ids are registered. An old-style
                // class or enum typedef registers the defined entity under the typedef's name
                // instead of the typedef.
                if (!d.isCompound() && declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEID) {
                    //need register inner class with same name
                    //typedef struct {...}int_t;
                    if (TypedefDescriptor.isOldStyleClassDef(td) || TypedefDescriptor.isOldStyleEnumDef(td)) {
                        trace("looks like this typedef is an old-style class or enum definition - replacing typedef with defined entity");
                        // For example, in "typedef struct {...} int_t;" the anonymous struct takes
                        // the name int_t and is registered in the typedef's owner scope. A
                        // DEFINITION occurrence of the struct then replaces the typedef occurrence
                        // on the declarator.
                        EntityDescriptor e = td.getType().getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
                        e.setName(td.getNameObj());
                        registerEntity(e, td.getOwnerScope());
                        // trying to override "forward declared" entity descriptor with new one with correct name
                        d.setEntityOccurence(new EntityOccurence(e, EntityOccurence.DEFINITION));
                        registerEntityOccurence(d.getEntityOccurence());
                    } else {
                        registerEntity(td, td.getOwnerScope());
                        registerEntityOccurence(d.getEntityOccurence());
                    }
                }
                return vtype;
            case Declarator.CLIPTR:
                return new TypeExpression(TypeExpression.CLIPTR, evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression), d.getQualifiers());
            case Declarator.CLITRACKING:
                return new TypeExpression(TypeExpression.CLITRACKING, evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression), d.getQualifiers());
            case Declarator.EVENT:
                // Applies the variable case's steps to an EventDescriptor: array wrapping, first
                // type wins, unwrapping of redundant function declarators, function typedefs, bit
                // length, initializer and registration.
                vtype = evalDeclaratorType(d.getParentDeclarator(), declSpec, initExpression);
                EventDescriptor vdd = (EventDescriptor) d.getEntityOccurence().getEntity();
                if (vdd.isArray()) {
                    vtype = new TypeExpression(vtype, vdd.getDimensions());
                }
                if (vdd.getType() == null) {
                    vdd.setType(vtype);
                } else {
                    // for now, type redefinition is ignored
                    trace("skipping type redefinition for variable " + vdd.getNameStr());
                }
                trace("variable " + vdd.getNameStr() + " is of type " + vdd.getType().spellOut(null));
                if ((vtype.getKind() == TypeExpression.FUNCTION) &&
                        (d.getParentDeclarator() != null)) {
                    trace("looks like there is redundant declarator(s) around function declarator. redefining 'function variable' as function...");
                    d.setKind(Declarator.FUNCTION);
                    vtype.getFunctionDescriptor().setName(vdd.getNameObj());
                    d.setEntityOccurence(new EntityOccurence(vtype.getFunctionDescriptor(),
                            d.getParentDeclarator().getEntityOccurence().getOccurenceKind()));
                    d.setParentDeclarator(d.getParentDeclarator().getParentDeclarator());
                    registerEntityOccurence(d.getEntityOccurence());
                    return evalDeclaratorType(d, declSpec, initExpression);
                }
                if (vtype.getKind() == TypeExpression.SPECIFIERS) {
                    EntityDescriptor vt = vtype.getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
                    if (vt != null &&
                            vt.isOfKind(EntityKind.TYPEDEF) &&
                            vt.getType().getKind() == TypeExpression.FUNCTION) {
                        trace("this variable is of type 'function typedef'.  redefining 'function variable' as function...");
                        d.setKind(Declarator.FUNCTION);
                        FunctionDescriptor fd1 = new FunctionDescriptor(vdd.getNameObj(), EntityState.DECLARED);
                        FunctionDescriptor tfd = vt.getType().getFunctionDescriptor();
                        fd1.setType(tfd.getType());
                        //we have to preserve link with parameters of typedef
                        fd1.setParameters(tfd.getParameters());
                        fd1.setQualifiers(tfd.getQualifiers());
                        fd1.setSpecifiers(tfd.getSpecifiers());
                        d.setEntityOccurence(new EntityOccurence(fd1, EntityOccurence.DECLARATION));
                        registerEntity(fd1, vdd.getOwnerScope());
                        registerEntityOccurence(d.getEntityOccurence());
                        return new TypeExpression(fd1);
                    }
                }
                if (d.getBitLength() != null) {
                    trace("setting bit length of " + d.getBitLength());
                    vdd.setBitLength(d.getBitLength());
                    if (d.isCompound()) {
                        d.getNestedDeclarator().setBitLength(d.getBitLength());
                    }
                }
                if (initExpression != null) {
                    d.getEntityOccurence().setInitExpression(new InitExpression(initExpression, InitExpression.ASSIGNMENT));
                    vdd.setInitExpr(initExpression);
                    trace("variable " + vdd.getNameStr() + " is initialized with expression: " + initExpression);
                }
                //if declarator is simple, put it to current scope
                //(if current scope is class then occurence in class will also be created. see registerEntityOccurence())
                if (!d.isCompound() &&
                        declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEID &&
                        declSpec.getDeclSpecifiers().getKind() != DeclarationSpecifiers.TYPEDEF) {
                    registerEntity(vdd, vdd.getOwnerScope());
                    // we don't add anonymous enums and unions
                    registerEntityOccurence(d.getEntityOccurence());
                }
                return vtype;
            default:
                // The null result is returned unchanged to the caller; processDeclarator discards
                // it.
                trace("ERROR: unexpected declarator in type expression");
                return null;
        }
    }

    @Override
    protected boolean isNamespaceExcluded(EntityOccurence nso) {
        // Anonymous namespaces are never excluded. A named namespace is excluded only when its
        // full qualified name matches an entry in the exclusion set exactly.
        boolean result = false;
        if (m_context.someNamespacesExcluded()) {
            if (!nso.getEntity().isAnonymous()) {
                String nsFullName = nso.getEntity().getQualifiedName(null);
                result = m_context.getExcludedNamespaces().contains(nsFullName);
            }
        }
        return result;
    }

    @Override
    protected boolean isClassExcluded(EntityDescriptor cls) {
        boolean result = false;
        if (m_context.someClassesExcluded()) {
            if (!cls.isAnonymous()) {
                String csName = cls.getQualifiedName(null);
                String enclosingScopeName = "";
                // The lookup key is the current scope's qualified name, then "::", then the
                // class's qualified name. At global scope, where the current scope has no owner, a
                // class whose qualified name is Bar is looked up as "::Bar".
                if (m_context.getCurrentScope().getOwnerScope() == null) {
                    enclosingScopeName = "";
                } else {
                    enclosingScopeName = m_context.getCurrentScope().getQualifiedName(null);
                }
                String csFullName = enclosingScopeName + "::" + csName;
                result = m_context.getExcludedClasses().contains(csFullName);
            }
        }
        return result;
    }

    @Override
    protected void memberExceptionCleanup(EntityOccurence pclso) {
        // The stacks are unwound in order: include files until pclso's file is current, keeping
        // the main file; code elements until pclso is on top; scopes until pclso's entity is
        // current. pclso and its entity must still be on those stacks.
        trace("Performing cleanup (member)...");
        while (m_context.getCurrentFile() != pclso.getFile() &&
                m_context.getFileStackSize() > 1) {
            trace("cleaning up file stack: " + m_context.getCurrentFile().toString());
            m_context.leaveCurrentFile();
            // Each file left in the parsing context is also finished in the lexing context, so the
            // two file stacks shrink together.
            m_lexContext.finishIncludeFile();
        }
        while (m_context.getCurrentFile().getCurrentCodeElement() != pclso) {
            trace("cleaning up occurence stack...");
            m_context.getCurrentFile().leaveCurrentCodeElement();
        }
        while (m_context.getCurrentScope() != pclso.getEntity()) {
            trace("cleaning up scope stack: " + m_context.getCurrentScope().getNameStr());
            m_context.leaveCurrentScope();
        }
    }

    @Override
    protected void translationUnitExceptionCleanup() {
        // Returns to the main file and the global scope. Per-file code-element stacks are not
        // unwound here.
        trace("Performing cleanup (translation unit)...");
        while (m_context.getFileStackSize() > 1) {
            trace("cleaning up file stack: " + m_context.getCurrentFile());
            m_context.leaveCurrentFile();
            m_lexContext.finishIncludeFile();
        }
        while (m_context.getCurrentScope() != m_context.getNameTable().getGlobalScope()) {
            trace("cleaning up scope stack: " + m_context.getCurrentScope().getNameStr());
            m_context.leaveCurrentScope();
        }
    }

    @Override
    protected CommentAssignmentResult assignCurrentComments(boolean assignToParent, boolean suppressParent) {
        // When extraction is enabled, the whole buffer is consumed. Comments before the first
        // stopping comment go to the parent or the entity as the flags say, and the stopping
        // comment and all later ones go to the entity. When extraction is disabled, both lists are
        // empty and the buffer is left alone.
        CommentAssignmentResult car = new CommentAssignmentResult();
        boolean ecbFound = false;
        if (extractCommentsEnabled()) {
            while (!ecbFound && !m_lexContext.getCommentsBuffer().isEmpty()) {
                CommentDescriptor currcom = m_lexContext.getCommentsBuffer().getFirst();
                // A comment goes to the surrounding context only when both m_TokComEols and
                // m_ComTokEols are nonzero, m_ComTokEols is not 1, and m_ComTokEols is not 2 for a
                // comment token of type Comment. It lands in the parent list when assignToParent is
                // set, is dropped when suppressParent is also set, and otherwise goes to the
                // entity list.
                if ((currcom.m_TokComEols != 0) &&
                        (currcom.m_ComTokEols != 0) &&
                        (currcom.m_ComTokEols != 1) &&
                        (currcom.m_ComTokEols != 2 ||
                        currcom.getCommentToken().getType() != Comment)) {
                    if (assignToParent) {
                        if (!suppressParent) {
                            car.parentComments.addLast(currcom);
                        }
                    } else {
                        car.entityComments.addLast(currcom);
                    }
                } else {
                    // Once the branch above fails, one of these two tests always holds, so the
                    // loop always ends here. For example, with the parent allowed, a buffer of A
                    // (TokCom 3, ComTok 5), B (TokCom 1, ComTok 1), C sends A to the parent and B
                    // and C to the entity.
                    if (currcom.m_TokComEols == 0) {
                        break;
                    } else if (currcom.m_ComTokEols == 0 ||
                            currcom.m_ComTokEols == 1 ||
                            (currcom.m_ComTokEols == 2 &&
                            currcom.getCommentToken().getType() == Comment)) {
                        // this comment is completely assigned
                        ecbFound = true;
                        car.entityComments.addLast(currcom);
                        // This comment is removed here and the loop is left, so the shared
                        // removeFirst below is skipped and a comment is never removed twice.
                        m_lexContext.getCommentsBuffer().removeFirst();
                        break;
                    }
                }
                m_lexContext.getCommentsBuffer().removeFirst();
            }
            while (!m_lexContext.getCommentsBuffer().isEmpty()) {
                CommentDescriptor currcom = m_lexContext.getCommentsBuffer().removeFirst();
                car.entityComments.addLast(currcom);
            }
        }
        return car;
    }

    @Override
    protected LinkedList<CommentDescriptor> assignRemainingEntityComments() {
        // Returns null when extraction is disabled, and otherwise a list that may be empty.
        LinkedList<CommentDescriptor> remainingComments = null;
        if (extractCommentsEnabled()) {
            remainingComments = new LinkedList<CommentDescriptor>();
            boolean rcFound = true;
            if (m_lexContext.getCommentsBuffer().isEmpty() && extractCommentsEnabled()) {
                // look ahead so that pending comments get into the buffer
                try {
                    // Looking ahead makes the lexer read on, which lets comments that follow the
                    // current token reach the buffer. Stream errors here are ignored, and the
                    // buffer is then simply read as it is.
                    LA(1);
                    LT(1);
                } catch (TokenStreamException ex) {
                }
            }
            // Takes the leading run of comments whose m_TokComEols is zero and stops at the first
            // nonzero one, leaving it and all later comments buffered. For example, a buffer of
            // (0, 0, 2, 0) yields the first two comments.
            while (rcFound && !m_lexContext.getCommentsBuffer().isEmpty()) {
                CommentDescriptor currcom = m_lexContext.getCommentsBuffer().getFirst();
                if (currcom.m_TokComEols == 0) {
                    remainingComments.addLast(currcom);
                } else {
                    rcFound = false;
                    break;
                }
                m_lexContext.getCommentsBuffer().removeFirst();
            }
        }
        return remainingComments;
    }

    /**
     * Only the first comment flagged as preceding an include file's end is found. It and
     * everything before it are removed, and comments after it remain. With no flagged comment the
     * buffer is unchanged.
     */
    protected void removeRemainingGlobalComments() {
        if (extractCommentsEnabled()) {
            boolean eofFound = false;
            ListIterator<CommentDescriptor> comit = m_lexContext.getCommentsBuffer().listIterator();
            // first, determine whether buffer contains end file comment
            while (comit.hasNext() && !eofFound) {
                CommentDescriptor currcom = comit.next();
                if (currcom.m_nextIncludeFileEof) {
                    eofFound = true;
                }
            }
            if (eofFound) {
                // removing comments before end file (inclusive)
                comit.remove();
                while (comit.hasPrevious()) {
                    comit.previous();
                    comit.remove();
                }
            }
        }
    }

    public boolean extractCommentsEnabled() {
        // Depends on the current file's policy, so the answer can change as include files are
        // entered and left.
        return m_lexContext.getExtractCommentsOption() &&
                (m_context.getCurrentFile().getReversePolicy() == ReversePolicy.REVERSE);
    }

    @Override
    public void beginLinkageBlock(LinkageBlock lb) {
        // The block is added as an element of the current file and then entered, so declarations
        // inside it nest under it. No scope is entered, and endLinkageBlock only leaves the code
        // element.
        m_context.getCurrentFile().addCodeElement(lb);
        m_context.getCurrentFile().enterCodeElement(lb);
        trace("beginLinkageBlock: " + lb.getLinkageType());
    }

    @Override
    public void endLinkageBlock(LinkageBlock lb) {
        m_context.getCurrentFile().leaveCurrentCodeElement();
        trace("endLinkageBlock: " + lb.getLinkageType());
    }

    @Override
    protected boolean needFindUsedEntities(FunctionDescriptor fd) {
        // A function without an owner scope gives false. Otherwise its owner must be one of the
        // use-client kinds configured in the context and not excluded.
        boolean need = false;
        Scope os = fd.getOwnerScope();
        if (os != null) {
            if ((os.isOneOf(m_context.getUseClientKinds())) && (!os.isExcluded())) {
                need = true;
            }
        }
        return need;
    }

    @Override
    protected boolean findUsedEntities(FunctionDescriptor fd, LinkedList bodyTokens) {
        // Relies on needFindUsedEntities having approved the owner, since the owner is cast to
        // UseClientScope before the null check.
        UseClientScope ccs = (UseClientScope) fd.getOwnerScope();
        if (ccs == null) {
            Tracer.error("supposed scope member does not belong to use relation client " + fd.getNameStr());
            return false;
        }
        // The shared stream is pointed at this body's tokens before parsing, so the analyser reads
        // exactly this function's body.
        m_funcBodyTokensStream.setActiveList(bodyTokens);
        boolean parseResult = false;
        try {
            parseResult = m_useAnalyser.analyseFuncBody(fd, ccs);
        } catch (TokenStreamException ex) {
            Tracer.error("error parsing the function " + fd.getNameStr() + " body :" + fd.getBody());
        } catch (RecognitionException ex) {
            Tracer.error("error parsing the function " + fd.getNameStr() + " body :" + fd.getBody());
        }
        return parseResult;
    }

    /**
     * This method is responsible for routing the template parameter constraints
     * to the correct TypeParameterDescriptor
     *
     * @param templateName The name of the template that contains the constraints
     * @param constraints The constraints themself
     */
    @Override
    protected void registerTemplateParameterConstraintList(String templateName, String constraints) {
        // Does nothing unless template parameters are the current scope. Only the first type
        // parameter whose name equals templateName receives the constraints. The trace runs even
        // when nothing matched.
        Scope currentScope = m_context.getCurrentScope();
        if (currentScope instanceof TemplateParameterScope) {
            TemplateParameterScope templateParameterScope = (TemplateParameterScope) currentScope;
            for (EntityDescriptor desc : templateParameterScope.getMembers()) {
                if (desc instanceof TypeParameterDescriptor) {
                    TypeParameterDescriptor typeParamDesc = (TypeParameterDescriptor) desc;
                    if (templateName.equals(typeParamDesc.getNameStr())) {
                        typeParamDesc.setConstraints(constraints);
                        break;
                    }
                }
            }
        }
        trace("registering constraints for " + templateName);
    }

    @Override
    protected String getCode(String file, int beginLine, int beginColumn, int endLine, int endColumn) {
        int line = 1;

        StringBuffer body = new StringBuffer();
        try (FileReader inputFile = new FileReader(file);
                BufferedReader fileContent = new BufferedReader(inputFile)) {

            // Skips lines before beginLine. Afterwards the counter equals beginLine, and the next
            // readLine returns that line.
            for (; fileContent.ready() && line < beginLine; line++) {
                fileContent.readLine();
            }

            String lineContent = fileContent.readLine();

            if (beginLine != endLine) {
                // A first line shorter than beginColumn contributes nothing, including no newline.
                if (lineContent.length() >= beginColumn) {
                    body.append(lineContent.substring(beginColumn) + "\n");
                }

                for (; fileContent.ready() && line < endLine - 1; line++) {
                    body.append(fileContent.readLine() + "\n");
                }
                lineContent = fileContent.readLine();
                body.append(lineContent.substring(0, endColumn - 1));
            } else {
                body.append(lineContent.substring(beginColumn, endColumn - 1));
            }

            fileContent.close();
            inputFile.close();
        } catch (FileNotFoundException notFound) {
            // File errors are printed and whatever text was gathered so far is returned, which is
            // empty if the failure came before any append.
            notFound.printStackTrace();
        } catch (IOException ioFailure) {
            ioFailure.printStackTrace();
        }

        return body.toString();
    }

    @Override
    protected void handlePropertyContent(VariableDescriptor property, EntityOccurence clso) {
        // Scans the property's nested occurrences. Functions named exactly get or set become the
        // getter or setter, and a later one with the same name replaces an earlier one. Other
        // functions are traced, and members that are not functions are ignored.
        for (SourceCodeElement nestedElement : clso.getNestedElements()) {
            if (nestedElement instanceof EntityOccurence) {
                EntityDescriptor member = ((EntityOccurence) nestedElement).getEntity();
                if (member.getKind() == EntityKind.FUNCTION) {
                    FunctionDescriptor function = (FunctionDescriptor) member;
                    if (function.getNameStr().equals("get")) {
                        property.setGetter((EntityOccurence) nestedElement);
                    } else if (function.getNameStr().equals("set")) {
                        property.setSetter((EntityOccurence) nestedElement);
                    } else {
                        Tracer.trace("invalid function found in property " + property.getNameStr());
                    }
                }
            }
        }
    }

    @Override
    protected void processCLIAttribute(Token t) {
        // wrap this attribute into comment
        CommentDescriptor comment = new CommentDescriptor(t, 0, 0, 0);
        m_lexContext.getCommentsBuffer().add(comment);
    }
}
