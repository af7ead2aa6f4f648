/*
 * Holds an exact rational number as a pair of long fields kept in lowest terms, with the sign on
 * the numerator, and provides arithmetic, comparison and the Number conversions. Every public
 * constructor and every arithmetic result passes through normalize, which divides both parts by
 * their gcd and moves the sign. As a result, two equal values always have identical fields, which
 * equals, hashCode and compareTo rely on. Arithmetic forms unreduced cross products and leaves the
 * reduction to the two-argument constructor. The shown methods never change an instance after
 * construction.
 */
package tortazo.math;

import java.io.Serializable;

/**
 * @description <i>Fraction</i> is a very simple class to handle rational numbers. <i>Fraction</i>
 * numbers are always normalized, meaning their numerator and denominator do not share any common
 * divisors. The negative sign is always on the numerator.
 *
 */
public final class Fraction extends Number implements Cloneable, Comparable, Serializable {
    
    /* numerator and denominator must be long for full accuracy */
    protected long numerator, denominator;
    
    /* GCD = Greatest Common Divisor */
    private static long gcd(long a, long b) {
        /* The GCD algorithm works only for positive numbers */
        if (a < 0) a = -a;
        if (b < 0) b = -b;
        
        /* Sort the numbers so a becomes the biggest */
        if (a < b) {
            // The swap makes a the larger value. Euclid would still work without it, since a
            // smaller dividend only costs one extra iteration that swaps the pair.
            long temp = a;
            a = b;
            b = temp;
        }
        
        // Trace for gcd(12, 18): after the swap the pair is 18, 12; the loop turns it into 12, 6
        // and then 6, 0, returning 6. A zero argument returns the other value, so gcd(0, 5) is 5.
        // The loop update relies on Java evaluating the left operand of % (the old dividend)
        // before the assignment inside the parentheses, so one expression both shifts the divisor
        // into dividend and stores the remainder.
        long dividend = a;
        long divisor  = b;
        
        /* Calculate the GCD iteratively with Euclid's algorithm. */
        while (divisor != 0) {
            /* NOTE: divisor receives the remainder after dividend has taken the old value
             * of divisor.
             */
            divisor = dividend % (dividend = divisor);
        }
        
        /* By this point, dividend holds the GCD. */
        return dividend;
    }
    
    public Fraction(String pFraction) {
        // Expects text of the form numerator/denominator, such as 6/-8, which normalizes to -3/4.
        // Text without a slash throws ArrayIndexOutOfBoundsException, non-integer parts throw
        // NumberFormatException, and any parts after a second slash are ignored.
        String[] elements   = pFraction.split("/");
        long numerator      = Long.parseLong(elements[0]);
        long denominator    = Long.parseLong(elements[1]);
        this.normalize(numerator, denominator);
    }
    
    /**
     * @param pNumerator
     * The numerator of the fraction being created.
     * @param pDenominator
     * The denominator of the fraction being created.
     */
    public Fraction(long pNumerator, long pDenominator) {
        this.normalize(pNumerator, pDenominator);
    }
    
    /**
     * @param pSource
     * The source <i>Fraction</i> to copy.
     */
    private Fraction(Fraction pSource) {
        // Copies the fields directly without normalize, because the source already meets the
        // lowest-terms and sign rules.
        this.numerator = pSource.numerator;
        this.denominator = pSource.denominator;
    }
    
    /**
     * <i>normalize</i> will normalize the fraction being created. This includes factoring out
     * common divisors and moving the negative sign to the numerator if necessary.
     *
     * @param pNumerator
     * The numerator of the fraction being created.
     * @param pDenominator
     * The denominator of the fraction being created.
     */
    private void normalize(long pNumerator, long pDenominator) {
        // Zero counts as positive here. Worked case: (6, -8) gives absolute values 6 and 8 and a
        // gcd of 2; the signs differ, so the result is -3/4. A zero numerator has a gcd equal to
        // the denominator, so (0, -5) becomes 0/1. A zero denominator is refused.
        if (pDenominator == 0) {
            throw new ArithmeticException("/ by zero");
        }
        boolean numeratorPositive = (pNumerator >= 0);
        boolean denominatorPositive = (pDenominator >= 0);
        
        long numerator = numeratorPositive ? pNumerator : -pNumerator;
        long denominator = denominatorPositive ? pDenominator : -pDenominator;
        
        /*
         * Calculate the GCD using the absolute values. Compute the sign by comparing the values of
         * numeratorPositive and denominatorPositive.
         */
        long divisor = gcd(numerator, denominator);
        
        // The numerator is negated only when exactly one input was negative; the stored
        // denominator is always the reduced absolute value.
        this.numerator          = (numeratorPositive == denominatorPositive) ? numerator / divisor : -numerator / divisor;
        this.denominator        = denominator / divisor;
    }
    
