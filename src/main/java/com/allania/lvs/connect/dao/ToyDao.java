/*
 * Reads Toy rows filtered by account e-mail. Both queries branch on a null e-mail because SQL
 * equality never matches NULL: eq("email", null) would not find the signed-out rows, so isNull is
 * used instead.
 */
package com.allania.lvs.connect.dao;

import com.allania.lvs.connect.bean.Toy;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Toys remembered per account e-mail (a null e-mail is the signed-out user).
 */
public class ToyDao extends BaseDao<Toy> {

    public List<Toy> findByEmail(String email) {
        try {
            Where<Toy, String> where = dao.queryBuilder().orderBy("created", true).where();
            if (email == null) {
                where.isNull("email");
            } else {
                where.eq("email", email);
            }
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An SQL error yields an empty list rather than null, so callers can iterate without a
        // check.
        return new ArrayList<>();
    }

    /**
     * Whether the toy at this address is stored for this e-mail.
     */
    public boolean existToyByEmail(String email, String address) {
        try {
            Where<Toy, String> where = dao.queryBuilder().where();
            if (email == null) {
                where.isNull("email");
            } else {
                where.eq("email", email);
            }
            where.and().eq("address", address);
            // countOf runs a COUNT query without loading rows; a count of one or more, duplicates
            // included, gives true.
            return where.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
