package app.listeners;

/**
 * Returns b minus a.
 */
public final class MoneyMath {

    /**
     * Returns b minus a, so subtract(2.0, 5.0) gives 3.0. A null a throws on unboxing.
     */
    public static Double subtract(Double a, double b) {
        return b - a;
    }
}
