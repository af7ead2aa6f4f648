package tortazo;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The checks the operations make on their operands, and the messages they show.
 */
public class OperationErrorsTest extends WindowTestCase {

    static final ResourceBundle ERRORS = ResourceBundle.getBundle("resources.application.Errors");
    static final Integer OK = JOptionPane.OK_OPTION;

    private String errorOf(String buttonText, Object... answers) throws Exception {
        List<String> shown = click(button(buttonText), answers);
        return shown.get(shown.size() - 1);
    }

    @Test
    public void sizeMismatchesAreReported() throws Exception {
        setMatrices("1 2\n3 4", "1 2");
        assertEquals(ERRORS.getString("matrixMustBeSameForAdd"), errorOf("Add (A+B)", OK));
        assertEquals(ERRORS.getString("matrixMustBeSameForSub"), errorOf("Subtract (A-B)", OK));
        assertEquals(ERRORS.getString("rowOfAMustEqualColOfB"), errorOf("Multiply (A*B)", OK));
        assertEquals("", answer.getText());
    }

    @Test
    public void unreadableMatricesAreReported() throws Exception {
        setMatrices(" \n ", "1 2\n3 4");
        assertEquals("Matrix A" + ERRORS.getString("matrixEmpty"), errorOf("Add (A+B)", OK));
        setMatrices("1 2\n3 4", "1 2\n3");
        assertEquals(ERRORS.getString("noEmptyLines"), errorOf("Add (A+B)", OK));
        setMatrices("1/0 2\n3 4", "1 2\n3 4");
        assertEquals("/ by zero", errorOf("Add (A+B)", OK));
    }

    @Test
    public void determinantNeedsSquareMatrixOfTwoOrMore() throws Exception {
        setMatrices("5", "1 2");
        assertEquals(ERRORS.getString("matrixWithinLimitsDet"), errorOf("Determinant", "Matrix A", OK));
        assertEquals(ERRORS.getString("matrixMustBeSquareDet"), errorOf("Determinant", "Matrix B", OK));
    }

    @Test
    public void singularMatrixHasNoInverse() throws Exception {
        setMatrices("1 2\n2 4", "");
        assertEquals(ERRORS.getString("inverseDivZero"), errorOf("Inverse", "Matrix A", OK));
        assertEquals("", answer.getText());
    }

    @Test
    public void badScalarsAreRejected() throws Exception {
        setMatrices("1 2\n3 4", "");
        assertEquals(ERRORS.getString("invalidScalarValue"), errorOf("Scalar Multiply", "", OK));
        assertEquals(ERRORS.getString("invalidScalarValue"), errorOf("Scalar Divide", "two", OK));
        click(button("Scalar Multiply"), JOptionPane.CLOSED_OPTION);
        assertEquals("", answer.getText());
    }
}
