/*
 * Entity kinds as single-bit int flags, so several kinds can be OR-ed into one mask such as
 * SCOPES, which ClassDescriptor passes to isOneOf.
 */
package bralaRio.entities;

public class EntityKind
{
  public final static int UNKNOWN           = 0x00000000;
  public final static int NAMESPACE         = 0x00000001;
  public final static int CLASS             = 0x00000002;
  public final static int VARIABLE          = 0x00000004;
  public final static int ENUM              = 0x00000008;
  public final static int TYPEDEF           = 0x00000010;
  public final static int FUNCTION          = 0x00000020;
  public final static int FUNCTION_SET      = 0x00000040;
  public final static int FUNCTION_TEMPLATE = 0x00000080;
  public final static int CLASS_TEMPLATE    = 0x00000100;
  public final static int TYPE_PARAMETER    = 0x00000200;
  public final static int ENUMERATOR        = 0x00000400;
  public final static int TEMPLATE_PARAM_SCOPE =
                                              0x00000800;
  public final static int NAMESPACEALIAS    = 0x00001000;
  public final static int EVENT             = 0x00002000;
  /**
   * Every bit set, which as an int is -1.
   */
  public final static int ALL               = 0xFFFFFFFF;

  /**
   * 0x31A = CLASS | ENUM | TYPEDEF | CLASS_TEMPLATE | TYPE_PARAMETER.
   */
  public final static int TYPE_SPECIFIERS   = 0x0000031A;
  /**
   * 0x121B = NAMESPACE | CLASS | ENUM | TYPEDEF | TYPE_PARAMETER | NAMESPACEALIAS; CLASS_TEMPLATE
   * is not in this mask.
   */
  public final static int SCOPES            = 0x0000121B;
  /**
   * 0x180 = FUNCTION_TEMPLATE | CLASS_TEMPLATE.
   */
  public final static int TEMPLATES         = 0x00000180;


  /**
   * Names one kind at a time; masks, TEMPLATE_PARAM_SCOPE and NAMESPACEALIAS all fall to the
   * default and give "UNKNOWN".
   */
  public static final String getKindString(int kind) {
    switch(kind){
      case NAMESPACE: return "NAMESPACE";
      case CLASS: return "CLASS";
      case VARIABLE: return "VARIABLE";
      case ENUM: return "ENUM";
      case TYPEDEF: return "TYPEDEF";
      case FUNCTION: return "FUNCTION";
      case FUNCTION_SET: return "FUNCTION_SET";
      case FUNCTION_TEMPLATE: return "FUNCTION_TEMPLATE";
      case CLASS_TEMPLATE: return "CLASS_TEMPLATE";
      case TYPE_PARAMETER: return "TYPE_PARAMETER";
      case ENUMERATOR: return "ENUMERATOR";
      case EVENT: return "EVENT";
      case UNKNOWN: return "UNKNOWN";
      default: return "UNKNOWN";
    } // end switch
  } // end getKindString
}
