package tortazo.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The RationalNumber class provides the ability to represent a rational number 
 * as a simple decimal or as a fraction, depending on how the number was 
 * instantiated, how the format is set, and whether or not the behavior of 
 * calculations between rational numbers resulted in decimal or 
 * fractional representation.
 * 
 * 
 * Instances of the RationalNumber class represent rational numbers 
 * which they do in one of two forms: as a decimal or as a fraction.
 * RationalNumber provides methods for performing mathematical calculations
 * between instances but more importantly, operations between instances preserve 
 * the original form of the values. As a result, when calculated values involve  
 * fractions and fraction representation is desired, the result is a RationalNumber
 * value with fractional form.
 * 
 * If an instance is generally desired to be in a specific format (fraction
 * or decimal), the static method useDecimals(boolean) may be 
 * called to enforce one or the other. The formatting is shared by all 
 * instances and can be changed at any time.
 * 
 */
public final class RationalNumber extends Number
{
	///////////////////
	// Static Fields //
	///////////////////
	
	protected static DecimalFormat currentFormat;
	protected static DecimalFormat integerFormat;
	protected static DecimalFormat decimalFormat;
	
	static
	{
		initFormats();
	}
	
	private static void initFormats()
	{
		String integerPattern = (
			(DecimalFormat)NumberFormat.getIntegerInstance()
				).toPattern();
		
		integerFormat = new DecimalFormat(integerPattern);
		integerFormat.setDecimalSeparatorAlwaysShown(false);
		
		decimalFormat = new DecimalFormat(integerPattern+".00##");
		decimalFormat.setDecimalSeparatorAlwaysShown(true);
		
		currentFormat = integerFormat;
	}
	
	/**
	 * Resets the number format (used to print the values) back to the default settings.
	 */
	public static void resetFormat()
	{
		if( currentFormat == null )
			initFormats();
		else
			useDecimals(false);
	}
	
	/**
	 * Changes the current format to show decimal values instead of 
	 * fractional values, or changes the format to show fractions instead of decimals.
	 * 
	 * The formatting is shared by all instances and can be changed at any time. 
	 * Therefore, to print values as fractions, call useDecimals(false) before 
	 * extracting any of the formatted values as a string, like when using println().
	 * 
	 * @param decimal indicates using decimal format. A parameter of  
	 * <code>false</code> indicates using fractional format.
	 */
	public static void useDecimals( boolean decimal )
	{
		currentFormat = 
			decimal ? decimalFormat : integerFormat ;
	}
	
	private static boolean showsDecimals()
	{
		return currentFormat.isDecimalSeparatorAlwaysShown();
	}
	
	//////////////
	// Instance //
	//////////////
	
	private Number value;
	
	/************************/
	/* Construction/Copying */
	/************************/
	
	/**
	 * Constructs a value with a default value of 0.0
	 */
	public RationalNumber()
	{
		value = new Double(0.0);
	}
	
	/**
	 * Constructs a value from a string representation. If the string contains 
	 * the character "/", the string will be interpreted to represent a fraction 
	 * (example "1/2"). If the string contains no "/" characters, the string 
	 * will be interpreted as a simple decimal value represenation.
	 */
	public RationalNumber( String source )
	{
		if( source.contains("/") )
			value = new Fraction(source);
		else
		{
			value = new Double(source);
			checkFraction(value);
		}
	}
	
	// wraps an existing value without copying it
	
	private RationalNumber( Number value )
	{
		this.value = value;
	}
	
	/**
	 * Constructs a value from its simple decimal representation. If the 
	 * value has a fractional part, the shared format is switched to show decimals.
	 */
	public RationalNumber( double value )
	{
		this.value = new Double(value);
		checkFraction(this.value);
	}
	
	/**
	 * Returns a string representation that may include formatting information.
	 * @return A string representation of this Object.
	 */
	public final String toString()
	{
		String display;
		
		if( value instanceof Fraction && !showsDecimals() )
			display = value.toString();
		else
		{
			display = currentFormat.format(value.doubleValue());
			if( display.equals("-0") || display.equals("-0.00") )
				display = showsDecimals() ? "0.00" : "0";
		}
		
		return display;
	}
	
	private boolean isFraction()
	{
		return value instanceof Fraction;
	}
	
	private RationalNumber copy()
	{
		return new RationalNumber(value);
	}
	
	/****************/
	/* Calculations */
	/****************/
	
	/**
	 * Returns a value representation after having a specified amount added to it.
	 * 
	 * @param addend The value to be added to this Object value
	 * @return The value of this object after the addend is added onto it.
	 */
	public final RationalNumber add( RationalNumber addend )
	{
		return operate("+",addend);
	}
	
