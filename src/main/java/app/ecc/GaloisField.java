/*
 * Builds binary Galois field arithmetic from the reduction polynomial passed as primitive. The
 * constructor fills an exponent table by repeated doubling and a log table as its inverse, and
 * multiply and inverse then work on logs modulo size - 1. Each field also holds zero and one
 * polynomials that GaloisPoly returns instead of allocating new ones.
 */
package app.ecc;

public final class GaloisField {

    public static final GaloisField field4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField field1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField field64 = new GaloisField(67, 64, 1);
    public static final GaloisField field16 = new GaloisField(19, 16, 1);
    public static final GaloisField field256ZeroBase = new GaloisField(285, 256, 0);
    public static final GaloisField field256OneBase = new GaloisField(301, 256, 1);
    public static final GaloisField field256Default = field256OneBase;
    public static final GaloisField field64Default = field64;
    public final int size;
    public final int primitive;
    public final int[] expTable;
    public final int[] logTable;
    public final GaloisPoly zeroPoly;
    public final GaloisPoly onePoly;
    public final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];

        // Build the exponent table by repeated doubling, reduced by the primitive polynomial
        int value = 1;

        for(int exponent = 0; exponent < size; ++exponent) {
            this.expTable[exponent] = value;
            value <<= 1;
            // Once doubling reaches size, XOR with primitive reduces the value and the mask keeps
            // it below size; for field16, 8 doubles to 16 and becomes (16 ^ 19) & 15 = 3.
            if (value >= size) {
                value ^= primitive;
                value &= size - 1;
            }
        }

        // Stops at size - 2 because the last exponent wraps back to 1, and storing it would
        // overwrite logTable[1] = 0; logTable[0] is never set, so callers must handle zero
        // separately.
        for(int exponent = 0; exponent < size - 1; ++exponent) {
            this.logTable[this.expTable[exponent]] = exponent;
        }

        this.zeroPoly = new GaloisPoly(this, new int[]{0});
        this.onePoly = new GaloisPoly(this, new int[]{1});
    }

    public final GaloisPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zeroPoly;
        } else {
            int[] coefficients = new int[degree + 1];
            coefficients[0] = coefficient;
            return new GaloisPoly(this, coefficients);
        }
    }

    public final int inverse(int value) {
        if (value == 0) {
            throw new ArithmeticException();
        } else {
            // The nonzero elements repeat with period size - 1, so the inverse is expTable[size -
            // 1 - log]; in field16, inverse(2) = expTable[14] = 9, and multiply(2, 9) gives
            // expTable[0] = 1.
            return this.expTable[this.size - this.logTable[value] - 1];
        }
    }

    public final int multiply(int left, int right) {
        return left != 0 && right != 0 ? this.expTable[(this.logTable[left] + this.logTable[right]) % (this.size - 1)] : 0;
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
