package belveTo;

/**
 * Implementations of this interface are used to compare two objects.
 */
public interface IComparer {
    /** Compares two objects. Returns 0 if they're equal, a negative value
     * if the first is less than the second, and a positive value if the
     * first is greater than the second.
     */
    public int compare(Object a, Object b);
}
