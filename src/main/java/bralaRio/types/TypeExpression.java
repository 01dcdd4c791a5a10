/*
 * Represents a C, C++ or C++/CLI declared type as a chain of nodes, each tagged with a Kind.
 * Pointer, reference, tracking, member-pointer, compound and array nodes wrap an inner node and
 * set that node's parent link, so the chain can be walked inward through getNestedExpr and outward
 * through getParentExpr. The innermost node is a SPECIFIERS node holding the base type, or a
 * FUNCTION node whose return type is a separate expression reached through its FunctionDescriptor.
 * spellOut renders an English description from the outside in, while makeString builds declarator
 * text around a name by prepending and appending tokens as it descends. expandedTypedefsForm
 * builds a new chain with typedef uses replaced by the types they name.
 */
package bralaRio.types;

import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.Scope;
import bralaRio.entities.TypedefDescriptor;
import bralaRio.entities.VariableDescriptor;
import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.gen.IslandTokenTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import tracer.Tracer;

/* Representation of a C/C++/CLI type expression.
 * This expression is built as a tree of nested expressions linked to their parents.
 */
public class TypeExpression {

    /**
     * Aliases of the enum constants, so code in this class and its callers can write PTR instead
     * of Kind.PTR.
     */
    public static final Kind SPECIFIERS = Kind.SPECIFIERS;
    public static final Kind COMPOUND = Kind.COMPOUND;
    public static final Kind FUNCTION = Kind.FUNCTION;
    public static final Kind PTR = Kind.PTR;
    public static final Kind REFPTR = Kind.REFPTR;
    public static final Kind MEMBERPTR = Kind.MEMBERPTR;
    public static final Kind TYPENAME = Kind.TYPENAME;
    public static final Kind ARRAY = Kind.ARRAY;
    public static final Kind CLIPTR = Kind.CLIPTR;
    public static final Kind CLITRACKING = Kind.CLITRACKING;

    /**
     * The rank values run from 1 to 10 in declaration order.
     */
    public enum Kind {
        SPECIFIERS(1),
        COMPOUND(2),
        FUNCTION(3),
        PTR(4),
        REFPTR(5),
        MEMBERPTR(6),
        TYPENAME(7),
        ARRAY(8),
        CLIPTR(9),
        CLITRACKING(10);

        public final int rank;

        private Kind(int rank) {
            this.rank = rank;
        }
    }

    /**
     * Set only by the array constructor; on every other node it stays null, so the dimension
     * string builders must only be called on ARRAY nodes.
     */
    private ArrayList<String> m_dimensions;             // for array expressions only
    private Kind m_kind;                                // SPECIFIERS, COMPOUND, etc...
    // left null for COMPOUND which is just a placeholder for nested expressions
    private DeclarationSpecifiers m_declSpecifiers;
    /**
     * Applies to this node's own level, so const on a PTR node makes the pointer itself const.
     */
    private ArrayList<DeclarationSpecifier> m_qualifiers; // "const","volatile", other qualifiers
    /**
     * For a PTR node this is the pointee; it is null on SPECIFIERS and FUNCTION nodes, which end
     * the chain.
     */
    private TypeExpression m_nestedExpr;                  // term at the next lower level
    /**
     * Written by the wrapping constructors on the child they receive, never by the child itself.
     */
    private TypeExpression m_parentExpr;                  // pointer to the parent node in the tree
    private FunctionDescriptor m_funcDescr;              // function-only declaration if any
    private EntityDescriptor m_ptrClassDescr;             // parameter for member pointers
                                                    // (ENTITY_CLASS or ENTITY_TYPEDEF to a class)

    /// Constructor: start the expression tree
    public TypeExpression() {
        // Leaves the specifiers null, so setDeclSpecifiers must be called before rendering,
        // isEmpty or expansion, all of which read m_declSpecifiers without a null check.
        m_declSpecifiers = null;
        m_kind = SPECIFIERS;
        m_nestedExpr = null;
        m_parentExpr = null;
        m_funcDescr = null;
        m_ptrClassDescr = null;
    }

