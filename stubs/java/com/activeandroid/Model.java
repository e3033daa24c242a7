/*
 * Stub: a small replacement of the ActiveAndroid ORM's Model (the real library is served by no
 * registry here). Each subclass is one SQLite table with an "Id" row id; a Model-typed field is
 * stored as the other row's Id and loaded back as that object.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.fields) {
                String column = TableInfo.column(field);
                Object value = field.get(this);
                if (value instanceof Model) {
                    values.put(column, ((Model) value).getId());
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value == null) {
                    values.putNull(column);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(info.name, null, values);
        } else {
            ActiveAndroid.getDatabase().update(info.name, values, "Id = ?", new String[]{mId.toString()});
        }
    }

    /** The rows of another table whose column foreignKey holds this row's Id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(TableInfo.of(type).name + "." + foreignKey + " = ?", getId()).execute();
    }

    /** Fills the columns of this model from the current row of cursor. */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.of(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : info.fields) {
                int index = cursor.getColumnIndexOrThrow(TableInfo.column(field));
                Class<?> type = field.getType();
                if (TableInfo.isModel(type)) {
                    field.set(this, cursor.isNull(index) ? null : new Select()
                            .from((Class<? extends Model>) type)
                            .where(TableInfo.of(type).name + ".Id = ?", cursor.getLong(index))
                            .executeSingle());
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == boolean.class) {
                    field.setBoolean(this, cursor.getInt(index) != 0);
                } else if (type == long.class) {
                    field.setLong(this, cursor.getLong(index));
                } else {
                    field.setInt(this, cursor.getInt(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two models are the same row when their table and Id are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Model && mId != null && other.getClass() == getClass()
                && mId.equals(((Model) other).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }
}
