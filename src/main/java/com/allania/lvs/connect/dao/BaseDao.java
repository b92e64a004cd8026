package com.allania.lvs.connect.dao;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * ORMLite DAO of one entity type, taken from DatabaseHelper. The entity class is read from the
 * type argument of the subclass (e.g. ToyTypeDao extends BaseDao&lt;ToyType&gt;). SQL errors are
 * printed and swallowed, as in the DAO subclasses.
 */
public class BaseDao<T> {
    protected Dao<T, String> dao;
    protected Class<T> clazz;

    @SuppressWarnings("unchecked")
    public BaseDao() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        try {
            dao = DatabaseHelper.getHelper().getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row; returns the number of rows written (0 on error).
     */
    public int add(T t) {
        try {
            return dao.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(T t) {
        try {
            return dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Updates the row with the same id, or inserts it when there is none.
     */
    public void updateOrAdd(T t) {
        try {
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int delT(T t) {
        try {
            return dao.delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
