/*
 * Builds a status payload from the selected toys, the local server ports, a domain derived from
 * the current address and the enabled sites, then sends it. The payload goes over the websocket
 * when it is connected and is posted over HTTP otherwise. The toy map is also pushed to the local
 * server. WearUtils.lastIpv6 is shared state, so the IPv6 address list is logged only when the
 * address changes between calls. Any exception is caught and reported to Crashlytics.
 */
package com.allania.lvs.connect.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.IpBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetInfoUtils {


    /**
     * Key under which each payload carries the id returned by WearUtils.createMessageId.
     */
    public static String messageIdKey="messageId";
    /**
     * Serializes with the shared gson and sends text without checking the client, so callers must
     * confirm it exists and is connected.
     */
    public static void sendWsMessage(Map sendMap){
        String sendString= WearUtils.gson.toJson(sendMap);
        MyApplication.webSocketClient.sendText(sendString);
    }
    public static void setLocalToy(MyApplication application)
    {
        try {
            Map toys=new HashMap();
            Map data = new HashMap();
        int i=0;


            List<Toy> toyList = application.getBtWork().getToyList();
            for (Toy toy : toyList) {
                // Only selected toys are reported.
                if(!toy.isSelect()){
                    continue;
                }
                Map toyMap = new HashMap();
                String deviceType=toy.getDeviceType();
                String id = "";
                if(!WearUtils.isEmpty(deviceType)){
                    // The id is the third colon-separated segment, lowercased, with one trailing
                    // semicolon removed, so "a:b:XYZ;" gives "xyz"; anything else leaves the id
                    // empty.
                    String[] values = deviceType.split(":");
                    if(values.length==3){
                        id=toy.getDeviceType().split(":")[2].toLowerCase();
                        if(id.endsWith(";")){
                            id = id.substring(0,id.length()-1);
                        }
                    }
                }
                toyMap.put("id", id);
                toyMap.put("name", toy.getType());
                int status=-1;
                // Unselected toys were skipped above, so a simple toy always gets 1 here; other
                // toys get 1 or 0 from isToyConnected.
                if(toy.getSimpleToy()==1) {
                    status=toy.isSelect()?1:-1;
                }
                if(status==-1){
                    status = application.getBtWork().isToyConnected(toy.getAddress())?1:0;
                }
                toyMap.put("status", status);
                // A zero or negative battery level is sent as -1.
                toyMap.put("battery", toy.getBattery() > 0 ? toy.getBattery() : -1);
                toyMap.put("nickName", WearUtils.isEmpty(toy.getReName())?"":toy.getReName());
                toyMap.put("version", toy.getGenerationVersion());
                // version and hVersion both carry the generation version, while fVersion carries
                // getVersion.
                toyMap.put("hVersion", toy.getGenerationVersion());
                toyMap.put("fVersion", toy.getVersion());
                // Toys are keyed by id, so toys with the same id (including several with an empty
                // id) overwrite each other and the last one wins.
                toys.put(id, toyMap);
            }
            data.put("uid", WearUtils.application.uid);

            DomainBean domainBean = WearUtils.getDomainBean();
            String domain = null;
            if (domainBean != null) {
                String ip = domainBean.getIp();
                if (domainBean.isIpv6()) {
                    domain = "v6-" + ip.replace(":", "-") + WearUtils.getDomainSuffix();
                    // Only report the IPv6 address list when it changed since the last report
                    if (!WearUtils.isEmpty(WearUtils.lastIpv6) && WearUtils.lastIpv6.equals(domainBean.getIp())) {

                    }else{


                        // The logged list starts with the domain, followed by each IpBean address.
                        List<IpBean> ipBeanList=domainBean.getIpBeanList();

                        List<String> ipList=new ArrayList<>(); ;
                        ipList.add(domain);
                        if(ipBeanList!=null){
                            for(IpBean ipBean:ipBeanList){
                                ipList.add(ipBean.getIpAddress());
                            }
                        }
                        String value = WearUtils.gson.toJson(ipList);
                        Log.e("ipv666666", "setLocalToy: " + value);
                        LogUtils.logEvent("E0015", AESUtil.encryptChecked(value));
                        // Remembering the address suppresses the E0015 event on later calls until
                        // the IPv6 address changes.
                        WearUtils.lastIpv6 = domainBean.getIp();
                    }
                } else {
                    domain = ip.replace(".", "-") + WearUtils.getDomainSuffix();
                }
            }
            Log.e("ipv666666", "setLocalToy: domain=" + domain);
            data.put("domain",domain);

            data.put("platform", "android");
            data.put("version","101");
            data.put("v","1");
            data.put("appVersion",WearUtils.appVersion);
            // The ws ports mirror the http and https ports unless the branch below overrides both
            // with the separate websocket server's port.
            data.put("httpPort",MyApplication.localServer.lanHttpPort+"");
            data.put("wsPort",MyApplication.localServer.lanHttpPort+"");
            data.put("httpsPort",MyApplication.localServer.lanHttpsPort+"");
            data.put("wssPort",MyApplication.localServer.lanHttpsPort+"");
            data.put("sys",SystemUtil.getReleaseVersion()+"");
            // Keeps the last six characters (a shorter deviceId is sent whole).
            data.put("deviceCode",LogUtils.deviceId.substring(Math.max(0, LogUtils.deviceId.length()-6)));
            if(WebSocketLocalServer.useDxServer){
                data.put("wsPort",WebSocketLocalServer.wsPort+"");
                data.put("wssPort",WebSocketLocalServer.wsPort+"");
            }
            Map urlMap=new HashMap();
            List siteList=new ArrayList();
            List<Website> websites = DaoUtils.getWebsiteDao().findWebsiteAllType2();
            // Enabled sites are deduplicated by id, and a later site with the same id replaces the
            // earlier one.
            Map<String,Website> siteSet=new HashMap<>();
            for(i=0;i<websites.size();i++){
                Website site=websites.get(i);

                if(site.isEnable()) {


                    siteSet.put(site.getId(), site);

                }
            }
            // With no enabled site, the lanSiteArr key is left out entirely instead of being sent
            // empty.
            if(siteSet.size()>0) {
                for (Map.Entry<String, Website> entry : siteSet.entrySet()) {
                    Website site=entry.getValue();
                    // A fresh map for each site keeps the list entries independent.
                    urlMap = new HashMap();
                    urlMap.put("uid", site.getUid());
                    urlMap.put("platform", site.getPlatform());
                    siteList.add(urlMap);
                }
                data.put("lanSiteArr",siteList);
            }
            data.put("toys", toys);
            data.put("appType","connect");
            data.put(messageIdKey,WearUtils.createMessageId());

            if(MyApplication.localServer!=null) {
                // Local clients get the same toy map that goes into the payload.
                MyApplication.localServer.broadcastToyStatus(toys);
            }
            // This string is used only by the HTTP fallback.
            String jsonString = WearUtils.gson.toJson(data);
            if( MyApplication.webSocketClient!=null&&MyApplication.webSocketClient.isConnected()){
                Map sendMap=new HashMap();
                // Over the websocket the data is wrapped in a setToyInfo envelope with the sender
                // uid; over HTTP the bare data is posted.
                sendMap.put("type","setToyInfo");
                sendMap.put("from",application.uid);
                sendMap.put("data",data);
                sendWsMessage(sendMap);
            }else {
                // The response is only logged, and errors are ignored.
                NetworkNewUtils.getInstance(WearUtils.application).post("/app/lan/setInfo", jsonString, new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("WsManager", "setLocalToy result: " + response);
                    }

                    @Override
                    public void onError(NetException exception) {

                    }
                });
            }
        }catch (Exception e){
            // Any failure while building or sending abandons this report.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}
