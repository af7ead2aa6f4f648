/*
 * Keeps string values for whole rows, whole columns and single cells in three separate hashtables
 * keyed by text, so a row and a column with the same number never collide.
 */
package tortazo;

import java.util.Hashtable;

public final class ValueStore {

    private Hashtable rowValues;
    private Hashtable columnValues;
    private Hashtable cellValues;

    public ValueStore() {
        this.rowValues = new Hashtable();
        this.columnValues = new Hashtable();
        this.cellValues = new Hashtable();
    }

    public final void setRow(int row, String value) {
        rowValues.put(keyOf(row), value);
    }

    public final void setColumn(int col, String value) {
        columnValues.put(keyOf(col), value);
    }

    /**
     * Hashtable rejects null, so storing a null value throws NullPointerException.
     */
    public final void setCell(int row, int col, String value) {
        cellValues.put(cellKey(row, col), value);
    }

    public final String getRow(int row) {
       return lookup(rowValues, keyOf(row));
    }

    public final String getColumn(int col) {
        return lookup(columnValues, keyOf(col));
    }

    /**
     * Returns null when no value was set for that position.
     */
    public final String getCell(int row, int col) {
        return lookup(cellValues, cellKey(row, col));
    }

    private static String lookup(Hashtable possibleValues, String key) {
        return (String) possibleValues.get(key);
    }

    private static String keyOf(int index) {
        return String.valueOf(index);
    }

    /**
     * Row and column are joined with a comma, so (2, 10) and (21, 0) get the distinct keys "2,10"
     * and "21,0".
     */
    private static String cellKey(int row, int col) {
        return row + "," + col;
    }
}
