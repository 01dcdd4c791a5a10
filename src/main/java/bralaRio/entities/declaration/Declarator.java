/*
 * Describes one declarator of a declaration: its kind (one of the constants below), the declared
 * name and source occurrence, an optional bit-field length, and lists of qualifier and prefix
 * specifiers. Declarators form a chain through parent and nested links, so one declarator can wrap
 * another. setParentDeclarator keeps both directions of a link in step, while setNestedDeclarator
 * sets only the outer side.
 */
package bralaRio.entities.declaration;

import bralaRio.entities.QualifiedName;
import bralaRio.sources.EntityOccurence;

import java.util.ArrayList;
import java.util.Collection;

public class Declarator {
    /**
     * Becomes true only through setCompound; it is never reset.
     */
    private boolean m_isCompound;
    private int m_kind;
    /**
     * Kept as text and not parsed; null means no bit length was given.
     */
    private String m_bitLength = null;

    public static final int UNKNOWN = 0;
    public static final int VARIABLE = 2;
    public static final int FUNCTION = 3;
    public static final int PTR = 4;
    public static final int REFPTR = 5;
    public static final int MEMBERPTR = 6;
    public static final int CONSTRUCTOR = 7;
    public static final int DESTRUCTOR = 8;
    public static final int ABSTRACT = 9;
    public static final int TYPEDEF = 10;
    public static final int CLIPTR = 11;
    public static final int CLITRACKING = 12;
    public static final int EVENT = 13;

    private QualifiedName m_declaredName;
    private EntityOccurence m_declaredEntityOccurence;
    
    private Declarator m_nestedDeclarator;
    private Declarator m_parentDeclarator;

    /**
     * Qualifiers are built from raw token codes by addQualifier, while prefixes arrive as
     * ready-made specifiers.
     */
    private ArrayList<DeclarationSpecifier> m_qualifiers;
    private ArrayList<DeclarationSpecifier> m_prefixes;

    public Declarator(EntityOccurence eo, int kind) {
        m_declaredEntityOccurence = eo;
        m_declaredName = null;
        m_nestedDeclarator = null;
        m_parentDeclarator = null;
        m_kind = kind;
        m_qualifiers = new ArrayList<DeclarationSpecifier>();
        m_prefixes = new ArrayList<DeclarationSpecifier>();
        m_bitLength = null;
    }

    /**
     * Leaves the parent link and occurrence null; an occurrence can be attached later through
     * setEntityOccurence.
     */
    public Declarator(int kind) {
        m_declaredName = null;
        m_declaredEntityOccurence = null;
        m_nestedDeclarator = null;
        m_kind = kind;
        m_qualifiers = new ArrayList<DeclarationSpecifier>();
        m_prefixes = new ArrayList<DeclarationSpecifier>();
        m_isCompound = false;
        m_bitLength = null;
    }

    public boolean isCompound() {
        return m_isCompound;
    }

    public void setCompound() {
        m_isCompound = true;
    }

    public EntityOccurence getEntityOccurence() {
        return m_declaredEntityOccurence;
    }

    public void setEntityOccurence(EntityOccurence eo) {
        m_declaredEntityOccurence = eo;
    }
    
    /**
     * Example: inner.setParentDeclarator(outer) also makes outer.getNestedDeclarator() return
     * inner. Passing null clears only this declarator's side of the link.
     */
    public void setParentDeclarator(Declarator pd) {
        m_parentDeclarator = pd;
        // make this nested to the parent
        if (pd != null) {
            pd.setNestedDeclarator(this);
        }
    }
    
    /**
     * Does not set the back link. To link both ways, call setParentDeclarator on the inner
     * declarator instead.
     */
    public void setNestedDeclarator(Declarator nd) {
        m_nestedDeclarator = nd;
    }
    
    public Declarator getParentDeclarator() {
        return m_parentDeclarator; 
    }
    
    public Declarator getNestedDeclarator() {
        return m_nestedDeclarator; 
    }

    public void setKind(int t) {
        m_kind = t;
    }

    public int getKind() {
        return m_kind;
    }

    public void addQualifier(int q) {
        m_qualifiers.add(new DeclarationSpecifier(q));
    }

    public Collection<DeclarationSpecifier> getQualifiers() {
        return m_qualifiers;
    }

    public void addPrefix(DeclarationSpecifier ds) {
        m_prefixes.add(ds);
    }

    public Collection<DeclarationSpecifier> getPrefixes() {
        return m_prefixes;
    }

    public void setDeclaredName(QualifiedName n) {
        m_declaredName = n;
    }

    public QualifiedName getDeclaredName() {
        return m_declaredName;
    }

    public void setBitLength(String bl) {
        m_bitLength = bl;
    }

    public String getBitLength() {
        return m_bitLength;
    }
}
