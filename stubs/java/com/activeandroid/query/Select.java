/*
 * Stub: a small replacement of the ActiveAndroid ORM's query builder (the real library is served
 * by no registry here). new Select().from(Model.class) starts a query on that model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
