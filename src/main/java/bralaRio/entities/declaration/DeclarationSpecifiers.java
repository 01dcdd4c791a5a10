/*
 * Accumulates the specifiers that open a declaration. Each one is filed into a storage-class,
 * function-specifier or general list, and some tokens are also folded into boolean flags or a
 * change of declaration kind. Callers feed specifiers through addSpecifier in source order,
 * because both the choice of primary type and the long versus long long count depend on that
 * order. The kind comes from the constructor and is switched to TYPEDEF or EVENT when those tokens
 * arrive.
 */
package bralaRio.entities.declaration;

import bralaRio.gen.IslandTokenTypes;

import java.util.ArrayList;
import java.util.Collection;

public class DeclarationSpecifiers {
    /**
     * Holds one of the constants below; addSpecifier may overwrite it with TYPEDEF or EVENT.
     */
    private int m_kind;

    public static final int ENTITY = 1;   // DEFAULT
    public static final int TYPEDEF = 2;  // typedef
    public static final int TEMPLATE_DEF = 3;   // template def
    public static final int TEMPLATE_SPEC = 4;   // template specialization
    public static final int TEMPLATE_INST = 5;   // template instantiation
    public static final int TYPEID = 6;   // type id
    public static final int EVENT = 7;    // event

    /**
     * Set only through setFunctionDefinition; nothing here ever clears it.
     */
    private boolean m_functionDefinition;
    private boolean m_isStatic;
    private boolean m_isConst;
    private boolean m_isFriend;
    private boolean m_isVirtual;
    private boolean m_isLong;
    private boolean m_isProperty;
    private boolean m_isLongLong;
    private boolean m_isDelegate;
    private ArrayList<DeclarationSpecifier> m_specifiers;
    private ArrayList<DeclarationSpecifier> m_storageClassSpecifiers;
    private ArrayList<DeclarationSpecifier> m_functionSpecifiers;
    /**
     * The primary type specifier, chosen in addSpecifier. It stays null until a type specifier
     * arrives.
     */
    private DeclarationSpecifier m_type_spec;

    public DeclarationSpecifiers(int kind) {
        m_kind = kind;
        m_specifiers = new ArrayList<DeclarationSpecifier>();
        m_storageClassSpecifiers = new ArrayList<DeclarationSpecifier>();
        m_functionSpecifiers = new ArrayList<DeclarationSpecifier>();
        m_type_spec = null;
        m_functionDefinition = false;
        m_isStatic = false;
        m_isDelegate = false;
        m_isVirtual = false;
        m_isLong = false;
        m_isLongLong = false;
        m_isProperty = false;
    }

    public boolean isVirtual() {
        return m_isVirtual;
    }

    /**
     * Function specifiers are not checked, so a set holding only inline or virtual still counts as
     * empty.
     */
    public boolean isEmpty() {
        return (m_specifiers == null || m_specifiers.size() == 0) &&
                (m_storageClassSpecifiers == null || m_storageClassSpecifiers.size() == 0) && m_type_spec == null;
    }

    public boolean isLong() {
        return m_isLong;
    }

    public boolean isLongLong() {
        return m_isLongLong;
    }

    public boolean isStatic() {
        return m_isStatic;
    }

    public boolean isDelegate() {
        return m_isDelegate;
    }

    public boolean isConst() {
        return m_isConst;
    }

    public boolean isProperty() {
        return m_isProperty;
    }

    public boolean isFriend() {
        return m_isFriend;
    }

    public void setFriend() {
        m_isFriend = true;
    }

    public void setFunctionDefinition() {
        m_functionDefinition = true;
    }

    public boolean isFunctionDefinition() {
        return m_functionDefinition;
    }

    /**
     * First updates flags and kind from the token, then files the specifier into one list, then
     * decides whether it becomes the primary type.
     */
    public void addSpecifier(DeclarationSpecifier ds) {
        switch (ds.getSpecifierToken()) {
            case IslandTokenTypes.LITERAL_typedef:
                // this case redefines the kind from type id to typedef 
                // e.g., typedef struct S {...} S;
                setKind(TYPEDEF);
                break;
            case IslandTokenTypes.LITERAL_event:
                setKind(EVENT);
                break;
            case IslandTokenTypes.LITERAL_property:
                m_isProperty = true;
                break;
            case IslandTokenTypes.LITERAL_delegate:
                m_isDelegate = true;
                break;
            case IslandTokenTypes.LITERAL_virtual:
                m_isVirtual = true;
                break;
            case IslandTokenTypes.LITERAL_friend:
                setFriend();
                // friend returns early, so it is stored in no list and can never become the type
                // specifier; only the flag records it.
                return;
            case IslandTokenTypes.LITERAL_static:
                m_isStatic = true;
                break;
            case IslandTokenTypes.LITERAL_const:
                m_isConst = true;
                break;
            case IslandTokenTypes.LITERAL_long:
                // Example: one long leaves isLong true; a second long moves the flag to isLongLong
                // and clears isLong; a third long sets isLong again while isLongLong stays true.
                if (m_isLong) {
                    m_isLongLong = true;
                    m_isLong = false;
                } else {
                    m_isLong = true;
                }
                break;
        }

        // A storage class takes precedence over a function specifier. Everything else goes to the
        // general list, including type specifiers, cv-qualifiers, property and delegate.
        if (ds.isStorageClassSpecifier()) {
            m_storageClassSpecifiers.add(ds);
        } else if (ds.isFunctionSpecifier()) {
            m_functionSpecifiers.add(ds);
        } else {
            m_specifiers.add(ds);
        }

        // if this is the first type specifier,
        // keep it as the primary type (in 'unsigned long long int i;', this
        // should be 'long')
        if (ds.isTypeSpecifier() && 
            (m_type_spec == null || m_type_spec.isBaseTypeModifier())) {
            m_type_spec = ds;
        }
    }

    public void addSpecifier(int specToken) {
        addSpecifier(new DeclarationSpecifier(specToken));
    }

    public DeclarationSpecifier getTypeSpecifier() {
        return m_type_spec;
    }

    public int getKind() {
        return m_kind;
    }

    /**
     * addSpecifier also calls this, so the last typedef or event token seen decides the kind.
     */
    public void setKind(int kind) {
        m_kind = kind;
    }

    public Collection<DeclarationSpecifier> getSpecifiers() {
        return m_specifiers;
    }

    public Collection<DeclarationSpecifier> getFunctionSpecifiers() {
        return m_functionSpecifiers;
    }

    public Collection<DeclarationSpecifier> getStorageClassSpecifiers() {
        return m_storageClassSpecifiers;
    }

    public DeclarationSpecifiers canonicalForm() {
        //TODO return the canonical form
        return this;
    }
}