    /// Constructor: start the expression tree with the specifiers given
    public TypeExpression(DeclarationSpecifiers declSpecifiers) {
        m_declSpecifiers = declSpecifiers;
        m_qualifiers = null;
        m_kind = SPECIFIERS;
        m_nestedExpr = null;
        m_parentExpr = null;
        m_funcDescr = null;
        m_ptrClassDescr = null;
        // A lone modifier such as "unsigned" gets int added, giving "unsigned int"; the caller's
        // specifiers object is changed, because it is stored by reference.
        if (m_declSpecifiers != null
              && m_declSpecifiers.getTypeSpecifier() != null
              && m_declSpecifiers.getTypeSpecifier().isBaseTypeModifier()) {
            m_declSpecifiers.addSpecifier(IslandTokenTypes.LITERAL_int);   // add the implied base type for a bare modifier
        }
    }

    public TypeExpression(Kind kind,
                          TypeExpression nestedExpr,
                          Collection<DeclarationSpecifier> qualifiers) {
        m_declSpecifiers = null;
        // The qualifiers are copied into a new list, so later changes to the caller's collection
        // do not reach this node, and expandedTypedefsForm can extend the list without touching
        // the source.
        if (qualifiers == null) {
            m_qualifiers = null;
        } else {
            m_qualifiers = new ArrayList<DeclarationSpecifier>(qualifiers);
        }
        m_kind = kind;
        m_nestedExpr = nestedExpr;
        // nestedExpr must not be null; any parent link it already had is overwritten.
        m_nestedExpr.m_parentExpr = this;
        m_funcDescr = null;
        m_ptrClassDescr = null;
    }

    public TypeExpression(FunctionDescriptor fd) {
        m_declSpecifiers = null;
        m_qualifiers = null;
        m_kind = FUNCTION;
        // The return type is not linked as a nested node, so getInnermostExpr stops at a FUNCTION
        // node.
        m_nestedExpr = null;
        m_parentExpr = null;
        m_funcDescr = fd;
        m_ptrClassDescr = null;
    }

    public TypeExpression(TypeExpression te, Collection<String> dimensions) {
        m_declSpecifiers = null;
        m_qualifiers = null;
        m_kind = ARRAY;
        m_nestedExpr = te;
        m_nestedExpr.m_parentExpr = this;
        m_funcDescr = null;
        // Dimensions are kept as text, one string per bracket pair, and must not be null.
        m_dimensions = new ArrayList<String>(dimensions);
        m_ptrClassDescr = null;
    }

    /**
     * Used by MEMBERPTR nodes, whose spellOut and makeString read the class name from it.
     */
    public void setMemberPtrClass(EntityDescriptor cls) {
        m_ptrClassDescr = cls;
    }

    public EntityDescriptor getMemberPtrClass() {
        return m_ptrClassDescr;
    }

    /// human-readable text
    public String spellOut(Scope currScope) {
        // Example: a PTR node with qualifier const over a SPECIFIERS node holding int gives "const
        // pointer to (int)", since each qualifier is followed by a space.
        switch (m_kind) {
            case SPECIFIERS:
                return spellSpecifiersString(currScope);
            case ARRAY:
                return "array" + makeArrayDimensionsString()
                    + " of (" + m_nestedExpr.spellOut(currScope) + ")";
            case FUNCTION:
                return spellFunctionType(m_funcDescr, currScope);
            case CLIPTR:
                return makeQualifiersString(m_qualifiers)
                    + "cli pointer to (" + m_nestedExpr.spellOut(currScope) + ")";
            case PTR:
                return makeQualifiersString(m_qualifiers)
                    + "pointer to (" + m_nestedExpr.spellOut(currScope) + ")";
            case REFPTR:
                return makeQualifiersString(m_qualifiers) + "reference to ("
                    + m_nestedExpr.spellOut(currScope) + ")";
            case CLITRACKING:
                return makeQualifiersString(m_qualifiers) + "tracking ("
                    + m_nestedExpr.spellOut(currScope) + ")";
            case MEMBERPTR:
                return "pointer to member of class "
                    + m_ptrClassDescr.getNameStr() + " with type ("
                    + m_nestedExpr.spellOut(currScope) + ")";
            case COMPOUND:
                return "(" + m_nestedExpr.spellOut(currScope) + ")";
            default:
                // TYPENAME has no case of its own and yields just the kind name.
                return m_kind.name();
        }
    }

