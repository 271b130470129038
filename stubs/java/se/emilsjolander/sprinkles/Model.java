/*
 * Stand-in for the Sprinkles database library, written from the app's callers: the base of the
 * stored models. It has no instance fields, since Gson and the parcel wrappers read the models'
 * own fields. A model's @Column fields are its row; its @Key fields pick the row.
 */
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.DynamicColumn;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

public abstract class Model {

    /**
     * Inserts the row, or updates the row with this model's key. An @AutoIncrement key of 0 always
     * inserts, and the new row id is then set on it. Returns false when the insert failed.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        Field newKey = null;
        for (Field field : fields(getClass())) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            Object value = read(field, this);
            if (field.isAnnotationPresent(AutoIncrement.class) && (value == null || ((Number) value).longValue() == 0)) {
                newKey = field;
            } else {
                put(values, column.value(), value);
            }
        }
        String table = tableName(getClass());
        List<String> keyArgs = new ArrayList<>();
        String where = keyWhere(keyArgs);
        if (newKey == null && where != null
                && Sprinkles.getDatabase().update(table, values, where, keyArgs.toArray(new String[0])) > 0) {
            return true;
        }
        long id = Sprinkles.getDatabase().insert(table, null, values);
        if (id == -1) {
            return false;
        }
        if (newKey != null) {
            write(newKey, this, newKey.getType() == int.class || newKey.getType() == Integer.class ? (Object) (int) id : id);
        }
        return true;
    }

    public void saveAsync() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                save();
            }
        });
    }

    /**
     * Deletes the row with this model's key.
     */
    public void delete() {
        List<String> keyArgs = new ArrayList<>();
        String where = keyWhere(keyArgs);
        if (where == null) {
            throw new IllegalStateException(getClass().getName() + " has no @Key field");
        }
        Sprinkles.getDatabase().delete(tableName(getClass()), where, keyArgs.toArray(new String[0]));
    }

    public void deleteAsync() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                delete();
            }
        });
    }

    /**
     * "k1=? AND k2=?" over the @Key columns, their values added to args; null when there is none.
     */
    private String keyWhere(List<String> args) {
        StringBuilder where = new StringBuilder();
        for (Field field : fields(getClass())) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && field.isAnnotationPresent(Key.class)) {
                where.append(where.length() == 0 ? "" : " AND ").append(column.value()).append("=?");
                args.add(toArg(read(field, this)));
            }
        }
        return where.length() == 0 ? null : where.toString();
    }

    static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        return table.value();
    }

    /**
     * The fields of the model class and of its superclasses below Model.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object read(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    static String[] toArgs(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = toArg(args[i]);
        }
        return strings;
    }

    /**
     * A new model whose @Column and @DynamicColumn fields take the values of the cursor's row
     * columns of the same names. A field with no such column, or a primitive with a null value,
     * keeps its default.
     */
    static <T extends Model> T fromCursor(Cursor cursor, Class<T> type) {
        T model;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
        for (Field field : fields(type)) {
            Column column = field.getAnnotation(Column.class);
            DynamicColumn dynamicColumn = field.getAnnotation(DynamicColumn.class);
            String name = column != null ? column.value() : dynamicColumn != null ? dynamicColumn.value() : null;
            int index = name == null ? -1 : cursor.getColumnIndex(name);
            if (index < 0 || (cursor.isNull(index) && field.getType().isPrimitive())) {
                continue;
            }
            write(field, model, cursor.isNull(index) ? null : value(cursor, index, field.getType()));
        }
        return model;
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == String.class) {
            return cursor.getString(index);
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
