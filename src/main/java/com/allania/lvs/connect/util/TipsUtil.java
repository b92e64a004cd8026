/*
 * Builds, stores and reads tip level settings for a website whose id is platform + ":" + uid. The
 * static currentWebsite acts as a cache: getTipSettingAndCode, checkCurrentWebsite and
 * getTipDataAndCode compare its id with the requested one before doing anything else. Each of them
 * returns a payload together with a numeric code: 200 on success, a fixed code for each failure
 * case, and 1000 when an exception is caught. saveTipSettings keeps only valid levels, writes them
 * to the website as JSON and persists it through DaoUtils, while parseTipLevels turns that JSON
 * back into beans.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.bean.TipdDataAndCodeBean;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.bean.TipsSetAndCodeBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TipsUtil {

    public static Website currentWebsite;
    /**
     * Clears the caller's list and refills it in place with five preset level beans, then returns
     * that same list.
     */
    public static List<TipsLevelSettingBean> defaultTipLevels(List<TipsLevelSettingBean> tipLevels){
        tipLevels.clear();
        tipLevels.add(new TipsLevelSettingBean(1.0, 10.0, 3, 1));
        tipLevels.add(new TipsLevelSettingBean(11.0, 50.0, 6, 1));
        tipLevels.add(new TipsLevelSettingBean(51.0, 100.0, 10, 1));
        tipLevels.add(new TipsLevelSettingBean(101.0, 200.0, 20, 1));
        tipLevels.add(new TipsLevelSettingBean(201.0, 500.0, 40, 1));
        return tipLevels;
    }
    public static class DataSetting {

    }
    public static void setCurrentWebsite(Website website){
        currentWebsite = website;
    }
    public static TipsSetAndCodeBean getTipSettingAndCode(String platForm,String uid){
        try {
            Website website;
            // On a cache miss the website is loaded from the DAO. The baseLevel check below runs
            // only on this path, not for a cached website.
            if (currentWebsite == null || !currentWebsite.getId().equals(platForm + ":" + uid)) {

                website = DaoUtils.getWebsiteDao().findWebsiteById(platForm + ":" + uid);
                // A missing website returns 1007; a loaded website whose baseLevel is not 1
                // returns 1009.
                if(website==null)return new TipsSetAndCodeBean(null,1007);
                if (website.getBaseLevel() != 1) {
                    return new TipsSetAndCodeBean(null,1009);
                }

            }else{
                website = currentWebsite;
            }
            // LinkedHashMap keeps insertion order, so the keys come out in this order when the map
            // is serialized.
            Map<String, Object> tipSettingMap = new LinkedHashMap<>();
            tipSettingMap.put("timestamp",website.getBaseLevelTimestamp());
            // An openTipSetting of 0 means active; any other value marks the settings inactive.
            if (website.getOpenTipSetting() != 0) {
                tipSettingMap.put("active", false);
            } else {
                tipSettingMap.put("active", true);
            }
            tipSettingMap.put("platform", platForm);
            tipSettingMap.put("uid", uid);
            List<TipsLevelSettingBean> tipsLevelSettingBeans = website.getTipsLevelSettingBeans();

            // A null or empty level list returns 1005 and discards the partly built map.
            if(tipsLevelSettingBeans==null||tipsLevelSettingBeans.size()<=0){
                return new TipsSetAndCodeBean(null,1005);
            }
            List<Object> levels = new ArrayList<>();
            for (int i = 0; i < tipsLevelSettingBeans.size(); i++) {
                Map<String, Object> levelMaps = new LinkedHashMap<>();
                TipsLevelSettingBean tipsLevelSettingBean = tipsLevelSettingBeans.get(i);
                levelMaps.put("index", i);
                List<String> toys = new ArrayList<>();
                // The toy list is read again for every level. Each selected toy is added to every
                // level, and putToyLevel can overwrite that level's aLevel or rLevel.
                ArrayList<Toy> objects = WearUtils.application.getToyManager().getToys();
                if (objects != null && objects.size() > 0) {
                    for (int j = 0; j < objects.size(); j++) {
                        Toy toy = objects.get(j);
                        if (toy.isSelect()) {
                            toys.add(toy.getType());
                            putToyLevel(toy, tipsLevelSettingBean.getVibration(), levelMaps);
                        }
                    }
                }
                // For example, a vibration of 4 gives a vLevel of 20, the same times-five scale
                // used for "v" and "r" in putToyLevel.
                levelMaps.put("vLevel", tipsLevelSettingBean.getVibration() * 5);
                levelMaps.put("time", tipsLevelSettingBean.getReactionTime());
                levelMaps.put("max", tipsLevelSettingBean.getEndAmount());
                levelMaps.put("min", tipsLevelSettingBean.getStartAmount());
                levelMaps.put("toys", toys);
                levels.add(levelMaps);
            }
            tipSettingMap.put("levels", levels);
            return new TipsSetAndCodeBean(tipSettingMap, 200);
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return  new TipsSetAndCodeBean(null,1000);
        }
    }
    public static int checkCurrentWebsite(String platForm,String uid){
        try {
            // Returns 1010 unless the cached website's id matches platForm + ":" + uid.
            if(currentWebsite==null||!currentWebsite.getId().equals(platForm+":"+uid)){
                return 1010;
            }
            return 200;
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return 1000;
        }
    }
    // Adds the level for the toy's extra function ("max" -> aLevel, "nora" -> rLevel)
    public static void putToyLevel(Toy toy, int level, Map<String, Object> levelMaps) {
        String toyFunctions = Toy.getToyFunction(toy.getType());
        String[] functionArr;
        // Toys that support V1V2 are handled as if they had only the "v" function, whatever
        // getToyFunction returns.
        if (toy.isSupportV1V2()) {
            functionArr = "v".split(",");
        } else {
            functionArr = toyFunctions.split(",");
        }
        int rateLevel = 0;
        // rateLevel keeps the value from the last matching function. With functions "v,p" and
        // level 4, it is 20 after "v" and 3 after "p", so 3 is kept.
        for (int i = 0; i < functionArr.length; i++) {
            if (WearUtils.isEmpty(functionArr[i]))
                continue;
            if ("v".equals(functionArr[i])||"v1".equals(functionArr[i])||"v2".equals(functionArr[i])||"r".equals(functionArr[i])) {
                rateLevel = level * 5;
            } else if ("p".equals(functionArr[i])) {
                // A "p" function caps the level at 3, so 2 stays 2 and 7 becomes 3.
                rateLevel = level > 3 ? 3 : level;
            }
        }
        // If no listed function matched, the key is still written with rateLevel 0.
        if (toy.getType().equals("max")) {
            levelMaps.put("aLevel", rateLevel);
        } else if (toy.getType().equals("nora")) {
            levelMaps.put("rLevel", rateLevel);
        }
    }

    public static void saveTipSettings(Website website, List<TipsLevelSettingBean> tipsLevelSettings) {
        if (website == null) return;
        List<TipsLevelSettingBean> tipsLevelSettingBeanList = new ArrayList<>();
        for (int j = 0; j < tipsLevelSettings.size(); j++) {
            TipsLevelSettingBean bean = tipsLevelSettings.get(j);
            // A level is dropped if its start amount, end amount or reaction time is zero or less;
            // vibration is not checked.
            if (bean.getStartAmount() <= 0 || bean.getEndAmount() <= 0 || bean.getReactionTime() <= 0) continue;
            tipsLevelSettingBeanList.add(bean);
        }
        // The timestamp is updated even when every level was dropped.
        website.setBaseLevelTimestamp(System.currentTimeMillis());
        if (tipsLevelSettingBeanList.size() <= 0) {
            // With no valid levels left, the stored setting is cleared rather than saved as an
            // empty JSON array.
            website.setTipSetting(null);
            DaoUtils.getWebsiteDao().updateOrAdd(website);
        } else {
            String tipSettingStr = JSON.toJSONString(tipsLevelSettingBeanList);
            Log.d("TipsUtil", "saveTipSetting: "+tipSettingStr);
            website.setTipSetting(tipSettingStr);
            DaoUtils.getWebsiteDao().updateOrAdd(website);
        }
    }

    public static List<TipsLevelSettingBean> parseTipLevels(String tipSettingStr,List<TipsLevelSettingBean> tipsLevels){

        // The list is cleared first, so a parse that yields null or nothing leaves it empty.
        tipsLevels.clear();
        List<TipsLevelSettingBean>list = JSON.parseArray(tipSettingStr, TipsLevelSettingBean.class);
        if(list!=null&&list.size()>0){
            tipsLevels.addAll(list);
        }
        return tipsLevels;
    }
    public static TipdDataAndCodeBean getTipDataAndCode(String platform ,String uid){
        try {
            // Only the cached website is consulted here; the DAO is never queried.
            if (currentWebsite != null && currentWebsite.getId().equals(platform + ":" + uid)) {
                String tipSetting = currentWebsite.getTipSetting();
                // The order of these checks decides the code: 1008 for a non-zero openTipSetting,
                // then 1005 for an empty setting string, then 1000 when no beans are available.
                if(currentWebsite.getOpenTipSetting()!=0){
                    return new TipdDataAndCodeBean(null,1008);
                }
                if(WearUtils.isEmpty(tipSetting)){
                    return new TipdDataAndCodeBean(null,1005);
                }
                if(currentWebsite.getTipsLevelSettingBeans()==null||currentWebsite.getTipsLevelSettingBeans().size()<=0){
                    return new TipdDataAndCodeBean(null,1000);
                }
                return new TipdDataAndCodeBean(currentWebsite.getTipsLevelSettingBeans(), 200);

            }
            // The default is 1007, unless the main activity's QR code fragment exists; in that
            // case the fragment decides the code.
            int code=1007;
            if(MyApplication.mainActivity!=null&&MyApplication.mainActivity.websiteFragment!=null&&MyApplication.mainActivity.websiteFragment.existQRCodeFragment!=null){
                code =  MyApplication.mainActivity.websiteFragment.existQRCodeFragment.checkTipSetting(platform,uid);
            }
           return  new TipdDataAndCodeBean(null,code);
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return  new TipdDataAndCodeBean(null,1000);
        }
    }

}