    // print out an equivalent canonical representation
    public String toString(Scope currScope) {
        // With an empty buffer the result is an abstract declarator; an int pointer gives "int *
        // ".
        StringBuilder s = new StringBuilder();
        makeString(this, s, currScope, false, false);
        return s.toString();
    }

    public String makeTypedefString(String typename, Scope currScope) {
        StringBuilder s = new StringBuilder();
        // The name is placed first, so the declarator tokens can be added on both sides of it.
        s.append(" " + typename);
        makeString(this, s, currScope, false, false);
        // Added last, because makeSpecifiersString skips the typedef storage specifier and the
        // SPECIFIERS step inserts its text at the front.
        s.insert(0, "typedef ");

        return s.toString();
    }

    public String makeDeclarationString(String name, Scope currScope, boolean defValues) {
        StringBuilder s = new StringBuilder();
        s.append(" " + name);
        // Example: a const PTR over int with name "x" starts as " x", becomes " * const  x" at the
        // PTR step, and "int * const  x" at the SPECIFIERS step.
        makeString(this, s, currScope, true, defValues);
        return s.toString();
    }

    // recursive worker for type expression string builder
    // build C/C++/CLI canonical type definition: type and its modifiers
    protected void makeString(TypeExpression te, StringBuilder s, Scope currScope,
                              boolean includeNames, boolean defValues) {
        // Reached when recursing past a node with no nested expression.
        if (te == null) {
            return;
        }
        switch (te.m_kind) {
            case SPECIFIERS:
                s.insert(0, te.makeSpecifiersString(currScope));
                break;
            case COMPOUND:
                s.insert(0, "(");
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                s.append(")");
                break;
            case FUNCTION:
                // Only a wrapped function gets parentheses: a PTR over a FUNCTION with no
                // parameters returning int, named "f", gives " *  f", then "( *  f)() ", then
                // "int( *  f)() " after the return type prepends its specifiers.
                if (te.getParentExpr() != null) {
                    s.insert(0, "(");
                    s.append(")");
                }
                s.append("(");
                s.append(makeFunctionParametersString(
                        te.m_funcDescr, currScope, includeNames, defValues));
                s.append(")");
                s.append(" ");
                s.append(makeQualifiersString(te.m_funcDescr.getQualifiers()));
                if (te.m_funcDescr.hasThrowClause()) {
                    s.append(" throw (");
                    String separator = "";
                    for (TypeExpression typeExpression : te.m_funcDescr.getExceptionTypes()) {
                        s.append(separator).append(typeExpression.toString(currScope));
                        separator = ",";
                    }
                    s.append(")");
                }
                // The return type is rendered after the parameter list, so its prefix tokens land
                // in front of everything built so far.
                makeString(te.m_funcDescr.getType(), s, currScope, includeNames, defValues);
                break;
            case ARRAY:
                // Parentheses keep a pointer to an array apart from an array of pointers: a PTR
                // over ARRAY [10] over int, named "p", gives "int( *  p)[10]".
                if (te.getParentExpr() != null) {
                    s.insert(0, "(");
                    s.append(")");
                }
                s.append(te.makeArrayDimensionsString());
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            case CLIPTR:
                s.insert(0, " ^ " + makeQualifiersString(te.m_qualifiers));
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            case PTR:
                s.insert(0, " * " + makeQualifiersString(te.m_qualifiers));
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            case REFPTR:
                s.insert(0, " & " + makeQualifiersString(te.m_qualifiers));
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            case CLITRACKING:
                s.insert(0, " % " + makeQualifiersString(te.m_qualifiers));
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            case MEMBERPTR:
                // The class name is resolved relative to currScope, producing text such as " C::*"
                // before the pointee type.
                s.insert(0, " " + te.m_ptrClassDescr.getQualifiedName(currScope) + "::*");
                makeString(te.m_nestedExpr, s, currScope, includeNames, defValues);
                break;
            default:
                // for type names do nothing
        }
    }

