/*
 * Describes one database request; ContentRepository reuses a single instance, and Database reads
 * it in execute.
 */
package com.bridemex.drivingtest.v;

public class Query {
    private static int MAX_COLUMNS = 20;
    public String table;
    public String where;
    public String orderBy;
    public String groupBy;
    public Column[] columns;
    public int columnCount;
    public int operation;

    public Query() { columns = new Column[MAX_COLUMNS]; }
}
