// A small stand-in for the LitePal ORM: the base class of the beans it stores.
package org.litepal.crud;

import java.util.Collections;

public class LitePalSupport {

    /** Row id once saved or loaded; 0 while unsaved. Transient so Gson leaves it out. */
    transient long baseObjId;

    /** Inserts the bean, or updates its row when it is already saved. */
    public boolean save() {
        return Orm.save(this);
    }

    /** Writes the fields that differ from their defaults (0, false, null, empty list) to row id. */
    public int update(long id) {
        return Orm.update(this, Collections.singletonList(id));
    }

    /** Same as update, for every row matching conditions (where clause, then its arguments). */
    public int updateAll(String... conditions) {
        return Orm.updateAll(this, conditions);
    }
}
