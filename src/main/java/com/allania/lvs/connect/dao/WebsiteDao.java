/*
 * Queries the Website table through the inherited ORMLite dao. List queries sort by created
 * ascending, so the oldest row comes first. On SQLException they print the trace and return an
 * empty list, while single lookups return null. The platform lookups form a chain:
 * isExistWebsiteByKeys calls getWebsiteBykeys, which takes the first row of getWebsiteBykeyList.
 */
package com.allania.lvs.connect.dao;

import com.allania.lvs.connect.bean.Website;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored websites (logins). Platforms are stored escaped (DatabaseHelper.sqliteEscape), so a
 * platform argument is escaped the same way before it is compared.
 */
public class WebsiteDao extends BaseDao<Website> {

    public List<Website> findAllWebsite() {
        try {
            return dao.queryBuilder().orderBy("created", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The website with this id (platform:uid or platform:modelToken), or null.
     */
    public Website findAllWebsiteById(String id) {
        try {
            // queryForId matches the primary key exactly and is not escaped, unlike the platform
            // lookups.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Website findWebsiteById(String id) {
        return findAllWebsiteById(id);
    }

    public List<Website> findWebsiteAllType0() {
        return findByScanType(0);
    }

    public List<Website> findWebsiteAllType2() {
        return findByScanType(2);
    }

    public List<Website> findWebsiteAllType13() {
        return findByScanType(13);
    }

    /**
     * Shared by the three type getters; for example findWebsiteAllType2 filters on scanType = 2
     * and orders by created ascending.
     */
    private List<Website> findByScanType(int scanType) {
        try {
            return dao.queryBuilder().orderBy("created", true).where().eq("scanType", scanType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<Website> findWebsiteByplatform(String platform) {
        return getWebsiteBykeyList(platform);
    }

    /**
     * Every website stored for this platform.
     */
    public List<Website> getWebsiteBykeyList(String platform) {
        // A null platform returns an empty list before sqliteEscape is reached.
        if (platform == null) {
            return new ArrayList<>();
        }
        try {
            return dao.queryBuilder().orderBy("created", true).where()
                    .eq("platform", DatabaseHelper.sqliteEscape(platform)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The first website stored for this platform, or null.
     */
    public Website getWebsiteBykeys(String platform) {
        List<Website> list = getWebsiteBykeyList(platform);
        if (list != null && list.size() > 0) {
            // Index 0 is the oldest matching row, because the list is ordered by created
            // ascending.
            return list.get(0);
        }
        return null;
    }

    public boolean isExistWebsiteByKeys(String platform) {
        return getWebsiteBykeys(platform) != null;
    }

    /**
     * Removes every stored website.
     */
    public void delWebsiteAll() {
        try {
            // A DeleteBuilder with no where clause deletes every row of the table.
            DeleteBuilder<Website, String> builder = dao.deleteBuilder();
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
