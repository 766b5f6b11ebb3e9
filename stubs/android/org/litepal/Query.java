// A small stand-in for the LitePal ORM: the query that LitePal.where(...) returns.
package org.litepal;

import org.litepal.crud.Orm;

import java.util.List;

public class Query {

    private final String[] conditions;

    Query(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /** With eager, list and object associations of each row are loaded too. */
    public <T> List<T> find(Class<T> modelClass, boolean eager) {
        return Orm.find(modelClass, conditions, eager);
    }
}
