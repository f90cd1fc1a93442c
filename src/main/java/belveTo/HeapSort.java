package belveTo;

/**
 * Class that modifies a list of Objects, sorting them using the
 * HeapSort algorithm.
 */
public class HeapSort {

    /** Stores the comparator passed to
     * {@link #heapsort(java.lang.Object[], IComparer)} and used by its
     * helper methods. */
    static IComparer comparer;

    /** Sorts the items in the given list using the heapsort algorithm.
     * @param target the list to sort. It's sorted in-place.
     */
    public static void heapsort(Object[] target) {
        heapsort(target, new StringComparer());
    }

    /** Sorts the items in the given list using the heapsort algorithm.
     * @param target the list to sort. It's sorted in-place.
     * @param comparer the comparator used to decide the order of the items.
     */
    public static void heapsort(Object[] target, IComparer comparer) {
        HeapSort.comparer = comparer;
        for (int i = target.length / 2 - 1; i >= 0; i--) {
            percDown(target, i, target.length);
        }
        for (int i = target.length - 1; i > 0; i--) {
            swapReferences(target, 0, i);
            percDown(target, 0, i);
        }
    }

    private static int leftChild(int i) {
        return 2 * i + 1;
    }

    private static void percDown(Object[] a, int i, int n) {
        int child;
        Object tmp;

        for (tmp = a[i]; leftChild(i) < n; i = child) {
            child = leftChild(i);
            if (child != n - 1 && comparer.compare(a[ child], a[ child + 1]) < 0) {
                child++;
            }
            if (comparer.compare(tmp, a[ child]) < 0) {
                a[ i] = a[ child];
            } else {
                break;
            }
        }
        a[ i] = tmp;
    }

    public static void swapReferences(Object[] a, int index1, int index2) {
        Object tmp = a[ index1];
        a[ index1] = a[ index2];
        a[ index2] = tmp;
    }
}//HeapSort