    // make string for built-in or user-defined type
    protected String makeSpecifiersString(Scope currScope) {
        // Order of output: function specifiers, then storage class specifiers except typedef, then
        // type specifiers; the first two groups each end with a space, while the type specifiers
        // are joined without a trailing one.
        StringBuilder specStr = new StringBuilder();
        DeclarationSpecifier spec = null;

        // function specifiers go first
        for (Iterator<DeclarationSpecifier> sit =
                        m_declSpecifiers.getFunctionSpecifiers().iterator();
             sit.hasNext();) {
            spec = sit.next();
            specStr.append(spec.toString(currScope));
            specStr.append(" ");
        }
        for (Iterator<DeclarationSpecifier> sit =
                        m_declSpecifiers.getStorageClassSpecifiers().iterator();
             sit.hasNext();) {
            spec = sit.next();
            // Skipped because makeTypedefString writes the keyword itself at the front.
            if (spec.getSpecifierToken() == IslandTokenTypes.LITERAL_typedef) {
                continue;
            }
            specStr.append(spec.toString(currScope));
            specStr.append(" ");
        }
        for (Iterator<DeclarationSpecifier> sit = m_declSpecifiers.getSpecifiers().iterator();
             sit.hasNext();) {
            spec = sit.next();
            specStr.append(spec.toString(currScope));
            if (sit.hasNext()) {
                specStr.append(" ");
            }
        }
        return specStr.toString();
    }

    // make string for built-in or user-defined type
    protected String spellSpecifiersString(Scope currScope) {
        StringBuilder specStr = new StringBuilder();
        DeclarationSpecifier spec = null;

        // Unlike makeSpecifiersString, only type specifiers are included, so storage class and
        // function specifiers never appear in the English description.
        for (Iterator<DeclarationSpecifier> sit = m_declSpecifiers.getSpecifiers().iterator();
             sit.hasNext();) {
            spec = sit.next();
            specStr.append(spec.toString(currScope));
            if (sit.hasNext()) {
                specStr.append(" ");
            }
        }
        return specStr.toString();
    }

    /**
     * Produces the same text as makeArrayDimensionsString: each dimension in brackets, so the
     * dimensions "10" and "n" give "[10][n]".
     */
    public String makeDimensionsString() {
        StringBuilder dimStr = new StringBuilder();

        for (Iterator<String> dit = m_dimensions.iterator(); dit.hasNext();) {
            dimStr.append("[" + dit.next() + "]");
        }
        return dimStr.toString();
    }

    public String makeArrayDimensionsString() {
        StringBuilder dimStr = new StringBuilder();
        for (Iterator<String> dit = m_dimensions.iterator(); dit.hasNext();) {
            dimStr.append("[" + dit.next() + "]");
        }
        return dimStr.toString();
    }

    /**
     * Each qualifier is printed without a scope and followed by a space, so const and volatile
     * give "const volatile "; null gives an empty string.
     */
    public static String makeQualifiersString(Collection<DeclarationSpecifier> qualifiers) {

        if (qualifiers == null) {
            return "";
        }
        StringBuilder qStr = new StringBuilder();

        for (Iterator<DeclarationSpecifier> qit = qualifiers.iterator(); qit.hasNext();) {
            qStr.append(qit.next().toString(null) + " ");
        }
        return qStr.toString();
    }

    /**
     * Qualifiers come before specifiers, and the return type is spelled through its own
     * expression.
     */
    public static String spellFunctionType(FunctionDescriptor fd, Scope currScope) {
        return makeQualifiersString(fd.getQualifiers())
            + makeQualifiersString(fd.getSpecifiers())
            + " function which accepts ("
            + spellFunctionParameters(fd, currScope)
            + ") as parameters and returns ("
            + fd.getType().spellOut(currScope)
            + ")";
    }

    public static String spellFunctionParameters(FunctionDescriptor fd, Scope currScope) {
        StringBuilder s = new StringBuilder();

        // Only variable and function parameters contribute text; a function parameter is wrapped
        // in a fresh FUNCTION node so it is spelled like a function type.
        for (Iterator<EntityDescriptor> pi = fd.getParameters().iterator(); pi.hasNext();) {
            EntityDescriptor par = pi.next();
            switch (par.getKind()) {
                case EntityKind.VARIABLE:
                    s.append(par.getType().spellOut(currScope));
                    break;
                case EntityKind.FUNCTION:
                    s.append(new TypeExpression((FunctionDescriptor) par).spellOut(currScope));
                    break;
                default:
                    break;
            }
            if (pi.hasNext()) {
                s.append(",");
            }
        }

        return s.toString();
    }

