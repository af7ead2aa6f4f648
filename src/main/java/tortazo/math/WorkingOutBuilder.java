/*
 * Computes matrix results over RationalNumber elements and writes a step-by-step explanation
 * beside them. It covers addition, subtraction, scalar multiplication and division, the matrix
 * product, the determinant, the adjoint and the inverse. Each operation writes its explanation
 * into a shared working-out buffer, using text and layout fragments looked up in the Messages
 * bundle plus literal expressions. The plain answer text goes into a separate result buffer. add,
 * subtract and inverse always clear both buffers first, and the other public operations clear them
 * only when longInstructions is true. Calls with false append to the existing buffers, which is
 * how inverse and adjoint nest determinant, adjoint and scalarDivide output inside their own
 * tables.
 */
package tortazo.math;

import java.util.ResourceBundle;

import tortazo.Templates;
import tortazo.ValueStore;

/**
 * Holds mutable buffers shared by every call, so one instance builds one explanation at a time.
 */
public final class WorkingOutBuilder {

	/**
	 * Replaces only the first occurrence of "%workingOut%" with the current working out, and later
	 * occurrences stay as they are. replaceFirst treats the marker as a regular expression, and
	 * this marker has no special characters. The buffer is read as it stands, so this belongs
	 * after the operation whose explanation is wanted.
	 */
	public final String fillWorkingOutPlaceholder(final String template)
	{
		return template.replaceFirst("%workingOut%", _workingOutBuffer.toString());	
	}

	
	/**
	 * What this returns depends on which calls ran since the last reset. Short-mode scalar and
	 * product calls append to earlier text, while adjoint and inverse replace the buffer before
	 * writing their final answer.
	 */
	public final String getResult()
	{
		return _resultBuffer.toString();
	}

	/**
	 * Replaces both buffers with new ones and re-arms the one-time 2x2 explanation. The next
	 * determinant2x2 call in this calculation therefore prints it again.
	 */
	private void resetBuffers()
	{
		_workingOutBuffer = new StringBuffer();
		_resultBuffer = new StringBuffer();
		_first_d2_explanation = true;
	}

	/**
	 * Maps a row and column to a row-major flat position; with rowLength 3, row 1 and col 2 it
	 * gives 1*3+2 = 5. adjoint uses it so that minors and minorNames share one index.
	 */
	private static int flatIndex(final int rowLength, final int row, final int col)
	{
		return row*rowLength + col;
	}

	
	/**
	 * Answer text handed out by getResult, kept apart from the explanation so it can be shown on
	 * its own.
	 */
	private StringBuffer _resultBuffer;
	/**
	 * Explanation under construction; appendKey and appendLine write here, and only resetBuffers
	 * replaces it.
	 */
	private StringBuffer _workingOutBuffer;

	/**
	 * Written between the bracketed sums of one result row in the multiplication working.
	 */
	private String _elementSeparatorStr;
	
    //Properties for error messages
    private ResourceBundle _errorsStrings = ResourceBundle.getBundle("resources.application.Errors");
	/**
	 * Settings supplies the operator symbols and separator, read once in the constructor.
	 */
	private ResourceBundle _settingsStrings = ResourceBundle.getBundle("resources.application.Settings");
	/**
	 * Messages supplies every fragment passed to appendKey, the explanation templates, and the
	 * values used as instruction key prefixes.
	 */
	private ResourceBundle _messagesStrings = ResourceBundle.getBundle("resources.application.Messages");
	
	/**
	 * Operator symbols placed between operands in expressions such as "(a+b)"; the actual
	 * characters come from Settings.
	 */
	private String _plusSignStr;
	private String _minusSignStr;
	private String _mulSignStr;
	private String _divSignStr;
	
	
	/**
	 * True until the first 2x2 determinant in the current calculation prints its general
	 * explanation. This stops the explanation repeating for every minor of a cofactor expansion.
	 */
	private boolean _first_d2_explanation;
	
	
	
	/**
	 * Reads the symbols once, then calls resetBuffers, which is required because the buffers start
	 * null and the first append would otherwise fail.
	 */
	public WorkingOutBuilder()
	{
        _elementSeparatorStr = _settingsStrings.getString("matrixElementSeparator");

        _plusSignStr =  _settingsStrings.getString("plusSign");
        _minusSignStr =  _settingsStrings.getString("minusSign");
        _mulSignStr =  _settingsStrings.getString("multiplySign");
        _divSignStr =  _settingsStrings.getString("divideSign");
		resetBuffers();
	}

	

