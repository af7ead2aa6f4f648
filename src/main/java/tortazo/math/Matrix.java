/*
 * Stores a grid of RationalNumber cells and converts between three forms: whitespace-separated
 * text in a Swing text area, aligned plain text, and HTML table markup built from templates in the
 * messages bundle. Reading runs normalizeText, which cleans a copy of the input, and then parse,
 * which sizes the grid from the line count and the first line's token count. load can then write
 * the aligned toString form back into the caller's area. The row helpers getSignedRow,
 * withCofactorSigns and formatSigned negate the cells whose row + col is odd, the cofactor
 * checkerboard, and formatSignPattern uses the same parity. The static bundles are loaded once, when the class
 * initializes.
 */
package tortazo.math;

import java.util.Formatter;
import java.util.ResourceBundle;

import javax.swing.JTextArea;

import tortazo.Templates;
import tortazo.ValueStore;

/**
 * A matrix of rational numbers that can be read from a text area and rendered as text or HTML.
 *
 */
public final class Matrix {
    
    /** 2D Rational Array */
    private RationalNumber[][] elements;
    
    /** Resource Tables */
    private static ResourceBundle errorBundle   = ResourceBundle.getBundle("resources.application.Errors");
    /**
     * These bundles are fetched during class initialization, so a missing bundle stops the class
     * from initializing at all.
     */
    private static ResourceBundle settingsBundle = ResourceBundle.getBundle("resources.application.Settings");
    private static ResourceBundle messagesBundle = ResourceBundle.getBundle("resources.application.Messages");
    /**
     * The separator is read once, at class load, and placed between cells by toString. A missing
     * key also stops the class from initializing.
     */
    private static String elementSeparator = settingsBundle.getString("matrixElementSeparator");
    
    /**
     * Always fails; a matrix needs a size or an input text area.
     */
    public Matrix() throws Exception {
        throw new Exception(errorBundle.getString("matrixInitErrorNotEnoughArgs"));
    }
    
    /**
     * Constructs a new, zero-filled 2D numeric array of the specified size and dimension.
     *
     * @param rows      The number of rows.
     * @param cols      The number of columns.
     */
    public Matrix(int rows, int cols) {
        // Every cell starts out referring to this same zero instance; setElement replaces a cell's
        // reference rather than changing the shared object.
        elements = new RationalNumber[rows][cols];
        RationalNumber zero = new RationalNumber("0");
        fill(zero);
    }
    
    /**
     * Constructs a new 2D numeric array based on the values in a text area.
     *
     * @param rawTextPane   The input textPane object
     */
    public Matrix(JTextArea rawTextPane) throws Exception {
        load(rawTextPane, true);
    }
    
    /**
     * Constructs a new 2D numeric array based on the values in a text area.
     *
     * @param rawJTextPane The input text area
     * @param normalize    Whether to write the formatted matrix back into the text area
     */
    public Matrix(JTextArea rawJTextPane, boolean normalize) throws Exception {
        load(rawJTextPane, normalize);
    }
    
    /**
     * Loads a 2D numeric array based on the values in a text area.
     *
     * @param rawJTextPane The input text area
     * @param normalize    Whether to write the formatted matrix back into the text area
     */
    private void load(JTextArea rawJTextPane, boolean normalize) throws Exception {
        // Parsing works on a cleaned copy, so the caller's area is left untouched unless normalize
        // is true. In that case its text is replaced by the aligned toString form, for example "1,
        // 2" becomes "1 2".
        JTextArea parsedTextArea = normalizeText(rawJTextPane);
        this.elements            = parse(parsedTextArea);
        if (normalize) {
            rawJTextPane.setText(this.toString());
        }
    }
    
    /**
     * Fills the matrix with a single repetitive numeric element.
     *
     * @param element The element to fill with
     */
    private void fill(RationalNumber element) {
        // The row condition is checked first, so a zero-row matrix never calls getCols, which
        // would fail on elements[0].
        for (int row = 0; row < this.getRows(); row++) {
            for (int col = 0; col < this.getCols(); col++) {
                this.elements[row][col] = element;
            }
        }
    }
    
    public final int getRows() {
        return this.elements.length;
    }
    
    public final int getCols() {
        // Takes the width from row 0, so a matrix with no rows throws
        // ArrayIndexOutOfBoundsException. Both the constructor and parse create rectangular
        // arrays, so every row has this width.
        return this.elements[0].length;
    }
    
