/*
 * Reads and clears stored ToyType records through the inherited ORMLite `dao`. Address lookups
 * filter on the `address` column and sort by `created` in ascending order, so the oldest matching
 * row comes first. findToyType also removes any later duplicates. Every SQLException is caught and
 * printed, so callers get null, false or 0 instead of an exception.
 */
package com.allania.lvs.connect.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.allania.lvs.connect.bean.ToyType;
import com.allania.lvs.connect.util.WearUtils;

import java.sql.SQLException;
import java.util.List;

public class ToyTypeDao extends BaseDao<ToyType> {

    /**
     * 清空表中的所有数据
     */
    public void cleanDefine() {
        try {
            TableUtils.clearTable(dao.getConnectionSource(), ToyType.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表中的所有数据，保留表结构
     */
    public void deleteAll() {
        try {
            // The table name is written literally, so it must match the table that ToyType maps
            // to.
            dao.executeRawNoArgs("delete from tb_toy_type");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据地址查询记录，按建立时间升序排列，返回第一条记录
     */
    public ToyType findToyType(String address) {
        try {
            QueryBuilder<ToyType, String> builder = dao.queryBuilder();
            // Ascending order on `created` puts the oldest record at index 0.
            List<ToyType> list = builder.orderBy("created", true).where().eq("address", address).query();
            //按建立时间升序排列，保留第一条数据,并清除其余数据
            if (list != null && list.size() > 0) {
                if (list.size() > 1) {
                    // For example, three rows for one address delete indexes 1 and 2 and return
                    // row 0.
                    for (int i = 1; i < list.size(); i++) {
                        DaoUtils.getToyTypeDao().delT(list.get(i));
                    }
                }
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when nothing matches or the query throws.
        return null;
    }

    public boolean isExistToyType(String address) {
        try {
            // An address that WearUtils.isEmpty reports as empty skips the query and yields false.
            if (!WearUtils.isEmpty(address)) {
                QueryBuilder<ToyType, String> builder = dao.queryBuilder();
                List<ToyType> infoList = builder.orderBy("created", true).where().eq("address", address).query();
                if (infoList != null && infoList.size() > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int totalNumber() {
        try {
            // Loads every row only to count them, so the ordering has no effect on the result.
            List<ToyType> list = dao.queryBuilder().orderBy("created", true).query();
            if (list != null && list.size() > 0) {
                return list.size();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
