package belveTo;

/**
 * Stand-in for the J2ME floating-point library class Float that MedicamentoComparer uses (no
 * registry serves it). Only the members the project calls; the parsing is handed on to Java's own.
 */
public class Float {

    private final double value;

    private Float(double value) {
        this.value = value;
    }

    /** Parses a decimal number written with a point, such as "2.50" (the callers pass radix 10). */
    public static Float parse(String str, int radix) {
        return new Float(Double.parseDouble(str));
    }

    public boolean Less(Float other) {
        return value < other.value;
    }

    public boolean Great(Float other) {
        return value > other.value;
    }
}