    public final boolean isSquare() {
        boolean isSquare = false;
        if (this.elements.length == this.elements[0].length) {
            isSquare = true;
        }
        return isSquare;
    }
    
    /**
     * Fetches a matrix element from the specified row and column.
     *
     * @param   row     The row to fetch from.
     * @param   col     The column to fetch from.
     * @return  The element fetched.
     */
    public final RationalNumber getElement(int row, int col) {
        return this.elements[row][col];
    }
    
    /**
     * Fetches any row from the matrix, negating the elements whose row + col is odd.
     *
     * @param   row     The row to fetch.
     * @return  The array (row) fetched.
     */
    public final RationalNumber[] getSignedRow(int row) {
        int dimension   = getCols();
        RationalNumber[] res    = new RationalNumber[dimension];
        
        RationalNumber multiplier = new RationalNumber("-1");
        for (int col = 0; col < res.length; col++) {
            res[col] = this.getElement(row, col);
            // Parity uses row + col, the cofactor checkerboard: in a 2x3 matrix (0,1), (1,0) and
            // (1,2) are negated, whatever the column count.
            int current = row + col;
            if (current % 2 != 0) {
                res[col] = res[col].multiply(multiplier);
            }
        }
        return res;
    }
    
    /**
     * Returns a copy of this <i>Matrix</i> built from its rows as returned by getSignedRow.
     *
     * @return      The copy made.
     */
    public final Matrix withCofactorSigns() {
        int rows    = this.getRows();
        int cols    = this.getCols();
        
        Matrix copy = new Matrix(rows, cols);
        
        rows = copy.getRows();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            // Because rows come from getSignedRow, the copy holds negated values where row + col is
            // odd: [[a, b], [c, d]] copies as [[a, -b], [-c, d]].
            RationalNumber[] row = this.getSignedRow(rowIndex);
            for (int colIndex = 0; colIndex < row.length; colIndex++) {
                copy.setElement(rowIndex, colIndex, row[colIndex]);
            }
        }
        return copy;
    }
    
    /**
     * Construct the minor by excluding the specified row and column
     *
     * @param   row     The row to exclude.
     * @param   col     The column to exclude.
     * @return  The matrix minor found
     */
    public final Matrix minor(int row, int col) {
        int rows = this.getRows() - 1;
        int cols = this.getCols() - 1;
        Matrix minor = new Matrix(rows, cols);
        for (int rowIndex = 0; rowIndex < this.getRows(); rowIndex++) {
            for (int colIndex = 0; colIndex < this.getCols(); colIndex++) {
                if (rowIndex != row && colIndex != col) {
                    // Comparing the excluded row and column when building the minor.
                    int trueRow = (rowIndex < row) ? rowIndex : rowIndex - 1;
                    int trueCol = (colIndex < col) ? colIndex : colIndex - 1;
                    minor.setElement(trueRow, trueCol, this.getElement(rowIndex, colIndex));
                }
            }
        }    
        return minor;
    }
    
    /**
     * Transpose the matrix
     *
     * @return  The result of the matrix transposed.
     */
    public final Matrix transpose() {
        int rows             = this.getRows();
        int cols             = this.getCols();
        // The result has its dimensions swapped, so a 2x3 source gives 3x2, with (r, c) moved to
        // (c, r). setElement stores the same element references, so no values are created.
        Matrix transposed    = new Matrix(cols, rows);
        RationalNumber value;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                value = this.getElement(row, col);
                transposed.setElement(col, row, value);
            }
        }
        return transposed;
    }
    
    /**
     * @param row       The row to set at.
     * @param col       The column to set at.
     * @param element   The value to set the element to.
     */
    public final void setElement(int row, int col, RationalNumber element) {
        this.elements[row][col] = element;
    }
    
    /**
     * Returns the text representation of the first row as returned by getSignedRow.
     */
    public final String formatSigned() {
        RationalNumber[] row = this.getSignedRow(0);
        StringBuffer buffer = new StringBuffer();
        // This local "; " separator shadows the static bundle separator, so the output does not
        // depend on the settings file. The values come from getSignedRow, so odd positions appear
        // negated.
        String elementSeparator = "; ";
        for (int index = 0; index < row.length; index++) {
            buffer.append(row[index].toString());
            if (index + 1 < row.length) {
                buffer.append(elementSeparator);
            }
        }
        return buffer.toString();
    }
    
    /**
     * Formats the matrix as text with right-aligned columns.
     */
    public final String toString() {
        Formatter 
        formatter = new Formatter();
        String rowSeparator         = settingsBundle.getString("textLineBreak");
        
        int row;
        int col;
        
        int rows = this.getRows();
        int cols = this.getCols();
        
        int[] colWidth = new int[cols]; // The width of each column
        for (col = 0; col < colWidth.length; col++) {
            colWidth[col] = 0; // Reset the width of each column to zero
        }
        // Each column's width is the longest string form among its cells, which lets "%Ns"
        // right-align every entry. For example, a column holding 1 and -3/4 gets width 4, and 1
        // prints with three leading spaces.
        for (col = 0; col < cols; col++) { // Find the width of each column
            for (row = 0; row < rows; row++) {
                int length = this.getElement(row, col).toString().length();
                if (length > colWidth[col]) {
                    colWidth[col] = length;
                }
            }
        }
        for (row = 0; row < rows; row++) { // Compile matrix text
            for (col = 0; col < cols; col++) {
                int width   = colWidth[col];
                RationalNumber element    = getElement(row, col);
                String format = "%" + width + "s";
                formatter.format(format, element);
                // Separators go only between columns and between rows, so the text ends without a
                // trailing separator.
                if (col + 1 < cols) {
                    formatter.format(elementSeparator);
                }
            }
            if (row + 1 < rows) {
                formatter.format(rowSeparator);
            }
        }
        return formatter.toString();
    }
    
    public final String render() {
        // A null store means no row or cell highlighting.
        return render(null);
    }
    
    public final String render(ValueStore valueStore) {
        int rows = this.getRows();
        int cols = this.getCols();
        
        String[][] values = new String[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                RationalNumber value = this.getElement(row, col);
                // Cells are converted to strings first, so the shared buildHtml can serve both
                // numeric tables and sign tables.
                values[row][col]    = value.toString();
            }
        }
        return Matrix.buildHtml(values, valueStore);
    }
    
    /**
     * Builds an HTML table of alternating "+" and "-" signs.
     *
     * @param   highlight   Whether to highlight the columns
     * @param   normal      Whether to append "1" to each sign
     */
    public final String formatSignPattern(boolean highlight, boolean normal) {
        int rows    = this.getRows();
        int cols    = this.getCols();
        
        String[][] values = new String[rows][cols];
        ValueStore valueStore = null;
        // The store exists only when highlighting is on; otherwise buildHtml receives null and
        // emits plain row and cell tags.
        if (highlight) {
            valueStore = new ValueStore();
            String[] highlightColors = {"R", "G", "B"};
            for (int col = 0; col < cols; col++) {
                // Colour keys cycle through R, G and B across row 0 only, so five columns get R G
                // B R G; the other rows get no cell key here.
                int highlightIndex = col % highlightColors.length;
                String color       = highlightColors[highlightIndex];
                valueStore.setCell(0, col, color);
            }
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // The sign follows row + col, the same parity that getSignedRow uses. A 2x2 table reads
                // + - then - +, and a 3x3 table reads + - +, then - + -, then + - +. With normal
                // set, the entries read +1 and -1.
                values[row][col] = ((row + col) % 2 == 0) ? "+" : "-";
                if (normal) {
                    values[row][col] += "1";
                }
            }
        }
        return Matrix.buildHtml(values, valueStore);
    }
    
    public static String formatTable(String[][] values) {
        // Public entry point that builds a table without highlighting.
        return buildHtml(values, null);
    }
    
    private static String buildHtml(String[][] values, ValueStore valueStore) {
        StringBuffer html       = new StringBuffer();
        ResourceBundle bundle   = messagesBundle;
        
        String value;
        int rows    = values.length;
        // The column count comes from the first row, so every row must be at least that long, and
        // an empty array throws.
        int cols    = values[0].length;
        
        html.append(bundle.getString("matrixTableOpen"));
        for (int row = 0; row < rows; row++) {
            // A row with a key in the store uses the highlighted row template, with that key
            // substituted for the key slot; otherwise the plain row tag is used.
            value = valueStore == null ? null : valueStore.getRow(row);
            if (value != null) {
                String rowTemplate = bundle.getString("matrixRowHLOpen");
                html.append(Templates.replacePlaceholder(rowTemplate, "key", value));
            } else {
                html.append(bundle.getString("matrixRowOpen"));
            }
            for (int col = 0; col < cols; col++) {
                // A cell key takes priority over the column key, and only when both are null
                // does the plain cell tag apply.
                value = valueStore == null ? null : valueStore.getCell(row, col);
                if (value != null) {
                    String cellTemplate = bundle.getString("matrixCellHLOpen");
                    html.append(Templates.replacePlaceholder(cellTemplate, "key", value));
                } else {
                    value = valueStore == null ? null : valueStore.getColumn(col);
                    if (value != null) {
                        String cellTemplate = bundle.getString("matrixCellHLOpen");
                        html.append(Templates.replacePlaceholder(cellTemplate, "key", value));
                    } else {
                        html.append(bundle.getString("matrixCellOpen"));
                    }
                }
                html.append(values[row][col]);
                html.append(bundle.getString("matrixCellClose"));
            }
            html.append(bundle.getString("matrixRowClose"));
        }
        html.append(bundle.getString("matrixTableClose"));
        return html.toString();
    }
    
    /*
     * Converts the list of string values into an array of rational numbers.
     */
    private static RationalNumber[][] parse(JTextArea rawJTextPane) throws Exception {
        // The row count is the text area's line count. This relies on normalizeText having already
        // merged newline runs and stripped leading and trailing whitespace.
        int rows                = rawJTextPane.getLineCount();
        int cols                = 0;
        String parentText       = rawJTextPane.getText();
        String currentLineText  = rawJTextPane.getText();
        
        // Empty input fails with a message that starts with the area's name, which normalizeText
        // copied over.
        if (rawJTextPane.getText().length() == 0) {
            throw new Exception(rawJTextPane.getName() + errorBundle.getString("matrixEmpty"));
        }
        
        try {
            int startIndex = rawJTextPane.getLineStartOffset(0);
            int endIndex   = rawJTextPane.getLineEndOffset(0);
            // The first line's substring includes its trailing newline, but split drops trailing
            // empty strings, so the newline adds no column. Leading whitespace would produce an
            // empty first token, but normalizeText has already removed it.
            currentLineText = parentText.substring(startIndex, endIndex);
            String[] firstLine = currentLineText.split("\\s+"); // Get the first line's elements.
            cols = firstLine.length;
        } catch (Exception e) {
            // Any failure while reading the first line is reported as the generic invalid-input
            // message.
            throw new Exception(errorBundle.getString("invalidInput"));
        }
        
        RationalNumber[][] matrix = new RationalNumber[rows][cols];
        String[] valueScalars = parentText.split("\\s+");
        // Only the total token count is checked. With 2 lines and 3 tokens on the first, exactly 6
        // tokens are required, so "1 2 3\n4 5" fails with 5.
        if (valueScalars.length != rows * cols) {
            throw new Exception(errorBundle.getString("noEmptyLines"));
        }
        
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col;
                // Tokens fill the cells in row-major order, and any parsing error from
                // RationalNumber propagates to the caller.
                matrix[row][col] = new RationalNumber(valueScalars[index]);
            }
        }
        return matrix;
    }
    
    private static JTextArea normalizeText(JTextArea rawTextPane) throws Exception {
        /*
         * Entire document text from the matrix input
         */
        JTextArea textPane = new JTextArea();
        // Trace for "  1,  2 \n\n 3 4  ": the leading spaces go, and the double newline becomes a
        // single <nl> marker. Runs of spaces then shrink to one, the spaces around the marker
        // vanish, and the marker turns back into \n. Finally the trailing space goes and the
        // commas are removed, leaving "1 2\n3 4". Newlines are swapped out first so that the
        // whitespace collapse cannot merge them into spaces.
        String documentText;
        documentText = rawTextPane.getText(); // Cruddy raw-input text
        
        // Strip whitespace from before the input crud
        documentText = documentText.replaceAll("^\\s*", "");
        
        // Convert all newlines to <nl> operators to save them
        documentText = documentText.replaceAll("\\n+", "<nl>");
        
        // Collapse all whitespaces into a single space
        documentText = documentText.replaceAll("(\\s)+", "$1");
        
        // Grab all the <nl> operators and tighten the space about the newline
        documentText = documentText.replaceAll("\\s*<nl>\\s*", "<nl>");
        
        // Return the newline operators back to newlines
        documentText = documentText.replaceAll("<nl>", "\n");
        
        // Strip trailing whitespace
        documentText = documentText.replaceAll("\\s*$", "");
        
        // Remove all commas
        documentText = documentText.replaceAll(",", "");
        
        // The result goes into a fresh, unattached text area, so parse can use its line-offset
        // methods without altering the caller's area. The name is copied so that error messages
        // can include it.
        textPane.setText(documentText);
        textPane.setName(rawTextPane.getName());
        
        return textPane;
    }
    
}
