package bralaRio.entities.declaration;

import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.Scope;
import bralaRio.gen.IslandTokenTypes;

/**
 * One declaration specifier. It is either a keyword token or, with token 3, a user-defined type
 * held as a descriptor. The predicates below classify by token value, and toString renders the
 * keyword text.
 */
public class DeclarationSpecifier implements IslandTokenTypes {

    private int m_specifierToken;
    private boolean m_elaborated;
    // this is for the case of user defined types
    private EntityDescriptor m_userTypeDescriptor;

    public DeclarationSpecifier(int specifierToken) {
        m_specifierToken = specifierToken;
        m_userTypeDescriptor = null;
    }

    /**
     * toString renders token 3 from the descriptor's name, so a user type needs the token and the
     * descriptor set together.
     */
    public DeclarationSpecifier(EntityDescriptor userType) {
        m_specifierToken = 3; // user defined type
        m_userTypeDescriptor = userType;
    }

    public int getSpecifierToken() {
        return m_specifierToken;
    }

    public EntityDescriptor getUserTypeDescriptor() {
        return m_userTypeDescriptor;
    }

    /**
     * Any user-defined type counts, and so do signed and unsigned. A specifier list may therefore
     * hold several type specifiers at once.
     */
    public boolean isTypeSpecifier() {
        return (m_userTypeDescriptor != null ||
                m_specifierToken == 47 ||   // int
                m_specifierToken == 48 ||   // long
                m_specifierToken == 55 ||   // String
                m_specifierToken == 45 ||   // boolean
                m_specifierToken == 43 ||   // char
                m_specifierToken == 44 ||   // wchar_t
                m_specifierToken == 46 ||   // short
                m_specifierToken == 54 ||   // __int64
                m_specifierToken == 51 ||   // float
                m_specifierToken == 52 ||   // double
                m_specifierToken == 53 ||   // void
                m_specifierToken == 49 ||   // signed
                m_specifierToken == 50);    // unsigned
    }

    /**
     * Lets DeclarationSpecifiers replace a leading signed or unsigned with the type that follows
     * it.
     */
    public boolean isBaseTypeModifier(){
        return (m_specifierToken == 49 ||   // signed
                m_specifierToken == 50);    // unsigned
    }

    /**
     * User types of any kind other than 8 are not primitive.
     */
    public boolean isPrimitiveType() {
        // enums count as primitive types
        return (isTypeSpecifier() && m_userTypeDescriptor == null) ||
                (m_userTypeDescriptor != null && m_userTypeDescriptor.isOfKind(8));
    }

    public boolean isEnumType() {
        return (m_userTypeDescriptor != null && m_userTypeDescriptor.isOfKind(8));
    }

    public boolean isCvQualifier() {
        return (m_specifierToken == 40 || m_specifierToken == 41); // const, volatile
    }

    public boolean isStorageClassSpecifier() {
        return (m_specifierToken == 37 ||   // auto
                m_specifierToken == 25 ||   // event
                m_specifierToken == 38 ||   // register
                m_specifierToken == 36 ||   // static
                m_specifierToken == 6 ||    // extern
                m_specifierToken == 39 ||   // mutable
                m_specifierToken == 10);    // typedef
    }

    public boolean isFunctionSpecifier() {
        return (m_specifierToken == 28 ||   // inline
                m_specifierToken == 29 ||   // virtual
                m_specifierToken == 30);    // explicit
    }

    /**
     * Unlisted tokens fall through to "UNKNOWN_SPECIFIER" plus the number. For example, token 99
     * gives "UNKNOWN_SPECIFIER99". Tokens 26, 27, 31, 33 and 60 to 62 have text here, though none
     * of the predicates above accepts them.
     */
    public String toString( Scope currScope) {
        switch (m_specifierToken) {
            case 29:
                return "virtual";
            case 47:
                return "int";
            case 46:
                return "short";
            case 48:
                return "long";
            case 49:
                return "signed";
            case 50:
                return "unsigned";
            case 45:
                return "boolean";
            case 54:
                return "__int64";
            case 55:
                return "String";
            case 51:
                return "float";
            case 52:
                return "double";
            case 43:
                return "char";
            case 44:
                return "wchar_t";
            case 53:
                return "void";
            case 28:
                return "inline";
            case 30:
                return "explicit";
            case 25:
                return "event";
            case 38:
                return "register";
            case 39:
                return "mutable";
            case 36:
                return "static";
            case 6:
                return "extern";
            case 10:
                return "typedef";
            case 26:
                return "property";

            case 27:
                return "delegate";
            case 37:
                return "auto";
            case 40:
                return "const";
            case 41:
                return "volatile";
            case 31:
                return "friend";

            case 33:
                return "override";

            case 3: {
                StringBuffer s = new StringBuffer();
                // The keyword prefix is written only when the flag is set. Descriptor kinds other
                // than 2 and 8 get no prefix.
                if (isElaborated()) {
                    switch (m_userTypeDescriptor.getKind()) {
                        case 2: // class descriptor
                            // Kind 2 is taken to mean the descriptor is a ClassDescriptor; the
                            // cast fails otherwise.
                            ClassDescriptor cls = (ClassDescriptor) m_userTypeDescriptor;
                            s.append(cls.getKeyStr() + " ");
                            break;
                        case 8: // enum descriptor
                            s.append("enum ");
                            break;
                    }
                }
                // The name is qualified relative to currScope, so the same type can print
                // differently from different scopes.
                s.append(m_userTypeDescriptor.getQualifiedName(currScope));

                return s.toString();
            }
            case 60: {
                return ("__cdecl");
            }
            case 61: {
                return ("__stdcall");
            }
            case 62: {
                return ("__fastcall");
            }
        }
        return "UNKNOWN_SPECIFIER" + m_specifierToken;
    }

    /**
     * Only affects toString of user-defined types.
     */
    public void setElaborated(boolean b) {
        m_elaborated = b;
    }

    public boolean isElaborated() {
        return m_elaborated;
    }
}