    /**
     * Adds equal-sized matrices element by element. Buffers are always reset, so earlier working
     * out is discarded. ans is sized from A before the size check runs. On a mismatch the error
     * text from the Errors bundle is thrown, and nothing beyond the reset is written.
     */
    public final Matrix add(final Matrix matA, final Matrix matB) throws Exception
    {
        Matrix ans;
        int rowsA = matA.getRows();
        int colsA = matA.getCols();
        int rowsB = matB.getRows();
        int colsB = matB.getCols();

        ans = new Matrix(rowsA,colsA);
        RationalNumber a;
        RationalNumber b;
        
        resetBuffers();
        
        // Both dimensions must match; otherwise control skips to the throw below.
        if (rowsA == rowsB && colsA == colsB)
        {
        	appendKey("add0");
        	
        	appendKey("tableOpen");
        	for (int rowIndex=0; rowIndex < rowsA; rowIndex++)
        	{
        		appendKey("rowOpen");
        		for (int columnIndex=0; columnIndex < colsA; columnIndex++)
        		{
        			appendKey("cellAlignRightOpen");
                	a = matA.getElement(rowIndex,columnIndex);
                	b = matB.getElement(rowIndex,columnIndex);
                	ans.setElement(rowIndex,columnIndex,a.add(b));
                	// The cell shows only the operands joined by the plus sign; the sums appear in
                	// the answer section below.
                	_workingOutBuffer.append("("+a.toString()+_plusSignStr+b.toString()+")");
                	appendKey("cellClose");
        		}
        		
    			appendKey("rowClose");
        	}

        	appendKey("tableClose");
        	appendKey("lineBreak");
        	// appendSection writes the "addAns" heading and the rendered answer, and with concat
        	// true it appends the answer text to the result buffer.
        	appendSection("addAns", ans, true);
            return ans;
        }
        
	    throw new Exception(_errorsStrings.getString("matrixMustBeSameForAdd"));

    }



	/**
	 * Follows the same flow as add, using subtract, the minus sign, the "sub" keys and its own
	 * error key.
	 */
	public final Matrix subtract(final Matrix matA, final Matrix matB) throws Exception
	{
        Matrix ans;
        int rowsA = matA.getRows();
        int colsA = matA.getCols();
        int rowsB = matB.getRows();
        int colsB = matB.getCols();

        ans = new Matrix(rowsA,colsA);
        RationalNumber a;
        RationalNumber b;
        
        resetBuffers();
        
        if (rowsA == rowsB && colsA == colsB)
        {
            
            appendKey("sub0");

        	appendKey("tableOpen");
        	for (int rowIndex=0; rowIndex < rowsA; rowIndex++)
        	{
        		appendKey("rowOpen");
        		for (int columnIndex=0; columnIndex < colsA; columnIndex++)
        		{
        			appendKey("cellAlignRightOpen");
                	a = matA.getElement(rowIndex,columnIndex);
                	b = matB.getElement(rowIndex,columnIndex);
                	// Operand order is A minus B, matching the order written in the cell.
                	ans.setElement(rowIndex,columnIndex,a.subtract(b));
                	_workingOutBuffer.append("("+a.toString()+_minusSignStr+b.toString()+")");
                	appendKey("cellClose");
        		}
        		
    			appendKey("rowClose");
        	}

        	appendKey("tableClose");
        	appendKey("lineBreak");
        	appendSection("subAns", ans, true);
            return ans;
        }
        
	    throw new Exception(_errorsStrings.getString("matrixMustBeSameForSub"));

    }



	/**
	 * Scalar Multiplication: multiplies every element of matA by r
	 * @param r scalar factor
	 * @param matA matrix to be multiplied by r
	 * @param matName name of matA shown in the working out
	 * @param longInstructions whether the long instructions are shown
	 * @return new matrix r*matA
	 */
    public final Matrix scalarMultiply(final RationalNumber r, final Matrix matA,final String matName, final boolean longInstructions)
    {
    	// Buffers are cleared only in long mode. In short mode the explanation and result append
    	// to whatever is already present, so a caller can embed this output in its own table.
    	Matrix ans;
    	
    	ResourceBundle msgStrings = _messagesStrings;

    	// The chosen bundle value is itself a key prefix: the header is read from prefix+"0", and
    	// its matrixName and scalarValue placeholders are bound to matName and r.
    	String msgKey = longInstructions?msgStrings.getString("scalarMultiplyLongInstructions"):
    														msgStrings.getString("scalarMultiplyShortInstructions");

    	int rows = matA.getRows();
    	int cols = matA.getCols();
    	String[] bindings = {"matrixName", "scalarValue"};
    	String[] values = {matName, r.toString()};

    	ans = new Matrix(rows, cols);
    	
		if (longInstructions)
		{
			resetBuffers();
		}

		
		appendLine(Templates.fillPlaceholders(msgStrings.getString(msgKey+"0"), bindings, values));

       	appendKey("tableOpen");
       	
       	for (int rowIndex = 0; rowIndex < rows; rowIndex++)
    	{
    		appendKey("rowOpen");
    		for (int columnIndex = 0; columnIndex < cols; columnIndex++)
    		{
    			appendKey("cellAlignRightOpen");
    			// Each cell shows the scalar and the element joined by the multiply sign;
    			// appendLine adds a newline after it.
    			appendLine("("+r.toString() + _mulSignStr + matA.getElement(rowIndex, columnIndex).toString() + ")");
    			appendKey("cellClose");
    			ans.setElement(rowIndex, columnIndex, r.multiply(matA.getElement(rowIndex, columnIndex)));
    		}
			appendKey("rowClose");
    	}
		
		appendKey("tableClose");
		appendKey("lineBreak");
		// The heading key is "smAns" in both long and short mode.
		appendSection("smAns", ans, true);
        return ans;
    }

