// A small stand-in for the LitePal ORM: the static entry points this app calls, over Android's SQLite.
package org.litepal;

import android.content.Context;

import org.litepal.crud.Orm;

import java.util.List;

public class LitePal {

    /** Remembers the context; the database named in assets/litepal.xml is opened on first use. */
    public static void initialize(Context context) {
        Orm.init(context);
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Orm.find(modelClass, new String[0], false);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Orm.deleteAll(modelClass, conditions);
    }

    public static int deleteAll(String tableName, String... conditions) {
        return Orm.deleteAll(tableName, conditions);
    }
}
