package tortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import tortazo.math.Fraction;
import tortazo.math.Matrix;
import tortazo.math.RationalNumber;
import tortazo.math.WorkingOutBuilder;

/**
 * The arithmetic the operations rest on, through WorkingOutBuilder as AppController calls it.
 */
public class MatrixRulesTest {

    private final WorkingOutBuilder calculator = new WorkingOutBuilder();

    @Before
    public void useFractions() {
        RationalNumber.resetFormat();
        RationalNumber.useDecimals(false);
    }

    private static Matrix matrix(String text) throws Exception {
        JTextArea area = new JTextArea(text);
        area.setName("Matrix A");
        return new Matrix(area);
    }

    /** Checks A * adj(A) = det(A) * I and A * inverse(A) = I. */
    private void checkAdjugateAndInverse(String text, String determinant) throws Exception {
        Matrix a = matrix(text);
        RationalNumber det = calculator.determinant(a, "M", true).getElement(0, 0);
        assertEquals(determinant, det.toString());
        Matrix adjProduct = calculator.multiply(a, "A", calculator.adjoint(a, "M", true), "adj", true);
        Matrix invProduct = calculator.multiply(a, "A", calculator.inverse(a, "M"), "inv", true);
        for (int row = 0; row < a.getRows(); row++) {
            for (int col = 0; col < a.getCols(); col++) {
                double diagonal = row == col ? 1 : 0;
                assertEquals(diagonal * det.doubleValue(), adjProduct.getElement(row, col).doubleValue(), 1e-9);
                assertEquals(diagonal, invProduct.getElement(row, col).doubleValue(), 1e-9);
            }
        }
    }

    @Test
    public void cofactorsOf3x3() throws Exception {
        checkAdjugateAndInverse("2 0 1\n1 3 2\n1 1 2", "6");
    }

    @Test
    public void cofactorsOf4x4() throws Exception {
        checkAdjugateAndInverse("2 0 1 3\n1 1 0 2\n0 3 1 1\n1 0 2 1", "-1");
    }

    @Test
    public void singularInverseThrowsInBothModes() throws Exception {
        assertThrows(ArithmeticException.class, () -> calculator.inverse(matrix("1 2\n2 4"), "M"));
        RationalNumber.useDecimals(true);
        assertThrows(ArithmeticException.class, () -> calculator.inverse(matrix("1 2\n2 4"), "M"));
    }

    @Test
    public void inputIsNormalizedAndDecimalsSwitchTheFormat() throws Exception {
        JTextArea area = new JTextArea("  1,  2/4 \n\n 3 4  ");
        Matrix m = new Matrix(area);
        assertEquals("1 1/2\n3   4", area.getText().replace(System.lineSeparator(), "\n"));
        assertEquals(2, m.getRows());
        matrix("0.5 1");
        assertEquals("0.50", new RationalNumber("1/2").toString());
    }

    @Test
    public void decimalsJoinFractionsExactly() {
        RationalNumber half = new RationalNumber("0.5");
        RationalNumber threeHalves = new RationalNumber("1.5");
        RationalNumber divisor = new RationalNumber("0.6");
        RationalNumber.useDecimals(false);
        assertEquals("1", half.add(new RationalNumber("1/2")).toString());
        assertEquals("5/2", threeHalves.divide(divisor).toString());
    }

    @Test
    public void fractionConversionsAndEquality() {
        assertEquals(1500000000, new Fraction(3000000001L, 2).intValue());
        assertFalse(new Fraction(1, 2).equals(null));
    }

    @Test
    public void exportNameKeepsHtmlExtension() {
        new HtmlFileFilter();
        assertEquals("a.HTM", HtmlFileFilter.withHtmlExtension(new File("a.HTM")).getName());
        assertEquals("a.txt.html", HtmlFileFilter.withHtmlExtension(new File("a.txt")).getName());
    }
}
