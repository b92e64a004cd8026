package com.allania.lvs.connect.dao;

import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Toy nicknames. Rows keep the address as it was given; lookups compare normalised addresses
 * (lower case, no colons), so "AA:BB:.." and "aabb.." find the same row.
 */
public class ToyRenameDao extends BaseDao<ToyRename> {

    public ToyRename findToyName(String address) {
        String key = StringUtils.normalizeMacAddress(address);
        if (key == null) {
            return null;
        }
        try {
            List<ToyRename> list = dao.queryBuilder().orderBy("created", true).query();
            for (ToyRename toyRename : list) {
                if (key.equals(StringUtils.normalizeMacAddress(toyRename.getAddress()))) {
                    return toyRename;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
