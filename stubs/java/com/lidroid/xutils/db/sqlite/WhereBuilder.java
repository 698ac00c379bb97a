// Stand-in for xUtils' WhereBuilder: one "column op ?" condition with its bound value.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

    private final String clause;
    private final String arg;

    private WhereBuilder(String columnName, String op, Object value) {
        this.clause = columnName + " " + op + " ?";
        // A null value binds the text null; xUtils writes IS NULL instead.
        this.arg = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    public String getClause() {
        return clause;
    }

    public String[] getArgs() {
        return new String[]{arg};
    }
}
