/*
 * Hands out one shared instance of each entity DAO, creating it on the first call to its getter.
 * Every getter is static synchronized, so all of them share the class lock. Two threads asking at
 * once get the same object. A slow first construction, which fetches the ORMLite Dao from
 * DatabaseHelper, holds up the other getters until it returns.
 */
package com.allania.lvs.connect.dao;

/**
 * One shared instance of each DAO, created on first use.
 */
public class DaoUtils {
    private static WebsiteDao websiteDao;
    private static ToyDao toyDao;
    private static ToyRenameDao toyRenameDao;
    private static ToyTypeDao toyTypeDao;
    private static ToyPinStatusDao toyPinStatusDao;
    private static OrgyLogDao orgyLogDao;

    public static synchronized WebsiteDao getWebsiteDao() {
        // Null only before the first call; the field is never cleared, so later calls return the
        // same object for the life of the process.
        if (websiteDao == null) {
            websiteDao = new WebsiteDao();
        }
        return websiteDao;
    }

    public static synchronized ToyDao getToyDao() {
        if (toyDao == null) {
            toyDao = new ToyDao();
        }
        return toyDao;
    }

    public static synchronized ToyRenameDao getToyRenameDao() {
        if (toyRenameDao == null) {
            toyRenameDao = new ToyRenameDao();
        }
        return toyRenameDao;
    }

    public static synchronized ToyTypeDao getToyTypeDao() {
        if (toyTypeDao == null) {
            toyTypeDao = new ToyTypeDao();
        }
        return toyTypeDao;
    }

    public static synchronized ToyPinStatusDao getToyPinStatusDao() {
        if (toyPinStatusDao == null) {
            toyPinStatusDao = new ToyPinStatusDao();
        }
        return toyPinStatusDao;
    }

    public static synchronized OrgyLogDao getOrgyLogDao() {
        if (orgyLogDao == null) {
            orgyLogDao = new OrgyLogDao();
        }
        return orgyLogDao;
    }
}