	/**
	 * Scalar Division: divides every element of matA by r
	 * @param r scalar factor that divides matrix A
	 * @param matA matrix to be divided by r
	 * @param matName name of matA shown in the working out
	 * @param longInstructions whether the long instructions are shown
	 * @return ans 
	 */
    public final Matrix scalarDivide(final RationalNumber r, final Matrix matA,final String matName, final boolean longInstructions)
    {
    	// Mirrors scalarMultiply, except that each element is computed as element.divide(r) rather
    	// than r times element.
    	Matrix ans;
    	
    	ResourceBundle msgStrings = _messagesStrings;

    	String msgKey = longInstructions?msgStrings.getString("scalarDivideLongInstructions"):
    														msgStrings.getString("scalarDivideShortInstructions");

    	int rows = matA.getRows();
    	int cols = matA.getCols();
    	String[] bindings = {"matrixName", "scalarValue"};
    	String[] values = {matName, r.toString()};

    	ans = new Matrix(rows, cols);
    	
		if (longInstructions)
		{
			resetBuffers();
		}

		
		appendLine(Templates.fillPlaceholders(msgStrings.getString(msgKey+"0"), bindings, values));

       	appendKey("tableOpen");
       	
       	for (int rowIndex = 0; rowIndex < rows; rowIndex++)
    	{
    		appendKey("rowOpen");
    		for (int columnIndex = 0; columnIndex < cols; columnIndex++)
    		{
    			appendKey("cellAlignRightOpen");
    			// The element is written before r to match the order of the division.
    			appendLine("("+matA.getElement(rowIndex, columnIndex).toString() + _divSignStr + r.toString() + ")");
    			appendKey("cellClose");
    			ans.setElement(rowIndex, columnIndex, matA.getElement(rowIndex, columnIndex).divide(r));
    		}
			appendKey("rowClose");
    	}
		
		appendKey("tableClose");
		appendKey("lineBreak");
		// The heading key is the instruction prefix plus "Ans", so short and long mode can show
		// different headings.
		appendSection(msgKey+"Ans", ans, true);
        return ans;
    }


	/**
	 * Matrix multiplication,  (AB)
	 * returns ans[i][j] = sum over k of matA[i][k]*matB[k][j]
	 * @param matA left side matrix A
	 * @param matB right side matrix B
	 * @return new Matrix ans = AB
	 * @exception Exception if the columns of A do not match the rows of B
	 */
	public final Matrix multiply(final Matrix matA, final String matNameA, final Matrix matB, final String matNameB, final boolean longInstructions) throws Exception
	{
    	// Computes ans[i][j] as the sum over k of A[i][k]*B[k][j] in two passes. The first pass
    	// writes and stores every single product, and the second pass sums the stored products
    	// cell by cell. A final table shows the result matrix.
    	Matrix ans;
    	ResourceBundle msgStrings = _messagesStrings;

    	// There is one instruction prefix for both modes here; longInstructions only decides
    	// whether the buffers are reset.
    	String msgKey =  msgStrings.getString("multiplyInstructionsKey");

    	final int matARows = matA.getRows();
    	final int matACols = matA.getCols();
    	final int matBRows = matB.getRows();
    	final int matBCols = matB.getCols();

    	final int ansRows = matARows;
    	final int ansCols = matBCols;
    	
    	// Because ansCols equals matBCols, this reduces to matACols, the length of each dot
    	// product; for A 2x3 and B 3x2 it is 3*2/2 = 3.
    	final int dotProdLen = matACols*matBCols/ansCols;
    	// One product per (row of A, column of B, k) triple; the 2x3 times 3x2 example needs 2*3*2
    	// = 12.
    	final int cellCount = matARows*matACols*matBCols;
    	
		// Counts up as products are filled in the first pass, then is overwritten with computed
		// positions in the summing pass.
		int index = 0;

		ans = new Matrix(ansRows, ansCols);

    	String[] bindingsMultiplyDescr = {"matrixNameA", "matrixNameB"
    			,"rowsA","rowsB", "colsA", "colsB",
    			"rows", "cols"};

    	String[] bindingsStandardBlock = {"matrixNameA", "row"
    			, "matrixNameB", "col"};
    	String[] bindingsRow = {"row"};

    	RationalNumber[] products = new RationalNumber[cellCount];
    	
		// In long mode the reset happens before the size check, so a mismatch leaves the working
		// out empty.
		if (longInstructions)
		{
			resetBuffers();
		}

		// A's column count must equal B's row count; nothing about the product is written before
		// this check.
		if (matACols != matBRows) throw new Exception(_errorsStrings.getString("rowOfAMustEqualColOfB"));

		// The eight values bind in order to the names of A and B, the rows and columns of each,
		// and the result's size.
		appendLine(
				Templates.fillPlaceholders(msgStrings.getString(msgKey+"0"), 
													bindingsMultiplyDescr, 
													new String[]{matNameA, matNameB, Integer.toString(matARows), Integer.toString(matBRows), Integer.toString(matACols), Integer.toString(matBCols)
															,Integer.toString(ansRows),Integer.toString(ansCols)}));
		appendKey("lineBreak");
		appendKey(msgKey+"1");
		
		appendKey("tableOpen");
       	// First table: one row per result cell, headed with 1-based row and column numbers,
       	// listing A[i][k]*B[k][j] for each k joined by plus signs.
       	for (int rowIndex = 0; rowIndex < matARows; rowIndex++)
		{
       		for (int columnIndex = 0; columnIndex < matBCols; columnIndex++)
       		{

       			appendKey("rowOpen");
       			
       			appendKey("cellOpen");
       			appendLine(Templates.fillPlaceholders(msgStrings.getString(msgKey+"2"), 
    													bindingsStandardBlock, 
    													new String[]{
    													matNameA, Integer.toString(rowIndex+1)
    													,matNameB,Integer.toString(columnIndex+1)}));
       			appendKey("lineBreak");
				for(int i=0; i < matACols; i++)
				{
					appendLine( "("+ matA.getElement(rowIndex,i).toString() + _mulSignStr + matB.getElement(i,columnIndex).toString() + ")" );
					// The fill order row, column, k stores each term at
					// products[row*matACols*matBCols + column*matACols + k].
					products[index] = matA.getElement(rowIndex,i).multiply(matB.getElement(i,columnIndex));
					index++;
					if (i+1 < matACols)
					{
						appendLine(_plusSignStr);
					}
				}
				
				appendKey("lineBreak2");
				appendKey("cellClose");
				appendKey("rowClose");
       		}

       		
      	}

		appendKey("tableClose");
		appendKey(msgKey+"3");

    	appendKey("tableOpen");
       	// Second table: one row per result row, showing each cell's stored products in brackets
       	// and separated by the element separator.
       	for (int rowIndex = 0; rowIndex < ansRows; rowIndex++)
       	{
       		appendKey("rowOpen");
       		appendKey("cellOpen");
       		appendLine(Templates.fillPlaceholders(msgStrings.getString(msgKey+"4"), 
					bindingsRow, 
					new String[]{Integer.toString(rowIndex+1)}));
       		appendKey("lineBreak");

       		
			for (int columnIndex = 0; columnIndex < ansCols ; columnIndex++)
	      	{
				// Starts from a new RationalNumber and adds each stored product in turn.
				RationalNumber cellTotal = new RationalNumber();

    			appendLine("(");

				for(int i=0; i < dotProdLen; i++)
				{
					// Recomputes the fill position; in the 2x3 times 3x2 example, cell (1,0) reads
					// products 6, 7 and 8.
					index = rowIndex*matACols*matBCols + columnIndex*dotProdLen+i;
					cellTotal = cellTotal.add(products[index]);
					appendLine(products[index].toString());
					
					if (i+1 < dotProdLen)
					{
						appendLine(_plusSignStr);
					}
				}
				// The closing bracket gets no newline, so a following separator sits right after
				// it.
				_workingOutBuffer.append(")");
				
				ans.setElement(rowIndex, columnIndex, cellTotal);

				
				if (columnIndex + 1 < ansCols)
				{
					appendLine(_elementSeparatorStr);
				}
      		}
			
			appendKey("lineBreak2");
			appendKey("cellClose");
			appendKey("rowClose");
       	}



		appendKey("tableClose");
		appendKey(msgKey+"Ans");
		
		appendKey("tableOpen");
		appendKey("rowOpen");
		
		appendKey("cellOpen");
		appendLine(ans.render());
		appendKey("cellClose");

		
		appendKey("rowClose");
		appendKey("tableClose");
		
		
		// The answer is appended rather than replaced, so in short mode earlier result text stays
		// in front of it.
		_resultBuffer.append(ans.toString());
		return ans;
	}