    public static String makeFunctionParametersString(FunctionDescriptor fd, Scope currScope,
                                                      boolean includeNames, boolean defValues) {
        StringBuilder s = new StringBuilder();

        for (Iterator<EntityDescriptor> pi = fd.getParameters().iterator(); pi.hasNext();) {
            EntityDescriptor par = pi.next();
            switch (par.getKind()) {
                case EntityKind.VARIABLE:
                    VariableDescriptor v = (VariableDescriptor) par;
                    // Anonymous variables, or any variable when names are not requested, are
                    // written as a bare type; a default value is appended only together with the
                    // name.
                    if (includeNames && !v.isAnonymous()) {
                        s.append(v.getType().makeDeclarationString(
                                v.getNameStr(), currScope, defValues));
                        if (defValues && v.getInitExpr() != null) {
                            s.append(" = " + v.getInitExpr());
                        }
                    } else {
                        s.append(v.getType().toString(currScope));
                    }
                    break;
                case EntityKind.FUNCTION:
                    FunctionDescriptor f = (FunctionDescriptor) par;
                    if (includeNames) {
                        // Function parameters use the same builder with their own name, so a
                        // function-pointer-style parameter has its name placed inside its
                        // declarator.
                        s.append(new TypeExpression(f).makeDeclarationString(
                                f.getNameStr(), currScope, defValues));
                    } else {
                        s.append(new TypeExpression(f).toString(currScope));
                    }
                    break;
                default:
                    break;
            }
            if (pi.hasNext()) {
                s.append(",");
            }
        }
        // add Ellipsis if any
        if (fd.hasEllipsis()) {
            // The comma goes only after real parameters: one int parameter plus an ellipsis gives
            // "int,...", an ellipsis alone gives "...".
            if (!fd.getParameters().isEmpty()) {
                s.append(",");
            }
            s.append("...");
        }

        return s.toString();
    }

    public boolean equals(TypeExpression te) {
        // no strict equivalence. Only equivalence of results of resolving typedefs
        // should be needed
        return false;
    }

    // strict equivalence with all typedefs resolved
    public boolean isEquivalent(TypeExpression te) {
        // Both sides are expanded first, so typedef uses are replaced before the expanded forms
        // are compared.
        return this.expandedTypedefsForm().equals(te.expandedTypedefsForm());
    }

    public TypeExpression expandedTypedefsForm() {
        switch (m_kind) {
            // Each branch returns a new node, apart from the TYPENAME fallback, so the source
            // chain and the typedef's stored chain are left as they were.
            case SPECIFIERS:
                // resolve a typedef to its underlying type
                if (!(m_declSpecifiers.getTypeSpecifier().isPrimitiveType())
                    && m_declSpecifiers.getTypeSpecifier().getUserTypeDescriptor().getKind()
                       == EntityKind.TYPEDEF) {
                    TypedefDescriptor td = (TypedefDescriptor)
                                            m_declSpecifiers
                                                .getTypeSpecifier()
                                                .getUserTypeDescriptor();
                    // The recursive call resolves typedef chains, so a typedef of a typedef
                    // reaches the final underlying type.
                    TypeExpression typedefType = td.getType().expandedTypedefsForm();
                    // the const and volatile of this use qualify the type the typedef names: its
                    // outermost level, as in T * const, or its specifiers
                    ArrayList<DeclarationSpecifier> cv = new ArrayList<DeclarationSpecifier>();
                    for (DeclarationSpecifier ds : m_declSpecifiers.getSpecifiers()) {
                        if (ds.isCvQualifier()) {
                            cv.add(ds);
                        }
                    }
                    // With no const or volatile at the use, the expanded typedef type is returned
                    // as it is.
                    if (cv.isEmpty()) {
                        return typedefType;
                    }
                    // Example: typedef int *P; then const P expands to a PTR node with const
                    // added, the form int * const. For pointer, reference, tracking,
                    // member-pointer and compound kinds, the recursive call returned a new node
                    // with its own qualifier list, so adding to it leaves the typedef unchanged.
                    if (typedefType.m_kind != SPECIFIERS) {
                        if (typedefType.m_qualifiers == null) {
                            typedefType.m_qualifiers = new ArrayList<DeclarationSpecifier>();
                        }
                        typedefType.m_qualifiers.addAll(cv);
                        return typedefType;
                    }
                    DeclarationSpecifiers specs = new DeclarationSpecifiers(m_declSpecifiers.getKind());
                    for (DeclarationSpecifier ds : cv) {
                        specs.addSpecifier(ds);
                    }
                    for (DeclarationSpecifier ds : typedefType.m_declSpecifiers.getSpecifiers()) {
                        specs.addSpecifier(ds);
                    }
                    return new TypeExpression(specs);
                }
                // A non-typedef base type is rebuilt from the canonical form of its specifiers.
                return new TypeExpression(m_declSpecifiers.canonicalForm());
            case ARRAY:
                return new TypeExpression(m_nestedExpr.expandedTypedefsForm(), m_dimensions);
            case FUNCTION:
                // Only the return type is expanded; the parameters are added to the new descriptor
                // as they are.
                FunctionDescriptor fd = new FunctionDescriptor(m_funcDescr.getNameObj(),
                        m_funcDescr.getState());
                fd.setType(m_funcDescr.getType().expandedTypedefsForm());
                for (Iterator<EntityDescriptor> pit = m_funcDescr.getParameters().iterator();
                     pit.hasNext();) {
                    fd.addMember(pit.next());
                }
                return new TypeExpression(fd);
            case CLIPTR:
            case PTR:
            case REFPTR:
            case CLITRACKING:
            case MEMBERPTR:
            case COMPOUND:
                TypeExpression expanded = new TypeExpression(m_kind,
                                          m_nestedExpr.expandedTypedefsForm(),
                                          m_qualifiers);
                // Carries the member-pointer class over; for the other kinds it is null.
                expanded.setMemberPtrClass(m_ptrClassDescr);
                return expanded;
            default:
                // TYPENAME is out
                Tracer.trace("ERROR building canonical type expression - unexpected nesting");
                // The TYPENAME case returns this node itself rather than a copy.
                return this;
        }
    }

