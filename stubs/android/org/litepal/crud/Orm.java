// A small stand-in for the LitePal ORM: the schema read from assets/litepal.xml and the SQL behind
// LitePal, Query and LitePalSupport, over Android's own SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table = simple class name lower-cased, column = field name lower-cased, "id" the autoincrement key
 * (copied into the bean's own id field). List&lt;String&gt; fields live in table "class_field" with a
 * "class_id" column; a List of a mapped class gives the child table an "owner_id" column; a field of a
 * mapped class is a "fieldclass_id" column.
 */
public final class Orm {

    private static Context context;
    private static SQLiteDatabase db;
    private static final Map<Class<?>, Model> models = new LinkedHashMap<>();

    private Orm() {
    }

    private static final class Model {
        final Class<?> type;
        final String table;
        Field id;
        final List<Field> columns = new ArrayList<>();
        final List<Field> stringLists = new ArrayList<>();
        final List<Field> children = new ArrayList<>();
        final List<Field> parents = new ArrayList<>();
        final Set<String> foreignKeys = new LinkedHashSet<>();

        Model(Class<?> type) {
            this.type = type;
            this.table = type.getSimpleName().toLowerCase();
        }

        void scan() {
            for (Class<?> k = type; k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.getName().contains("$")) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (f.getName().equalsIgnoreCase("id") && (t == int.class || t == long.class)) id = f;
                    else if (isBasic(t)) columns.add(f);
                    else if (models.containsKey(t)) parents.add(f);
                    else if (List.class.isAssignableFrom(t) && element(f) == String.class) stringLists.add(f);
                    else if (List.class.isAssignableFrom(t) && models.containsKey(element(f))) children.add(f);
                }
            }
        }
    }

    /** Called from each Application start; forgets a database opened by an earlier one. */
    public static synchronized void init(Context c) {
        context = c;
        db = null;
        models.clear();
    }

    private static synchronized SQLiteDatabase db() {
        if (db != null) return db;
        String name = "litepal";
        int version = 1;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            List<String> classes = new ArrayList<>();
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = p.getAttributeValue(null, "value");
                if ("dbname".equals(p.getName())) name = value.trim();
                else if ("version".equals(p.getName())) version = Integer.parseInt(value.trim());
                else if ("mapping".equals(p.getName())) classes.add(p.getAttributeValue(null, "class").trim());
            }
            for (String c : classes) {
                Class<?> k = Class.forName(c, true, context.getClassLoader());
                models.put(k, new Model(k));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        for (Model m : models.values()) m.scan();
        for (Model m : models.values()) {
            for (Field f : m.children) models.get(element(f)).foreignKeys.add(m.table + "_id");
            for (Field f : m.parents) m.foreignKeys.add(foreignKey(f));
        }
        db = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase d) {
            }

            // Empty, so raising the version in litepal.xml changes no existing table: onOpen below
            // only creates tables that are missing, and a new field never gets a column. The real
            // LitePal upgrades its tables on a version change, adding and dropping columns to
            // match the mapped classes.
            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase d) {
                for (Model m : models.values()) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(m.table))
                            .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (Field f : m.columns) sql.append(", ").append(q(column(f))).append(sqlType(f.getType()));
                    for (String fk : m.foreignKeys) sql.append(", ").append(q(fk)).append(" INTEGER");
                    d.execSQL(sql.append(')').toString());
                    for (Field f : m.stringLists) {
                        d.execSQL("CREATE TABLE IF NOT EXISTS " + q(side(m, f)) + " (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + q(m.table + "_id") + " INTEGER, " + q(column(f)) + " TEXT)");
                    }
                }
            }
        }.getWritableDatabase();
        return db;
    }

    private static Model model(Class<?> type) {
        db();
        Model m = models.get(type);
        if (m == null) throw new IllegalArgumentException(type.getName() + " is not mapped in litepal.xml");
        return m;
    }

    // ---- reading

    @SuppressWarnings("unchecked")
    public static <T> List<T> find(Class<T> type, String[] conditions, boolean eager) {
        Model m = model(type);
        List<T> out = new ArrayList<>();
        try (Cursor c = db().query(q(m.table), null, where(conditions), args(conditions), null, null, "\"id\"")) {
            while (c.moveToNext()) out.add((T) load(m, c, eager));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Object load(Model m, Cursor c, boolean eager) throws ReflectiveOperationException {
        Object bean = newInstance(m.type);
        long id = c.getLong(c.getColumnIndexOrThrow("id"));
        setId(m, (LitePalSupport) bean, id);
        for (Field f : m.columns) f.set(bean, read(c, c.getColumnIndexOrThrow(column(f)), f.getType()));
        String[] owner = {String.valueOf(id)};
        for (Field f : m.stringLists) {
            ArrayList<String> list = new ArrayList<>();
            try (Cursor s = db().query(q(side(m, f)), new String[]{q(column(f))}, q(m.table + "_id") + "=?", owner, null, null, "\"id\"")) {
                while (s.moveToNext()) list.add(s.getString(0));
            }
            f.set(bean, list);
        }
        if (eager) {
            for (Field f : m.children) {
                f.set(bean, new ArrayList<>(find(element(f), new String[]{q(m.table + "_id") + "=?", owner[0]}, false)));
            }
            for (Field f : m.parents) {
                int i = c.getColumnIndexOrThrow(foreignKey(f));
                if (c.isNull(i)) continue;
                List<?> parent = find(f.getType(), new String[]{"\"id\"=?", c.getString(i)}, false);
                f.set(bean, parent.isEmpty() ? null : parent.get(0));
            }
        }
        return bean;
    }

    /** Beans may lack a no-arg constructor: the one with fewest parameters gets blank values. */
    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> k : type.getDeclaredConstructors()) {
            if (!k.isSynthetic() && (best == null || k.getParameterCount() < best.getParameterCount())) best = k;
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == String.class ? "" : List.class.isAssignableFrom(types[i]) ? new ArrayList<>() : blank(types[i]);
        }
        best.setAccessible(true);
        return best.newInstance(args);
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) return blank(t);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    // ---- writing

    static boolean save(LitePalSupport bean) {
        Model m = model(bean.getClass());
        try {
            ContentValues v = values(m, bean, false);
            if (bean.baseObjId > 0) {
                db().update(q(m.table), v, "\"id\"=?", new String[]{String.valueOf(bean.baseObjId)});
            } else {
                long id = db().insert(q(m.table), null, v);
                if (id == -1) return false;
                setId(m, bean, id);
            }
            writeLists(m, bean, bean.baseObjId, false);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static int updateAll(LitePalSupport bean, String[] conditions) {
        Model m = model(bean.getClass());
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db().query(q(m.table), new String[]{"\"id\""}, where(conditions), args(conditions), null, null, null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return update(bean, ids);
    }

    /** Writes only non-default fields, non-empty lists and saved object references to the rows. */
    static int update(LitePalSupport bean, List<Long> ids) {
        Model m = model(bean.getClass());
        try {
            ContentValues v = values(m, bean, true);
            int count = 0;
            for (long id : ids) {
                if (v.size() > 0) count += db().update(q(m.table), v, "\"id\"=?", new String[]{String.valueOf(id)});
                writeLists(m, bean, id, true);
            }
            return count;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Model m, Object bean, boolean changedOnly) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : m.columns) {
            Object o = f.get(bean);
            if (changedOnly && (o == null || Boolean.FALSE.equals(o) || o instanceof Number && ((Number) o).doubleValue() == 0)) continue;
            String k = q(column(f));
            if (o == null) v.putNull(k);
            else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
            else if (o instanceof Integer) v.put(k, (Integer) o);
            else if (o instanceof Long) v.put(k, (Long) o);
            else if (o instanceof Float) v.put(k, (Float) o);
            else if (o instanceof Double) v.put(k, (Double) o);
            else v.put(k, (String) o);
        }
        for (Field f : m.parents) {
            LitePalSupport parent = (LitePalSupport) f.get(bean);
            if (parent != null && parent.baseObjId > 0) v.put(q(foreignKey(f)), parent.baseObjId);
        }
        return v;
    }

    /**
     * Replaces the string lists and relinks the children of row id. All list fields holding the same
     * child class share one foreign key, so they are unlinked and relinked together. With
     * changedOnly, empty lists leave the stored ones alone. Unsaved children are saved first.
     */
    @SuppressWarnings("unchecked")
    private static void writeLists(Model m, Object bean, long id, boolean changedOnly) throws IllegalAccessException {
        String ownerKey = q(m.table + "_id");
        String[] owner = {String.valueOf(id)};
        for (Field f : m.stringLists) {
            List<String> list = (List<String>) f.get(bean);
            if (list == null || changedOnly && list.isEmpty()) continue;
            db().delete(q(side(m, f)), ownerKey + "=?", owner);
            for (String s : list) {
                ContentValues v = new ContentValues();
                v.put(ownerKey, id);
                v.put(q(column(f)), s);
                db().insert(q(side(m, f)), null, v);
            }
        }
        Map<Class<?>, List<LitePalSupport>> groups = new LinkedHashMap<>();
        for (Field f : m.children) {
            List<LitePalSupport> list = (List<LitePalSupport>) f.get(bean);
            if (list == null) continue;
            List<LitePalSupport> group = groups.get(element(f));
            if (group == null) groups.put(element(f), group = new ArrayList<>());
            group.addAll(list);
        }
        for (Map.Entry<Class<?>, List<LitePalSupport>> g : groups.entrySet()) {
            if (changedOnly && g.getValue().isEmpty()) continue;
            String table = q(models.get(g.getKey()).table);
            ContentValues unlink = new ContentValues();
            unlink.putNull(ownerKey);
            db().update(table, unlink, ownerKey + "=?", owner);
            ContentValues link = new ContentValues();
            link.put(ownerKey, id);
            for (LitePalSupport child : g.getValue()) {
                if (child.baseObjId <= 0) save(child);
                db().update(table, link, "\"id\"=?", new String[]{String.valueOf(child.baseObjId)});
            }
        }
    }

    // ---- deleting

    public static int deleteAll(Class<?> type, String... conditions) {
        Model m = model(type);
        String where = where(conditions);
        for (Field f : m.stringLists) {
            db().delete(q(side(m, f)), q(m.table + "_id") + " IN (SELECT \"id\" FROM " + q(m.table)
                    + (where == null ? "" : " WHERE " + where) + ")", args(conditions));
        }
        return db().delete(q(m.table), where, args(conditions));
    }

    public static int deleteAll(String tableName, String... conditions) {
        return db().delete(q(tableName.toLowerCase()), where(conditions), args(conditions));
    }

    // ---- helpers

    private static void setId(Model m, LitePalSupport bean, long id) throws IllegalAccessException {
        bean.baseObjId = id;
        if (m.id == null) return;
        if (m.id.getType() == int.class) m.id.setInt(bean, (int) id);
        else m.id.setLong(bean, id);
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * A field of any other type, such as java.util.Date, short, byte or char, is not a column
     * here, so it is silently neither stored nor loaded. The real LitePal maps these types to
     * columns.
     */
    private static boolean isBasic(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return " TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return " REAL";
        return " INTEGER";
    }

    private static Object blank(Class<?> t) {
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == boolean.class) return false;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        return null;
    }

    private static Class<?> element(Field f) {
        Type g = f.getGenericType();
        if (g instanceof ParameterizedType) {
            Type a = ((ParameterizedType) g).getActualTypeArguments()[0];
            if (a instanceof WildcardType) a = ((WildcardType) a).getUpperBounds()[0];
            if (a instanceof Class) return (Class<?>) a;
        }
        return Object.class;
    }

    private static String column(Field f) {
        return f.getName().toLowerCase();
    }

    private static String foreignKey(Field f) {
        return f.getType().getSimpleName().toLowerCase() + "_id";
    }

    private static String side(Model m, Field f) {
        return m.table + "_" + column(f);
    }

    /** Quotes a name: some columns are SQL words (select, desc). */
    private static String q(String name) {
        return "\"" + name + "\"";
    }
}
