/*
 * Wraps one declaration specifier, which is either a token code from the generated island token
 * types or a descriptor for a user-defined type. It sorts the specifier into the grammar's groups
 * (type, cv-qualifier, storage class, function specifier) by comparing the stored token against
 * fixed sets of constants, so a token joins a group only if it is listed there. toString turns the
 * specifier back into source text. For a user type it asks the descriptor for a name qualified
 * relative to a given scope, and it adds a class or enum keyword when the elaborated flag is set.
 * DeclarationSpecifiers collects these objects, and Declarator keeps them as qualifiers and
 * prefixes.
 */
package bralaRio.entities.declaration;

import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.Scope;
import bralaRio.gen.IslandTokenTypes;

public class DeclarationSpecifier implements IslandTokenTypes {

    /**
     * Holds a token code from IslandTokenTypes, or 3 when the specifier wraps a user type
     * descriptor.
     */
    private int m_specifierToken;
    /**
     * Defaults to false and changes only through setElaborated. Only toString reads it, to decide
     * whether a keyword goes before the name.
     */
    private boolean m_elaborated;
    // this is for the case of user defined types
    private EntityDescriptor m_userTypeDescriptor;

    public DeclarationSpecifier(int specifierToken) {
        m_specifierToken = specifierToken;
        m_userTypeDescriptor = null;
    }

    /**
     * The stored token 3 is what toString's user-type branch matches, so the two values must stay
     * in step. A non-null descriptor also makes isTypeSpecifier true regardless of the token.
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
     * With a descriptor present this is true whatever the token. Otherwise the token must be a
     * listed built-in type or the signed/unsigned modifier, so 'unsigned' on its own also counts
     * as a type specifier.
     */
    public boolean isTypeSpecifier() {
        return (m_userTypeDescriptor != null ||
                m_specifierToken == LITERAL_int ||
                m_specifierToken == LITERAL_long ||
                m_specifierToken == LITERAL_String ||
                m_specifierToken == LITERAL_bool ||
                m_specifierToken == LITERAL_char ||
                m_specifierToken == LITERAL_wchar_t ||
                m_specifierToken == LITERAL_short ||
                m_specifierToken == TK_MSINT64 ||
                m_specifierToken == LITERAL_float ||
                m_specifierToken == LITERAL_double ||
                m_specifierToken == LITERAL_void ||
                m_specifierToken == LITERAL_signed ||
                m_specifierToken == LITERAL_unsigned);
    }

    /**
     * DeclarationSpecifiers uses this to let a later real type, such as long, replace a leading
     * signed or unsigned as the primary type.
     */
    public boolean isBaseTypeModifier(){
        return (m_specifierToken == LITERAL_signed ||
                m_specifierToken == LITERAL_unsigned);
    }

    /**
     * User types of any kind other than ENUM are not primitive.
     */
    public boolean isPrimitiveType() {
        // enums count as primitive types
        return (isTypeSpecifier() && m_userTypeDescriptor == null) ||
                (m_userTypeDescriptor != null && m_userTypeDescriptor.isOfKind(EntityKind.ENUM));
    }

    public boolean isEnumType() {
        return (m_userTypeDescriptor != null && m_userTypeDescriptor.isOfKind(EntityKind.ENUM));
    }

    public boolean isCvQualifier() {
        return (m_specifierToken == LITERAL_const || m_specifierToken == LITERAL_volatile);
    }

    /**
     * event is grouped with the storage classes here, so DeclarationSpecifiers files it in its
     * storage-class list.
     */
    public boolean isStorageClassSpecifier() {
        return (m_specifierToken == LITERAL_auto ||
                m_specifierToken == LITERAL_event ||
                m_specifierToken == LITERAL_register ||
                m_specifierToken == LITERAL_static ||
                m_specifierToken == LITERAL_extern ||
                m_specifierToken == LITERAL_mutable ||
                m_specifierToken == LITERAL_typedef);
    }

    /**
     * friend is not listed, so it never counts as a function specifier.
     */
    public boolean isFunctionSpecifier() {
        return (m_specifierToken == LITERAL_inline ||
                m_specifierToken == LITERAL_virtual ||
                m_specifierToken == LITERAL_explicit);
    }

    /**
     * Unlisted tokens fall through to "UNKNOWN_SPECIFIER" plus the number. For example, token 99
     * gives "UNKNOWN_SPECIFIER99". Property, delegate, friend, override and the calling conventions
     * have text here, though none of the predicates above accepts them.
     */
    public String toString( Scope currScope) {
        switch (m_specifierToken) {
            case LITERAL_virtual:
                return "virtual";
            case LITERAL_int:
                return "int";
            case LITERAL_short:
                return "short";
            case LITERAL_long:
                return "long";
            case LITERAL_signed:
                return "signed";
            case LITERAL_unsigned:
                return "unsigned";
            case LITERAL_bool:
                // The bool token prints as "boolean", not "bool".
                return "boolean";
            case TK_MSINT64:
                return "__int64";
            case LITERAL_String:
                return "String";
            case LITERAL_float:
                return "float";
            case LITERAL_double:
                return "double";
            case LITERAL_char:
                return "char";
            case LITERAL_wchar_t:
                return "wchar_t";
            case LITERAL_void:
                return "void";
            case LITERAL_inline:
                return "inline";
            case LITERAL_explicit:
                return "explicit";
            case LITERAL_event:
                return "event";
            case LITERAL_register:
                return "register";
            case LITERAL_mutable:
                return "mutable";
            case LITERAL_static:
                return "static";
            case LITERAL_extern:
                return "extern";
            case LITERAL_typedef:
                return "typedef";
            case LITERAL_property:
                return "property";

            case LITERAL_delegate:
                return "delegate";
            case LITERAL_auto:
                return "auto";
            case LITERAL_const:
                return "const";
            case LITERAL_volatile:
                return "volatile";
            case LITERAL_friend:
                return "friend";

            case LITERAL_override:
                return "override";

            // Example: for a CLASS descriptor with the elaborated flag set, the result is the
            // descriptor's key string, a space, then the qualified name as seen from currScope.
            case 3: {
                StringBuffer s = new StringBuffer();
                // The keyword prefix is written only when the flag is set. Descriptor kinds other
                // than CLASS and ENUM get no prefix.
                if (isElaborated()) {
                    switch (m_userTypeDescriptor.getKind()) {
                        case EntityKind.CLASS:
                            // Kind CLASS is taken to mean the descriptor is a ClassDescriptor; the
                            // cast fails otherwise.
                            s.append(((ClassDescriptor) m_userTypeDescriptor).getKeyStr() + " ");
                            break;
                        case EntityKind.ENUM:
                            s.append("enum ");
                            break;
                    }
                }
                // Qualification is left to the descriptor, so the same type can print differently
                // from different scopes.
                s.append(m_userTypeDescriptor.getQualifiedName(currScope));

                return s.toString();
            }
            case TK_MSCDECL: {
                return ("__cdecl");
            }
            case TK_MSSTDCALL: {
                return ("__stdcall");
            }
            case TK_MSFASTCALL: {
                return ("__fastcall");
            }
        }
        return "UNKNOWN_SPECIFIER" + m_specifierToken;
    }

    /**
     * Affects only the text toString produces; none of the predicates read it.
     */
    public void setElaborated(boolean b) {
        m_elaborated = b;
    }

    public boolean isElaborated() {
        return m_elaborated;
    }
}