	/**
     * Returns determinant of Matrix matA
     * @param matA square matrix
     * @return determinant as Matrix containing 1x1 value
	 */
	public final Matrix determinant(final Matrix matA, final String matName, final boolean longInstructions)
	{
		// Only the row count is read, so matA is taken to be square. Size 2 uses the direct
		// formula, and every other size, including 3 and 4, goes to cofactor expansion.
		Matrix ans = null;
		
		int dim=matA.getRows();
		
		if (longInstructions)
		{
			resetBuffers();
		}

		switch (dim)
		{
			case 2:
				ans = determinant2x2(matA, matName, longInstructions);
				break;
			case 3:
			// Cases 3 and 4 fall through to default.
			case 4:
			default:
				ans = determinantByCofactors(matA, matName, longInstructions);
				break;
		}
		
		// The value is appended to the result buffer; nested calls from adjoint and inverse add
		// values here that those methods later replace.
		_resultBuffer.append(ans.getElement(0, 0).toString());
		
		
		return ans;
	}

	
	
	/**
	 * Computes ad - bc; for a=1, b=2, c=3, d=4 this gives 4 - 6 = -2. It writes a header, then the
	 * general explanation if this is the first 2x2 in the calculation, then the filled working
	 * template and the answer. It never resets buffers or touches the result buffer.
	 */
	private Matrix determinant2x2(final Matrix matA, final String matName, final boolean longInstructions)
	{
		ResourceBundle msgStrings = _messagesStrings;

    	String msgKey = longInstructions?msgStrings.getString("det2LongInstructions"):
    														msgStrings.getString("det2ShortInstructions");

    	String[] bindingsMatrix = {"a", "b", "c", "d"};
		// Matrix like so:
		//|  a  b |
		//|  c  d |
		Matrix ans = new Matrix(1, 1);
		
		RationalNumber a = matA.getElement(0, 0);
		RationalNumber b = matA.getElement(0, 1);
		RationalNumber c = matA.getElement(1, 0);
		RationalNumber d = matA.getElement(1, 1);

		// The value is computed before any text is written, so it is ready for both display
		// branches below.
		ans.setElement(0, 0, ((a.multiply(d)).subtract(((b.multiply(c)))) ));
		
		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"0"), "matrixName", matName));
		// Turning the flag off here keeps later 2x2 minors in the same calculation from repeating
		// the explanation.
		if (_first_d2_explanation)
		{
			appendLine(Templates.replacePlaceholder(msgStrings.getString("d2Explanation"), "matrixName", matName));
			_first_d2_explanation = false;
		}
		
		appendKey("tableOpen");
		
		appendKey("rowOpen");
		appendKey("cellOpen");
		appendLine(Templates.fillPlaceholders(msgStrings.getString("d2Working"), bindingsMatrix, new String[]{a.toString(),b.toString(),c.toString(),d.toString()}));
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		
		appendKey("lineBreak");

		
		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"Ans"), "matrixName", matName));
		
		// Long mode shows the answer as a table; short mode writes plain text so nested minors
		// stay compact.
		if (longInstructions)
		{
			appendKey("tableOpen");
			appendKey("rowOpen");
			appendKey("cellOpen");
			appendLine(ans.render());
			appendKey("cellClose");
			appendKey("rowClose");
			appendKey("tableClose");

		}
		else
		{
			appendLine(ans.toString());
		}

		return ans;
	}

	/**
	 * Expands along the first row. For each column it takes the minor that leaves out row 0 and
	 * that column and shows it with the pivot highlighted. It then finds each minor's determinant
	 * recursively in short mode and sums the signed first-row elements times those determinants. A
	 * 2-row input is handed straight to determinant2x2.
	 */
	private Matrix determinantByCofactors(final Matrix matA, final String matName, final boolean longInstructions)
	{
		if (matA.getRows() == 2)
		{
			// Forced to short mode even when long was requested.
			return determinant2x2(matA, matName, false);
		}

    	ResourceBundle msgStrings = _messagesStrings;

    	String msgKey = (longInstructions?msgStrings.getString("detXLongInstructions"):msgStrings.getString("detXShortInstructions"));
		Matrix ans = new Matrix(1, 1);
		
		// There is one minor per first-row element, so minors.length equals the row count.
		Matrix[] minors = new Matrix[matA.getRows()];
		RationalNumber[] minorDeterminants = new RationalNumber[minors.length];

		Matrix minorDet = null;
		
		RationalNumber det = new RationalNumber();
		
		int index;

		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"0")
												, "matrixName", matName));
		
		appendKey("tableOpen");
		appendKey("rowOpen");
		// Header row naming the minors "M.1", "M.2" and so on, with an "and" cell between names.
		for (index= 0; index < minors.length; index++)
		{
			
			appendKey("cellOpen");
			appendLine(indexedName(matName, index));
			appendKey("cellClose");

			if (index+1 < minors.length)
			{
				appendKey("andCell");
			}
			
		}
		
		appendKey("rowClose");
		
		appendKey("rowOpen");
		for (index = 0; index < minors.length; index++)
		{

	        // A new ValueStore is made per minor so highlights do not build up: row 0 and column
	        // index are grey, and the pivot is marked "B".
	        ValueStore highlights = new ValueStore();
	        
	        highlights.setRow(0, "Grey");
	        highlights.setColumn(index, "Grey");
	        highlights.setCell(0, index, "B");
			appendKey("cellOpen");
			appendLine(matA.render(highlights));
			appendKey("cellClose");

			if (index+1 < minors.length)
			{
				appendKey("emptyCell");
			}
			
		}
		
		appendKey("rowClose");
		appendKey("tableClose");

		appendKey("lineBreak");


		appendKey(msgKey+"1");

		appendKey("tableOpen");
		appendKey("rowOpen");
		for (index = 0; index < minors.length; index++)
		{
			
			appendKey("cellOpen");
			appendLine(indexedName(matName, index));
			appendKey("cellClose");
			
			if (index+1 < minors.length)
			{
				appendKey("andCell");
			}
			
		}
		
		appendKey("rowClose");
		appendKey("rowOpen");
		for (index = 0; index < minors.length; index++)
		{
			// matA.minor(0, index) gives the minor for pivot (0, index); it is kept for the
			// determinant pass below.
			minors[index] = matA.minor(0, index);
			appendKey("cellOpen");
			appendLine(minors[index].render());	
			appendKey("cellClose");

			if (index+1 < minors.length)
			{
				appendKey("emptyCell");
			}
			
		}
		
		appendKey("rowClose");
		appendKey("tableClose");

		appendKey("lineBreak");

		
		
		appendKey("tableOpen");
		
		
		for (index = 0; index < minors.length; index++)
		{
			
			appendKey("rowOpen");
			appendKey("cellOpen");

			int minorRows = minors[index].getRows();
			// 2x2 minors use the direct formula and larger minors recurse; a 4x4 matrix gives four
			// 3x3 minors, each expanding into three 2x2s. All nested working out lands inside this
			// table cell.
			if (minorRows == 2)
			{
				minorDet = determinant2x2(minors[index], indexedName(matName, index), false);
				minorDeterminants[index] = minorDet.getElement(0,0);
			}
			else if (minorRows > 2)
			{
				minorDet = determinantByCofactors(minors[index], indexedName(matName, index), false);
				minorDeterminants[index] = minorDet.getElement(0,0);
			}
			else
			{
				System.out.println("Single value minor detected. This should not happen.");
			}

			// The extra break is written only between minors, not after the last one.
			if (index+1 < minors.length)
			{
				appendKey("lineBreak2");
			}
			
			//break at end of row
			appendKey("cellClose");
			appendKey("rowClose");
			
			
		}
		
		appendKey("tableClose");

		appendKey("lineBreak");

		//RGB sign matrix explanation.
		ValueStore signColour = new ValueStore();
		//first row coloured in turn red, green, blue
		String colors[] = {"R","G","B"};
		
		// Colour labels cycle every three columns; for 4 columns this gives R, G, B, R.
		for (index = 0; index < (matA.getCols()); index++)
		{
			signColour.setCell(0, index, colors[index%3]);
		}
		
		appendKey(msgKey+"2");
		
		appendKey("tableOpen");
		appendKey("rowOpen");
		appendKey("cellOpen");
		// Shows the sign pattern, matA coloured, and the signed matrix. This is display only; the
		// numbers come from getSignedRow below.
		appendLine(matA.formatSignPattern(true, false));
		appendKey("cellClose");
		
		appendKey("appliedToCell");
		appendKey("cellOpen");
		appendLine(matA.render(signColour));		
		appendKey("cellClose");
		appendKey("eqCell");
		appendKey("cellOpen");
		appendLine(matA.formatSigned());
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		

		appendKey("lineBreak");
		
		// The signed first row supplies the coefficient for each minor determinant.
		RationalNumber[] row = matA.getSignedRow(0);
		
		appendKey(msgKey+"3");
		appendKey("tableOpen");
		appendKey("rowOpen");
		appendKey("cellOpen");

		
		for (index = 0; index < minors.length; index++)
		{

			appendLine("(" + row[index].toString() + _mulSignStr + minorDeterminants[index].toString() + ")");
			// For example, coefficients 1, -2, 3 with minor determinants 4, 5, 6 give 4 - 10 + 18
			// = 12.
			det = det.add(row[index].multiply(minorDeterminants[index]));
			if (index+1 < minors.length)
			{
				appendLine(_plusSignStr);
			}
		}
		
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");

		appendKey("lineBreak");

		
		ans.setElement(0, 0, det);
		
		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"Ans"), "matrixName", matName));

		if (longInstructions)
		{
			appendKey("tableOpen");
			appendKey("rowOpen");
			appendKey("cellOpen");
			appendLine(ans.render());
			appendKey("cellClose");
			appendKey("rowClose");
			appendKey("tableClose");
		}
		else
		{
			appendLine(ans.toString());
		}

		return ans;
	}
	
	

	/**
	 * Calculates adjoint of matrix A
	 * @param matA
	 * @return matrix ans which holds adjugate matrix of A (works only on square matrices)
	 */
	public final Matrix adjoint(final Matrix matA, String matNameA, final boolean longInstructions)
	{
		// ans first holds each minor's determinant at the minor's own (row, col) position. It is
		// then transposed, and withCofactorSigns produces the final matrix. Long mode resets the
		// buffers and relabels the matrix "M"; short mode keeps the caller's buffers and name.
		ResourceBundle msgStrings = _messagesStrings;

    	String msgKey = (longInstructions?msgStrings.getString("adjointLongInstructions"):msgStrings.getString("adjointShortInstructions")); 
		
    	String[] matName = {"matrixName"};
								
		int rowsA = matA.getRows();
		int colsA = matA.getCols();
		
		int index;
		int adjugateSize; 
		
		//Create matrix names, add one for row/col numbering
		String[] minorNames = new String[rowsA*colsA];
		// minors and minorNames are filled row-major through flatIndex, giving 9 entries for a 3x3
		// matrix.
		Matrix[] minors     = new Matrix[rowsA*colsA];
		
		//ans holds the minor determinants, it is transposed later
		Matrix ans = new Matrix(rowsA, colsA);
		
		Matrix minorDet;
		RationalNumber minorDeterminant;
		
		
		//Single block element name
		String elementName;

		if (longInstructions)
		{
			//If long, always label the matrix M
			resetBuffers();
			matNameA = "M";
		}
		
		// A 2x2 matrix returns here through adjoint2x2, which writes its own answer; none of the
		// text below is written for it.
		if ((rowsA == 2) && (colsA == 2))
		{
			 // Special case
			return adjoint2x2(matA, matNameA, longInstructions);
		} 
		else
		{
			appendLine(Templates.fillPlaceholders(msgStrings.getString(msgKey+"0"), matName, new String[]{matNameA}));
			
			appendKey("tableOpen");
			
			// For each row of A: one row of minor names, then one row of A renderings, each
			// highlighting that minor's row and column.
			for (int row = 0; row < rowsA; row++)
			{
				appendKey("rowOpen");
				for (int col=0; col < colsA; col++)
				{
					index = flatIndex(colsA,row, col);
					elementName = indexedName(matNameA, index);
					minorNames[index] = elementName;
					minors[index] = matA.minor(row, col); //Generate minor using Matrix.minor method

					//print minor name
					appendKey("cellOpen");
					appendLine(elementName);
					appendKey("cellClose");
					
					if (col+1 < colsA)
					{
						appendKey("spacerCell");
					}
				}
				appendKey("rowClose");
							
				appendKey("rowOpen");
				for (int column = 0; column < colsA; column++)
				{
					// The nested loops set grey only on row 'row' and column 'column' and mark
					// their intersection "B"; the other iterations write nothing.
					ValueStore highlights = new ValueStore();
					
					for (int i = 0; i < rowsA; i++)
					{
						if (i == row)
						{
							highlights.setRow(i, "Grey");
						}
						
						for (int j = 0; j < colsA; j++)
						{
							if (j == column)
							{
								highlights.setColumn(j, "Grey");
							}
							if ( i == row && j == column )
							{
								highlights.setCell(i, j, "B");
							}
							
						}
						
					}

					appendKey("cellOpen");
					appendLine(matA.render(highlights));
					appendKey("lineBreak2");
					
					appendKey("cellClose");
					if (column+1 < colsA)
					{
						appendKey("spacerCell");
					}
				}
				appendKey("rowClose");
			}
			
			appendKey("tableClose");
		    
			/*-----------------------------------
            Compute the determinant of each minor
            -----------------------------------*/
			
			appendKey(msgKey+"01");

			appendKey("tableOpen");
			
			// lineBreak2 is written between minors but not after the last one.
			adjugateSize = rowsA*colsA;
			for (int row = 0; row < rowsA; row++)
			{
				for (int col = 0; col < colsA; col++)
				{
					index = flatIndex(colsA,row, col);
					//used for adjugate matrix, transposed later
					
					appendKey("rowOpen");
					appendKey("cellOpen");

					// determinant is called with false, so nothing is reset. Its working lands
					// inside this cell, and its value is appended to the result buffer, which is
					// replaced before the final answer.
					minorDet = determinant(minors[index], minorNames[index], false);
					minorDeterminant = minorDet.getElement(0,0);
					ans.setElement(row, col, minorDeterminant);
					if (index+1 < adjugateSize)
					{
						appendKey("lineBreak2");
					}
					
					
					//break at end of row
					appendKey("cellClose");
					appendKey("rowClose");
					
				}
			}
	        
			appendKey("tableClose");
			appendKey("lineBreak");

			//next step prints out the new matrix making up of the determinants just generated
			
			String[][] names = new String [rowsA][colsA];
			for (int row = 0; row < rowsA; row++)
			{
				for (int col = 0 ; col < colsA; col++)
				{
					//determine index
					index = flatIndex(colsA,row, col);
					//add brackets, create element name
					names[row][col] = "|"+minorNames[index]+"|";
				}
			}

				
			appendKey(msgKey+"1");
			
			appendKey("tableOpen");
			appendKey("rowOpen");
			appendKey("cellOpen");
			appendLine((Matrix.formatTable(names)));
			appendKey("cellClose");
			appendKey("eqCell");
			appendKey("cellOpen");
			appendLine(ans.render());
			appendKey("cellClose");
			appendKey("rowClose");
			appendKey("tableClose");

			appendKey("lineBreak");

			//transpose block
			appendKey(msgKey+"2");
			
			appendKey("tableOpen");
			appendKey("rowOpen");
			appendKey("cellOpen");
			appendLine(ans.formatSignPattern(false, true));
			appendKey("cellClose");
			appendKey("mulCell");
			appendKey("cellOpen");
			appendLine(ans.render());
			appendKey("cellClose");
			appendKey("eqCell");
			appendKey("cellOpen");
			// This transpose is for display only; the one that changes ans comes after this table.
			appendLine(ans.transpose().render());
			appendKey("cellClose");
			appendKey("rowClose");
			appendKey("tableClose");

			appendKey("lineBreak");

			
			ans = ans.transpose();
			// trans keeps the unsigned transposed matrix for the before view, while ans becomes
			// the signed version.
			Matrix trans = ans;
			ans = ans.withCofactorSigns();

			ValueStore firstRowHighlight = new ValueStore();
			ValueStore firstColumnHighlight = new ValueStore();

	        // The before view highlights its first row and the after view its first column.
	        firstRowHighlight.setRow(0, "B");
	        firstColumnHighlight.setColumn(0, "B");

			appendKey(msgKey+"3");
	    	appendKey("tableOpen");
	    	appendKey("rowOpen");
	    	appendKey("cellOpen");
	    	appendLine(trans.render(firstRowHighlight));
	    	appendKey("cellClose");
	    	appendKey("becomesCell");
	    	appendKey("cellOpen");
	    	appendLine(ans.render(firstColumnHighlight));
	    	appendKey("cellClose");
	    	appendKey("rowClose");
	    	appendKey("tableClose");


	    	appendKey("lineBreak");
		}
		// Clears the minor determinants appended by the nested determinant calls, so getResult
		// holds only the adjoint.
		_resultBuffer=new StringBuffer();
		_resultBuffer.append(ans.toString());
		
		// Reached only for the non-2x2 path, since the 2x2 case returned earlier.
		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"Ans"), "matrixName", matNameA));

		appendKey("tableOpen");
		appendKey("rowOpen");
		appendKey("cellOpen");
		appendLine(ans.render());
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");

			
		return ans;
	}


	/**
	 * Swaps the diagonal and negates the off-diagonal entries: [[1,2],[3,4]] becomes
	 * [[4,-2],[-3,1]]. It does not reset the working out, but it replaces the result buffer with
	 * the adjugate.
	 */
	private Matrix adjoint2x2(Matrix matA, String originalName, boolean longInstructions)
	{
		ResourceBundle msgStrings = _messagesStrings;

    	String msgKey = (longInstructions?msgStrings.getString("adjoint2LongInstructions"):msgStrings.getString("adjoint2ShortInstructions")); 
		Matrix adjugate = new Matrix(2, 2);
		// -1 is built from a double and used to negate the off-diagonal entries.
		RationalNumber factor = new RationalNumber(-1.0);

		
		adjugate.setElement(0, 0, matA.getElement(1,1));
		adjugate.setElement(0, 1, (matA.getElement(0, 1).multiply(factor)) );
		adjugate.setElement(1, 0, (matA.getElement(1, 0).multiply(factor)) );
		adjugate.setElement(1, 1, matA.getElement(0, 0));
		
		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"0"), "matrixName", originalName));
		appendLine(Templates.replacePlaceholder(msgStrings.getString("adj2Workout"),  "matrixName", originalName));
		
		
		_resultBuffer=new StringBuffer();
		_resultBuffer.append(adjugate.toString());

		appendLine(Templates.replacePlaceholder(msgStrings.getString(msgKey+"Ans"), "matrixName", originalName));

		appendKey("tableOpen");
		appendKey("rowOpen");
		appendKey("cellOpen");
		appendLine(adjugate.render());
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		
		return adjugate;
	}
	
	/**
	 * Calculates the inverse of matrix A as adj(A) divided by det(A),
	 * showing the working out of the determinant, the adjoint and the division.
	 * @param matA
	 * @return inverse of matA
	 */
	public final Matrix inverse(final Matrix matA, final String matName)
	{
		// Always runs as one long explanation under the label "M". It resets, then computes the
		// determinant, then the adjoint, then divides the adjoint by the determinant. Each nested
		// call uses short mode so its text fills the open table cell instead of wiping the
		// buffers.
		final String DISPLAY_MAT_NAME = "M";
		
		ResourceBundle msgStrings = _messagesStrings;
		
		RationalNumber determinant;
		Matrix adjugate;
		
		String msgKey = (msgStrings.getString("inverseLongInstructions"));
		
		//empty buffers in the event that this method has been called before,
		//in cases that string is filled.  This method invokes adjoint and determinant
		//after all
		resetBuffers();
		
		//MATRIX(INVERSEA) = ADJ(A)  / DET(A)

		appendKey(msgKey+"0");

		appendKey("lineBreak");

		
		appendKey("tableOpen");
		appendKey("rowOpen");

		appendKey("cellOpen");
		// determinant with false resets nothing; its text fills this cell, and its value is
		// appended to the result buffer.
		determinant = determinant(matA, DISPLAY_MAT_NAME, false).getElement(0, 0);
		appendKey("cellClose");

		appendKey("rowClose");
		appendKey("tableClose");

		appendKey("lineBreak");
		
		appendKey(msgKey+"1");
		
		appendKey("lineBreak");


		appendKey("tableOpen");
		appendKey("rowOpen");

		appendKey("cellOpen");
		// Passing false keeps the label "M"; a 2x2 matrix goes through adjoint2x2.
		adjugate = adjoint(matA, DISPLAY_MAT_NAME, false);
		appendKey("lineBreak");
		appendKey("cellClose");

		appendKey("rowClose");
		appendKey("tableClose");

		appendKey(msgKey+"2");

		appendKey("lineBreak");

		appendKey("tableOpen");
		appendKey("rowOpen");

		appendKey("cellOpen");
		appendLine(adjugate.render());
		appendKey("cellClose");
		appendKey("divCell");
		appendKey("cellOpen");
		appendLine(determinant.toString());
		appendKey("cellClose");
		appendKey("eqCell");

		appendKey("rowClose");
		appendKey("tableClose");

		appendKey("lineBreak");

		
 	    String nameOfAdjugate = "adj("+DISPLAY_MAT_NAME+")";
 	    
		appendKey("tableOpen");
		appendKey("rowOpen");

		appendKey("cellOpen");
 	    
 	    // Divides each adjugate element by the determinant in short mode, labelled "adj(M)".
 	    Matrix ans = scalarDivide(determinant, adjugate, nameOfAdjugate, false);
 	    
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		
		
		// By now the result buffer holds the determinant, the adjoint and the quotient; replacing
		// it leaves only the inverse for getResult.
		_resultBuffer=new StringBuffer();
		_resultBuffer.append(ans.toString());
		
		appendKey(msgKey+"Ans");

		appendKey("tableOpen");
		appendKey("rowOpen");

		appendKey("cellOpen");
		appendLine(ans.render());
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		
		return ans;
	}


	/**
	 * Writes the heading for key and the matrix in a one-cell table; concat decides whether the
	 * answer text is also appended to the result buffer. Every caller here passes true.
	 */
	private void appendSection(final String key, final Matrix ans, final boolean concat) {
		appendKey(key);
		appendKey("tableOpen");
		appendKey("rowOpen");
		appendKey("cellOpen");
		appendLine(ans.render());
		appendKey("cellClose");
		appendKey("rowClose");
		appendKey("tableClose");
		if (concat)
		{
			_resultBuffer.append(ans.toString());
		}
	}
	
	/**
	 * Produces a 1-based dotted label: "M" with index 0 gives "M.1".
	 */
	private static String indexedName(final String matName, final int index) {
		return matName+"."+(index+1);
	}
	
	
	
	/**
	 * Writes literal text followed by a newline.
	 */
	private void appendLine(final String x)
	{
		_workingOutBuffer.append(x+"\n");
	}

	
	/**
	 * Appends the Messages fragment for key with no newline; getString throws
	 * MissingResourceException if the key is absent.
	 */
	private void appendKey(final String key)
	{
		_workingOutBuffer.append( (_messagesStrings.getString(key)) );
	}
	
}
