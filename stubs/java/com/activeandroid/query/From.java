/*
 * Stub: part of the small ActiveAndroid query builder replacement. Builds one SELECT of the
 * model's table, with joins, WHERE clauses joined by AND (values bound as parameters), ORDER BY,
 * LIMIT and OFFSET, and loads the rows as models.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters change this From and return it, and toSql() puts the clauses in SQL order.
 */
public final class From {
    private final Class<? extends Model> type;
    private final StringBuilder joins = new StringBuilder();
    private final List<String> wheres = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public Join innerJoin(Class<? extends Model> table) {
        return new Join(this, table);
    }

    From join(Class<? extends Model> table, String on) {
        joins.append(" INNER JOIN ").append(TableInfo.of(table).name).append(" ON ").append(on);
        return this;
    }

    public From where(String clause, Object... args) {
        wheres.add("(" + clause + ")");
        for (Object arg : args) {
            // Each argument is bound as its String.valueOf text, so a Boolean becomes "true" or
            // "false", where ActiveAndroid binds 1 or 0.
            arguments.add(String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    String toSql() {
        String table = TableInfo.of(type).name;
        StringBuilder sql = new StringBuilder("SELECT " + table + ".* FROM " + table).append(joins);
        if (!wheres.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", wheres));
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(toSql(), arguments.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                // Each row gets a fresh instance, with no shared entity cache as in ActiveAndroid.
                Model model = type.newInstance();
                model.loadFromCursor(cursor);
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
