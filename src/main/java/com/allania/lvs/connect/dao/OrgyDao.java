/*
 * Looks up a stored Orgy by its id column. It returns the first match, or null when nothing
 * matches or the query fails; a failure is ignored silently.
 */
package com.allania.lvs.connect.dao;

import com.allania.lvs.connect.bean.Orgy;

import java.sql.SQLException;
import java.util.List;

public class OrgyDao extends BaseDao<Orgy> {

    /**
     * 查询对应的orgy信息
     */
    public Orgy getOrgy(String id){
        try {
            List<Orgy> orgys =  dao.queryBuilder().where().eq("id",id).query();
            if(orgys != null && orgys.size() > 0) {
                return orgys.get(0);
            }
        } catch (SQLException e) {

        }
        return null;
    }

}
