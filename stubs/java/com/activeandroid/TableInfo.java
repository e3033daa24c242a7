/*
 * Stub: part of the small ActiveAndroid replacement. Reads a Model class's @Table and @Column
 * annotations and creates its table, with its indexes and foreign keys, on first use.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * of() caches one TableInfo per class and creates each table only once, a Model-typed column first
 * creating the table it references.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> infos = new HashMap<>();

    public final String name;
    final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    static String column(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    static boolean isModel(Class<?> type) {
        return Model.class.isAssignableFrom(type);
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = infos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            infos.put(type, info);
        }
        if (ActiveAndroid.createdTables.add(type)) {
            info.create();
        }
        return info;
    }

    private void create() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> indexes = new ArrayList<>();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            Class<?> type = field.getType();
            sql.append(", ").append(column.name());
            if (isModel(type)) {
                sql.append(" INTEGER REFERENCES ").append(of(type).name).append("(Id)");
                if (column.onDelete() == Column.ForeignKeyAction.CASCADE) {
                    sql.append(" ON DELETE CASCADE");
                }
            } else if (type == String.class) {
                sql.append(" TEXT");
            } else {
                // Every other field type, float and double included, gets INTEGER here, whereas
                // ActiveAndroid maps float and double to REAL and byte arrays to BLOB.
                sql.append(" INTEGER");
            }
            if (column.index()) {
                indexes.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column.name()
                        + " ON " + name + " (" + column.name() + ")");
            }
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
        for (String index : indexes) {
            ActiveAndroid.getDatabase().execSQL(index);
        }
    }
}