	/**
	 * Returns the result of this Object's value after having an amount 
	 * subtracted from it.
	 * 
	 * @param subtrahend The subtrahend to subtract by.
	 * 
	 * @return The result of this value minus the specified subtrahend.
	 */
	public final RationalNumber subtract( RationalNumber subtrahend )
	{
		return operate("-",subtrahend);
	}
	
	/**
	 * Returns the result of this Object's value multiplied by 
	 * the specified factor.
	 * 
	 * @param multiplier The value to multiply by.
	 * 
	 * @return The result of this value multiplied by the specified multiplier.
	 */
	public final RationalNumber multiply( RationalNumber multiplier )
	{
		return operate("*",multiplier);
	}
	
	/**
	 * Returns the result of this Object's value divided by 
	 * a specified divisor. 
	 * 
	 * @param divisor The divisor to divide by.
	 * 
	 * @return The result of this value divided by the specified divisor.
	 */
	public final RationalNumber divide( RationalNumber divisor )
	{
		if( divisor.doubleValue() == 0 )
			throw new ArithmeticException("/ by zero");
		return operate("/",divisor);
	}
	
	private RationalNumber operate( String action, RationalNumber operand )
	{
		RationalNumber result= null;
		
		if( value instanceof Fraction && !showsDecimals() )
			result = operateFraction(action,operand);
		else
		{
			if( operand.value instanceof Fraction && !showsDecimals() )
			{
				RationalNumber frac = new RationalNumber(this.toFraction());
				result = frac.operateFraction(action,operand);
			}
			else
				result = operateDecimal(action,operand);
		}
		
		return result;
	}
	
	private RationalNumber operateFraction( String action, RationalNumber operand )
	{
		Fraction frac = null;
		if( action.equals("+") )
			frac = ((Fraction)value).add(operand.toFraction());
		else 
			if( action.equals("-") )
				frac = ((Fraction)value).subtract(operand.toFraction());
			else 
				if( action.equals("*") )
					frac = ((Fraction)value).multiply(operand.toFraction());
				else
					if( action.equals("/") )
						frac = ((Fraction)value).divide(operand.toFraction());
		
		return new RationalNumber(frac);
	}
	
	private RationalNumber operateDecimal( String action, RationalNumber operand )
	{
		Number result = null;
		double value = 0;
		
		if( action.equals("+") )
			value = this.doubleValue()+operand.doubleValue();
		else
			if( action.equals("-") )
				value = this.doubleValue()-operand.doubleValue();
			else
				if( action.equals("*") )
					value = this.doubleValue()*operand.doubleValue();
				else
					if( action.equals("/") && showsDecimals() )
						value = this.doubleValue()/operand.doubleValue();
					else
						if( action.equals("/") && !showsDecimals() )
							result = this.toFraction().divide(operand.toFraction());
		
		if( result == null )
			result = new Double(value);
		
		return new RationalNumber(result);
	}
	
	///////////////
	// Accessors //
	///////////////
	
	/** Returns the value as a primitive integer */
	public final int intValue()
	{
		return value.intValue();
	}
	
	/** Returns the value as a primitive long */
	public final long longValue()
	{
		return value.longValue();
	}
	
	/** Returns the value as a primitive float */
	public final float floatValue()
	{
		return value.floatValue();
	}
	
	/** Returns the value as a primitive double */
	public final double doubleValue()
	{
		return value.doubleValue();
	}
	
	/** Returns the value as a primitive byte */
	public final byte byteValue()
	{
		return value.byteValue();
	}
	
	//////////////////////
	// Helper Functions //
	//////////////////////
	
	private Fraction toFraction()
	{
		if( isFraction() )
			return (Fraction)value;
		// a decimal becomes the exact fraction of its shortest decimal text, 0.6 as 6/10
		BigDecimal exact = BigDecimal.valueOf(doubleValue());
		return exact.scale() > 0 ?
			new Fraction(exact.unscaledValue().longValueExact(), BigInteger.TEN.pow(exact.scale()).longValueExact()) :
			new Fraction(longValue(),1L) ;
	}
	
	private static void checkFraction( final Number value )
	{
		if( isFractional(value.doubleValue()) )
			useDecimals(true);
	}
	
	private static boolean isFractional( final double value )
	{
		return value - (long)value != 0;
	}
	
	/////////////////
	// Inheritance //
	/////////////////
	
	/**
	 * Creates and returns a new instance wrapping the same value as this one.
	 * @return a copy of this instance.
	 * @throws CloneNotSupportedException declared for compatibility with Object.clone().
	 */
	public final Object clone() throws CloneNotSupportedException 
	{
		return copy();
	}
}
