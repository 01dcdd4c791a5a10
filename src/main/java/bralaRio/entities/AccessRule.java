/*
 * Int codes for member access; EntityDescriptor starts each entity at NA, and getString turns the
 * other three into keywords.
 */
package bralaRio.entities;

/**
* AccessRule - type for specifying member access rule
*/

public class AccessRule
{
  public static final int NA = 0;
  public static final int PRIVATE = 1;
  public static final int PROTECTED = 2;
  public static final int PUBLIC = 3;

  public static String getString(int ar){
    switch(ar){
      case PRIVATE:
        return "private";
      case PROTECTED:
        return "protected";
      case PUBLIC:
        return "public";
    }
    // Reached for NA or any other unlisted code.
    return "UNKNOWN_ACCESS_RULE";
  }
}