    public final String toString() {
        // Whole numbers print without a denominator, so 4/1 prints as 4 while -3/4 prints as -3/4.
        if (this.denominator == 1) {
            return "" + this.numerator;
        } else {
            return this.numerator + "/" + this.denominator;
        }
    }
    
    public final Object clone() {
        // Builds a new instance through the private copy constructor rather than Object.clone, so
        // no CloneNotSupportedException can arise.
        return new Fraction(this);
    }
    
    public final double doubleValue() {
        return ((double) this.numerator) / this.denominator;
    }
    
    public final float floatValue() {
        return ((float) this.numerator) / this.denominator;
    }
    
    public final int intValue() {
        // The long quotient, which truncates toward zero, is narrowed to int.
        return (int) (this.numerator / this.denominator);
    }
    
    public final long longValue() {
        // Integer division truncates toward zero, so -7/2 yields -3.
        return this.numerator / this.denominator;
    }
    
    public final short shortValue() {
        // Converts through the decimal text of intValue, so a value outside the short range throws
        // NumberFormatException instead of wrapping.
        return Short.parseShort(intValue() + "");
    }
    
    public final byte byteValue() {
        // Uses the same text round trip as shortValue, bounded by the byte range.
        return Byte.parseByte(intValue() + "");
    }
    
    // ----------------------------------------------------------------------
    // The Arithmetic Methods
    // ----------------------------------------------------------------------
    
    public final Fraction add(Fraction pAdded) {
        long numerator1 = this.numerator;
        long denominator1 = this.denominator;
        long numerator2 = pAdded.numerator;
        long denominator2 = pAdded.denominator;
        
        // Uses the full product of the denominators rather than their least common multiple, and
        // the constructor reduces afterwards: 1/6 + 1/3 gives (3 + 6)/18 = 9/18, stored as 1/2.
        long numerator = (numerator1 * denominator2) + (numerator2 * denominator1);
        long denominator = denominator1 * denominator2;
        return new Fraction(numerator, denominator);
    }
    
    public final Fraction subtract(Fraction pSubtracted) {
        long numerator1 = this.numerator;
        long denominator1 = this.denominator;
        long numerator2 = pSubtracted.numerator;
        long denominator2 = pSubtracted.denominator;
        
        // Uses the same cross-product form as add: 1/2 - 3/4 gives (4 - 6)/8 = -2/8, stored as
        // -1/4.
        long numerator = (numerator1 * denominator2) - (numerator2 * denominator1);
        long denominator = denominator1 * denominator2;
        return new Fraction(numerator, denominator);
    }
    
    public final Fraction multiply(Fraction pMultiplied) {
        long numerator1   = this.numerator;
        long denominator1 = this.denominator;
        long numerator2   = pMultiplied.numerator;
        long denominator2 = pMultiplied.denominator;
        // Example: 2/3 * 9/4 gives 18/12, which the constructor reduces to 3/2.
        long numerator = numerator1 * numerator2;
        long denominator = denominator1 * denominator2;
        return new Fraction(numerator, denominator);
    }
    
    public final Fraction divide(Fraction pDivisor) {
        long numerator1 = this.numerator;
        long denominator1 = this.denominator;
        long numerator2 = pDivisor.numerator;
        long denominator2 = pDivisor.denominator;
        
        // Multiplies by the reciprocal. A negative divisor puts its sign into the new denominator,
        // and normalize moves it up: 1/2 divided by -3/4 gives 4/-6, stored as -2/3.
        long numerator = (numerator1 * denominator2);
        long denominator = (denominator1 * numerator2);
        return new Fraction(numerator, denominator);
    }
    
    // ----------------------------------------------------------------------
    // Comparison
    // ----------------------------------------------------------------------
    
    public final int compareTo(Object pOther) {
        // Accepts only Fraction arguments; anything else throws ClassCastException.
        Fraction other = (Fraction) pOther;
        
        // Cross-multiply to compare without division.
        long thisScaledNumerator = this.numerator * other.denominator;
        // Because normalize keeps both denominators positive, multiplying by them preserves the
        // order. For 1/3 against 2/5, this compares 5 with 6 and returns -1.
        long otherScaledNumerator = other.numerator * this.denominator;
        
        if (thisScaledNumerator < otherScaledNumerator) {
            return -1;
        } else if (thisScaledNumerator == otherScaledNumerator) {
            return 0;
        } else {
            return 1;
        }
    }
    
    public final boolean equals(Object pOther) {
        // Equality is by value through compareTo, so 2/4 and 1/2 are equal. Null or a
        // non-Fraction argument is never equal.
        return pOther instanceof Fraction && compareTo(pOther) == 0;
    }
    
    public final int hashCode() {
        // Normalization gives equal values identical fields, which keeps this consistent with
        // equals; for example, 1/2 hashes to 1 XOR 2 = 3.
        return (int) (this.numerator ^ this.denominator);
    }
    
}
