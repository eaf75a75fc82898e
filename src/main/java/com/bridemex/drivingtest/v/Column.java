/*
 * Describes one column of a Query: its name, its value kept as a string, and a type code that
 * tells Database how to turn the value back into a number or text when it builds insert or update
 * values.
 */
package com.bridemex.drivingtest.v;

public class Column {
    public String name;
    public String value;
    public int type;
    /**
     * Type codes read by updateRow and insertRow to choose between storing the value as text,
     * parsing it with Integer.parseInt, or parsing it with Double.parseDouble.
     */
    public final static int COLUMN_TYPE_STRING = 0;
    public final static int COLUMN_TYPE_INT = 1;
    public final static int COLUMN_TYPE_FLOAT = 2;

    /**
     * Each setter sets the type that matches its value; setColumn keeps the type it had before.
     */
    public void setString(String name, String value) {
        this.name = name;
        this.value = value;
        this.type = COLUMN_TYPE_STRING;
    }

    public void setInt(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
        this.type = COLUMN_TYPE_INT;
    }

    public void setFloat(String name, float value) {
        this.name = name;
        this.value = String.valueOf(value);
        this.type = COLUMN_TYPE_FLOAT;
    }

    public void setColumn(String name) {
        this.name = name;
        // A null value suits a column used only by name, as in a select list, where queryRows
        // reads nothing but name.
        this.value = null;
    }
}
