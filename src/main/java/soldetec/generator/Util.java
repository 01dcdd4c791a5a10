/*
 * Builds XML text: wraps strings in CDATA sections so that any "]]>" in the text is split across
 * two sections, and escapes the four markup characters for attribute or element text.
 */
package soldetec.generator;

public class Util
{
  private static final String CDATA_BEGIN = "<![CDATA[";

  private static final String CDATA_END_LEFT_PART = "]]";
  private static final String CDATA_END_RIGHT_PART = ">";
  private static final String CDATA_END = CDATA_END_LEFT_PART + CDATA_END_RIGHT_PART;
  /**
   * equals 2, so a split leaves "]]" at the end of one section and ">" at the start of the next.
   */
  private static final int CDATA_END_DIVISION_POINT = CDATA_END_LEFT_PART.length(); // division point is between CDATA_END_LEFT_PART and CDATA_END_RIGHT_PART

  private static final String CDATA_END_SUBSTITUTE =
      CDATA_END_LEFT_PART +
      CDATA_END +
      CDATA_BEGIN +
      CDATA_END_RIGHT_PART;

  public static String endl = System.getProperty("line.separator");

  public static String getCDATA(String cdata) {
   if (cdata == null) return "";
    int cdataEnd = cdata.indexOf(CDATA_END);
    // for "a]]>b", cdataEnd is 1, so the output is "<![CDATA[a]]" + "]]>" followed by the
    // recursive result for ">b", giving "<![CDATA[a]]]]><![CDATA[>b]]>".
    return cdataEnd == -1
           ?
           CDATA_BEGIN +
           cdata +
           CDATA_END
           :
           CDATA_BEGIN +
           cdata.substring(0, cdataEnd + CDATA_END_DIVISION_POINT) +
           CDATA_END +
           getCDATA(
               cdata.substring(cdataEnd + CDATA_END_DIVISION_POINT)
           );

  }


 public static StringBuffer appendCDATA(StringBuffer sb, String cdata)
  {
   if (cdata == null) return sb;
    sb.append(CDATA_BEGIN);
    // substitution starts after the CDATA opening, so text already in sb before this call is never
    // rewritten.
    int cdataBeginIndex = sb.length();

    sb.append( cdata );
    return substitute(sb, cdataBeginIndex,
                     CDATA_END,
                     CDATA_END_SUBSTITUTE)
            .append(
                   CDATA_END
                    );
  }

  private static StringBuffer substitute(StringBuffer sb, int fromIndex,
                        String oldSubstring,
                        String newSubstring)
  {
    final int oldSubstringLength = oldSubstring.length();
    final int newSubstringLength = newSubstring.length();
    for(int i = sb.indexOf(oldSubstring, fromIndex)
       ; i>=0
       ; i = sb.indexOf(oldSubstring, i+newSubstringLength)) {
      sb.replace(i, i+oldSubstringLength, newSubstring);
    }
    return sb;
  }

 public static String escape(String s)
 {
	 // "&" is replaced first so the ampersands of the entities produced afterwards are not escaped
	 // a second time.
	 return s.replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("\"","&quot;");
 }
}
