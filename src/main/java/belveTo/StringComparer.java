package belveTo;

/** classe usada para ordenar k objectos de tipo String
 */

public class StringComparer implements IComparer {
    
    public int compare (Object o1, Object o2) {
        // Case-sensitive code-unit order, so "Z" sorts before "a".
        return ((String)o1).compareTo( (String)o2 );
    }
}
