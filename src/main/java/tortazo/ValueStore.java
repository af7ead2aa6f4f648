package tortazo;

import java.util.Hashtable;

public final class ValueStore {

    private Hashtable scalarValues;
    private Hashtable labelValues;
    private Hashtable matrixValues;

    public ValueStore() {
        this.scalarValues = new Hashtable();
        this.labelValues = new Hashtable();
        this.matrixValues = new Hashtable();
    }

    public final void setScalar(int index, String value) {
        scalarValues.put(keyOf(index), value);
    }

    public final void setLabel(int index, String value) {
        labelValues.put(keyOf(index), value);
    }

    public final void setCell(int index, int row, String value) {
        matrixValues.put(cellKey(index, row), value);
    }

    public final String getScalar(int index) {
       return lookup(scalarValues, String.valueOf(index));
    }

    public final String getLabel(int index) {
        return lookup(labelValues, keyOf(index));
    }

    public final String getCell(int index, int row) {
        return lookup(matrixValues, cellKey(index, row));
    }

    private static String lookup(Hashtable possibleValues, String key) {
        String target = null;
        Object lookup;
        if ((lookup = possibleValues.get(String.valueOf(key))) != null) {
            target = (String) lookup;
        }
        return target;
    }

    private static String keyOf(int index) {
        return String.valueOf(index);
    }

    private static String cellKey(int index, int row) {
        return index + "," + row;
    }
}
