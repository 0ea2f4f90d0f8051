/*
 * Represents polynomials over a GaloisField as coefficient arrays ordered from the highest degree
 * down to the constant term. The arrays are trimmed of leading zeros, so the first entry is zero
 * only for the zero polynomial. Addition is coefficient-wise XOR, multiplication convolves
 * coefficients through the field's multiply, and evaluation uses Horner's rule. Operations never
 * modify their operands; they build a new polynomial or return this, the argument, or the field's
 * shared zero polynomial.
 */
package app.ecc;

public final class GaloisPoly {

    public final int[] coefficients;
    public final GaloisField field;

    /**
     * An empty array is rejected. When there is one entry, or the first entry is nonzero, the
     * caller's array is stored as is rather than copied, so later changes to it show through.
     */
    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        } else {
            this.field = field;
            int length = coefficients.length;
            int firstNonZero;
            int[] trimmed;
            // Strip leading zero coefficients
            if (length > 1 && coefficients[0] == 0) {
                // Scans for the first nonzero entry, so {0, 0, 5, 7} trims to {5, 7}, and an
                // all-zero input becomes the single-entry {0}.
                for(firstNonZero = 1; firstNonZero < length && coefficients[firstNonZero] == 0; ++firstNonZero) {
                }

                if (firstNonZero == length) {
                    this.coefficients = new int[]{0};
                } else {
                    this.coefficients = new int[length - firstNonZero];
                    trimmed = this.coefficients;
                    System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
                }
            } else {
                this.coefficients = coefficients;
            }

        }
    }

    /**
     * Checking only the first coefficient is enough because the constructor trims leading zeros.
     */
    public final boolean isZero() {
        return this.coefficients[0] == 0;
    }

    /**
     * Degree counts from the end of the array: for {5, 7}, degree 0 is 7 and degree 1 is 5. A
     * degree above length - 1, or a negative one, throws ArrayIndexOutOfBoundsException.
     */
    public final int getCoefficient(int degree) {
        int[] coefficients = this.coefficients;
        return coefficients[coefficients.length - 1 - degree];
    }

    public final int evaluateAt(int point) {
        int result;
        if (point == 0) {
            result = this.getCoefficient(0);
            return result;
        } else {
            int index;
            int[] coefficients;
            int length;
            int sum;
            // Every power of 1 is 1 and addition is XOR, so the value at 1 is the XOR of all
            // coefficients.
            if (point == 1) {
                coefficients = this.coefficients;
                length = coefficients.length;
                sum = 0;

                for(index = 0; index < length; ++index) {
                    sum ^= coefficients[index];
                }

                return sum;
            } else {
                coefficients = this.coefficients;
                result = coefficients[0];
                length = coefficients.length;

                // Horner's method
                for(index = 1; index < length; ++index) {
                    // For x^2 + 1, stored as {1, 0, 1}, at point 2 in field16: start with 1, then
                    // 2*1 ^ 0 = 2, then 2*2 ^ 1 = 5.
                    result = this.field.multiply(point, result) ^ this.coefficients[index];
                }

                return result;
            }
        }
    }

    public final GaloisPoly add(GaloisPoly other) {
        // GaloisField does not override equals, so only the very same field instance passes this
        // check.
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (this.isZero()) {
            return other;
        } else if (other.isZero()) {
            return this;
        } else {
            int[] larger = this.coefficients;
            int[] smaller = other.coefficients;
            // The longer array goes into larger so that the shorter one lines up against its
            // low-order end.
            if (larger.length <= smaller.length) {
                int[] swap = larger;
                larger = smaller;
                smaller = swap;
            }

            int[] sum = new int[larger.length];
            int lengthDifference = larger.length - smaller.length;
            // High-order terms without a counterpart are copied unchanged
            System.arraycopy(larger, 0, sum, 0, lengthDifference);

            // Example: {1, 2, 3} + {4, 5} gives {1, 2 ^ 4, 3 ^ 5} = {1, 6, 6}. If equal leading
            // terms cancel, the constructor trims the result.
            for(int index = lengthDifference; index < larger.length; ++index) {
                sum[index] = smaller[index - lengthDifference] ^ larger[index];
            }

            return new GaloisPoly(this.field, sum);
        }
    }

    public final GaloisPoly multiply(GaloisPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (!this.isZero() && !other.isZero()) {
            int[] thisCoefficients = this.coefficients;
            int thisLength = thisCoefficients.length;
            int[] otherCoefficients = other.coefficients;
            int otherLength = otherCoefficients.length;
            // Degrees add, so lengths n and m give n + m - 1 coefficients; each pair of entries at
            // i and j XORs its field product into slot i + j.
            int[] product = new int[thisLength + otherLength - 1];

            for(int thisIndex = 0; thisIndex < thisLength; ++thisIndex) {
                int coefficient = thisCoefficients[thisIndex];

                for(int otherIndex = 0; otherIndex < otherLength; ++otherIndex) {
                    product[thisIndex + otherIndex] ^= this.field.multiply(coefficient, otherCoefficients[otherIndex]);
                }
            }

            return new GaloisPoly(this.field, product);
        } else {
            return this.field.zeroPoly;
        }
    }

    public final GaloisPoly multiplyScalar(int scalar) {
        if (scalar == 0) {
            return this.field.zeroPoly;
        } else if (scalar == 1) {
            // Multiplying by 1 returns this itself, not a copy.
            return this;
        } else {
            int length = this.coefficients.length;
            int[] product = new int[length];

            for(int index = 0; index < length; ++index) {
                product[index] = this.field.multiply(this.coefficients[index], scalar);
            }

            return new GaloisPoly(this.field, product);
        }
    }

    /**
     * Scales and shifts up by degree: the scaled coefficients fill the front of a longer array and
     * the trailing degree slots stay zero, so {3, 1} with degree 2 and coefficient 1 becomes {3,
     * 1, 0, 0}.
     */
    public final GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.field.zeroPoly;
        } else {
            int length = this.coefficients.length;
            int[] product = new int[degree + length];

            for(int index = 0; index < length; ++index) {
                product[index] = this.field.multiply(this.coefficients[index], coefficient);
            }

            return new GaloisPoly(this.field, product);
        }
    }

    @Override
    public final String toString() {
        if (this.isZero()) {
            return "0";
        } else {
            // Writes terms from the highest degree down, skipping zero coefficients, and writes
            // each coefficient as a power of the generator read from logTable.
            StringBuilder result = new StringBuilder((this.coefficients.length - 1) * 8);

            for(int degree = this.coefficients.length; --degree >= 0; ) {
                int coefficient = this.getCoefficient(degree);
                if (coefficient != 0) {
                    if (coefficient < 0) {
                        result.append(degree == this.coefficients.length - 1 ? "-" : " - ");
                        coefficient = -coefficient;
                    } else if (result.length() > 0) {
                        result.append(" + ");
                    }

                    // A coefficient of 1 is written only for the constant term. Otherwise a log of
                    // 0 or 1 appends a single fixed character, and any higher log appends a^ and
                    // the log, so a log of 5 shows as a^5.
                    if (degree == 0 || coefficient != 1) {
                        if (coefficient == 0) {
                            throw new IllegalArgumentException();
                        }
                        char symbol;
                        int alphaPower = this.field.logTable[coefficient];
                        if (alphaPower == 0) {
                            symbol = 49;
                            result.append(symbol);
                        } else if (alphaPower != 1) {
                            result.append("a^");
                            result.append(alphaPower);
                        } else {
                            symbol = 97;
                            result.append(symbol);
                        }
                    }

                    // Degree 1 prints as x and uses continue to skip the x^ form; degree 0 adds no
                    // variable.
                    if (degree != 0) {
                        if (degree == 1) {
                            result.append('x');
                            continue;
                        }

                        result.append("x^");
                        result.append(degree);
                    }
                }
            }

            return result.toString();
        }
    }
}
