package app.listeners;

/**
 * Amount arithmetic with the running value second: subtract gives b minus a, add gives b plus a.
 */
public final class MoneyMath {

    /**
     * Returns b minus a, so subtract(2.0, 5.0) gives 3.0. A null a throws on unboxing.
     */
    public static Double subtract(Double a, double b) {
        return b - a;
    }

    /**
     * Returns b plus a, so add(2.0, 5.0) gives 7.0. A null a throws on unboxing.
     */
    public static Double add(Double a, double b) {
        return b + a;
    }
}
