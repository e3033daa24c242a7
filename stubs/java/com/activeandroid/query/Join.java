/*
 * Stub: part of the small ActiveAndroid query builder replacement: an INNER JOIN waiting for its
 * ON clause.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Join {
    private final From from;
    private final Class<? extends Model> table;

    Join(From from, Class<? extends Model> table) {
        this.from = from;
        this.table = table;
    }

    public From on(String on) {
        return from.join(table, on);
    }
}