    public Kind getKind() {
        return m_kind;
    }

    public TypeExpression getNestedExpr() {
        return m_nestedExpr;
    }

    public TypeExpression getParentExpr() {
        return m_parentExpr;
    }

    public FunctionDescriptor getFunctionDescriptor() {
        return m_funcDescr;
    }

    public DeclarationSpecifiers getDeclSpecifiers() {
        return m_declSpecifiers;
    }

    public void setDeclSpecifiers(DeclarationSpecifiers declSpec) {
        m_declSpecifiers = declSpec;
    }

    public Collection<String> getDimensions() {
        return m_dimensions;
    }

    /**
     * Returns the node's own list, so changes made by callers alter this node.
     */
    public Collection<DeclarationSpecifier> getQualifiers() {
        return m_qualifiers;
    }

    /**
     * Stops at the first node without a nested expression: a SPECIFIERS node, or a FUNCTION node,
     * whose return type is not followed.
     */
    public TypeExpression getInnermostExpr() {
        TypeExpression te = this;
        while (te.getNestedExpr() != null) {
            te = te.getNestedExpr();
        }
        return te;
    }

    /**
     * Follows the parent links set by the wrapping constructors; a FUNCTION node's return type has
     * no link back to the function.
     */
    public TypeExpression getOutermostExpr() {
        TypeExpression te = this;
        while (te.getParentExpr() != null) {
            te = te.getParentExpr();
        }
        return te;
    }

    public static ClassDescriptor extractClass(TypedefDescriptor td) {
        // Only a typedef of a user-defined type given by plain specifiers can lead to a class;
        // typedefs of pointers, arrays, functions or primitives give null.
        if (td.getType().getKind() == SPECIFIERS
            && !(td.getType().getDeclSpecifiers().getTypeSpecifier().isPrimitiveType())) {
            EntityDescriptor e = td.getType().getDeclSpecifiers()
                                            .getTypeSpecifier()
                                            .getUserTypeDescriptor();
            switch (e.getKind()) {
                case EntityKind.CLASS:
                    return (ClassDescriptor) e;
                case EntityKind.TYPEDEF:
                    // Walks typedef chains: for typedef A B and typedef B C, where A is a class,
                    // extractClass of C returns A.
                    return extractClass((TypedefDescriptor) e);
                default:
                    break;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        // Only a SPECIFIERS node can be empty; any wrapping or function node counts as non-empty
        // whatever it contains.
        return m_kind == SPECIFIERS
                && m_declSpecifiers.isEmpty();
    }

}
