/*
 * Builds the SQL text for one table through a fluent chain. Each with...Column call appends a
 * column, and each set... call flags the newest column. createSql and dropSql then render the
 * statements from that list. Columns appear in the statement in the order they were added, and
 * names and types are written as given, unquoted.
 */
package ru.jalbetor.catalog.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the CREATE/DROP statements of one table. setNotNull, setPrimaryKey and
 * setAutoincrement apply to the last column added, in any order.
 */
public class Table {
    /**
     * Written unquoted into both statements, so it must already be a valid SQL identifier.
     */
    private final String name;
    private final List<Column> columns = new ArrayList<Column>();

    public Table(String name) {
        this.name = name;
    }

    public Table withIntegerColumn(String column) {
        return withColumn(column, "INTEGER");
    }

    public Table withTextColumn(String column) {
        return withColumn(column, "TEXT");
    }

    public Table withRealColumn(String column) {
        return withColumn(column, "REAL");
    }

    public Table setNotNull() {
        lastColumn().notNull = true;
        return this;
    }

    public Table setPrimaryKey() {
        lastColumn().primaryKey = true;
        return this;
    }

    public Table setAutoincrement() {
        lastColumn().autoincrement = true;
        return this;
    }

    public String createSql() {
        // Example: new
        // Table("t").withIntegerColumn("_id").setPrimaryKey().setAutoincrement().withTextColumn("name").setNotNull()
        // renders "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)".
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Column column = columns.get(i);
            sb.append(column.name).append(' ').append(column.type);
            if (column.primaryKey) {
                sb.append(" PRIMARY KEY");
                // AUTOINCREMENT is written only inside the primary-key branch, so on a column that
                // is not a primary key the flag has no effect.
                if (column.autoincrement) {
                    sb.append(" AUTOINCREMENT");
                }
            }
            if (column.notNull) {
                sb.append(" NOT NULL");
            }
        }
        return sb.append(')').toString();
    }

    public String dropSql() {
        return "DROP TABLE IF EXISTS " + name;
    }

    private Table withColumn(String column, String type) {
        columns.add(new Column(column, type));
        return this;
    }

    /**
     * Precondition: at least one column has been added; on an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Column lastColumn() {
        return columns.get(columns.size() - 1);
    }

    private static class Column {
        final String name;
        final String type;
        boolean notNull;
        boolean primaryKey;
        boolean autoincrement;

        Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }
}
