/*
 * Handles scanned QR text for a camera-site login; both entry points first decrypt the text with
 * AESUtil.decryptAuto. getScanCheckCode only checks whether a Website with id platform:modelToken
 * already exists. handleScanLogin posts the model token and the app uid to /app/camApi/scanSignup,
 * decrypts the returned user data with the bean key, and generates a token. It then replaces the
 * stored websites for that platform with one new selected entry and reports a code and message
 * through CamApiLoginListen. Codes: 200 success, 404 parse or early exception, 601 decryption
 * failure, 603 server or data error, 604 token failure.
 */
package com.allania.lvs.connect.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.ChangeWebsiteEvent;
import com.allania.lvs.connect.bean.RTokenEndReflashEvent;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.SignInDataBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dao.DatabaseHelper;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CamApiUtil {

	// 校验扫码数据：601 解密失败，404 解析失败，200 网站已存在，602 网站不存在
    public static int getScanCheckCode(String text) {
        text = AESUtil.decryptAuto(text);
        if (WearUtils.isEmpty(text)) {
            return 601;
        }
        Website website;
        try {
            // Gson parses into a raw HashMap. A non-string value fails the implicit String cast
            // and ends as 404, and a missing key turns into the text "null" inside the lookup id,
            // for example "null:abc".
            HashMap<String,String> map =    WearUtils.gson.fromJson(text,HashMap.class);
            String id = map.get("modelToken");
            String Platform = map.get("platform");
            // Website ids have the form platform:modelToken, the same form handleScanLogin writes.
            website = DaoUtils.getWebsiteDao().findAllWebsiteById(Platform+":"+id);
        } catch (Exception e) {
            e.printStackTrace();
            return 404;
        }
        if (website != null) {
            return 200;
        } else {
            return 602;
        }
    }

    public static void handleScanLogin(String text, CamApiLoginListen loginListen) {
        try {
            text = AESUtil.decryptAuto(text);
            if (WearUtils.isEmpty(text)) {
                loginListen.onLoginResult(601, "数据解析错误！！！");
                return;
            }
            JsonParser parser = new JsonParser();
            // The decrypted JSON must contain an integer "type" and a "data" element.
            // ScanGQMessage builds the type-4 payload from data, and that payload's modelToken is
            // sent as qrData.
            JsonObject jsonObject = (JsonObject) parser.parse(text);
            int type = jsonObject.get("type").getAsInt();
            final ScanGQMessage message =   new ScanGQMessage(type);
            message.setData(jsonObject.get("data"));
            final ScanGQMessage.Type4Bean toye4Bean = message.getType4Bean();

            Map<String, Object> params = new HashMap<>();
            params.put("qrData", toye4Bean.getModelToken());
            params.put("uid", WearUtils.application.uid);
            // The callback runs after this method returns, so failures inside it are reported only
            // through loginListen and are not caught by the outer try.
            NetworkNewUtils.getInstance(WearUtils.application).request("/app/camApi/scanSignup", params, new ResponseSimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    if(!WearUtils.isEmpty(response)) {
                        SignInDataBean dataBean = new Gson().fromJson(response, SignInDataBean.class);
                        if (dataBean != null && dataBean.isResult() && dataBean.getData() != null) {
                            // The response data is decrypted with the key and IV from the
                            // WearUtils.getXYBean bean, not with the scan key.
                            String userData = AESUtil.decryptWithBean(dataBean.getData().toString());
                            final Map<String, Object> userMap = WearUtils.gson.fromJson(userData,HashMap.class);
                            if (userMap != null) {
                                // A token is generated for the model with type "4" before anything
                                // is stored; the stored websites change only when this succeeds.
                                TokenUtils.genToken(toye4Bean.getModelId(), "4", toye4Bean.getPlatform(),null, new TokenUtils.TokenInitListen() {
                                    @Override
                                    public void onResult(boolean isSuc, String msg) {
                                        if (isSuc) {
                                            String email = (String) userMap.get("email");
                                            if (DaoUtils.getWebsiteDao().isExistWebsiteByKeys(toye4Bean.getPlatform())) {
                                                List<Website> websiteBykeyList = DaoUtils.getWebsiteDao().getWebsiteBykeyList(toye4Bean.getPlatform());
                                                if (websiteBykeyList != null) {
                                                    for (int i = 0; i < websiteBykeyList.size(); i++) {
                                                        Website website = websiteBykeyList.get(i);
                                                        // Every website stored under this platform is
                                                        // deleted. Before deletion, any site that is not the
                                                        // same type-4 login for this email is logged out.
                                                        // Type 2 sites also post a ChangeWebsiteEvent and
                                                        // clear the current tip site when openTipSetting is
                                                        // 0, and type 13 sites are removed from DxLiveUtil.
                                                        if (!(website.getScanType() == 4 && website.getPlatform().equals(toye4Bean.getPlatform()) && website.getUserName().equals(email))) {
                                                            if (website.getScanType() == 2 && website.getOpenTipSetting() ==0) {
                                                                TipsUtil.setCurrentWebsite(null);
                                                            }
                                                            if (website.getScanType() ==2){
                                                                EventBus.getDefault().post(new ChangeWebsiteEvent(website.getId()));
                                                            }
                                                            if (website.getScanType() == 13) {
                                                                DxLiveUtil.getInstance().removeWebsite(website.getId());
                                                            }

                                                            LoginUtil.sendWebsiteLogout(website);
                                                        }
                                                        DaoUtils.getWebsiteDao().delT(websiteBykeyList.get(i));
                                                    }
                                                }
                                            }
                                            // The id uses the raw platform, while the platform
                                            // column stores DatabaseHelper.sqliteEscape of it. The
                                            // email fills both userName and uid.
                                            Website website = new Website();
                                            website.setId(toye4Bean.getPlatform() + ":" + toye4Bean.getModelToken());
                                            website.setPlatform(DatabaseHelper.sqliteEscape(toye4Bean.getPlatform()));
                                            website.setUserName(email);
                                            website.setUid(email);
                                            website.setToken(toye4Bean.getModelToken());
                                            website.setModelId(toye4Bean.getModelId());
                                            website.setScanType(message.getType());
                                            website.setSelected(1);
                                            DaoUtils.getWebsiteDao().add(website);
                                            // The email is saved under InitUtils.scanNameKey, and
                                            // RTokenEndReflashEvent is posted before the 200
                                            // result is reported.
                                            SPUtils.put(WearUtils.application, InitUtils.scanNameKey, email);
                                            EventBus.getDefault().post(new RTokenEndReflashEvent());
                                            loginListen.onLoginResult(200, msg);
                                        } else {
                                            loginListen.onLoginResult(604, msg);
                                        }
                                    }
                                });
                            } else {
                                loginListen.onLoginResult(603, WearUtils.application.getString(R.string.app_scan_error) +"[" + NetException.SERVICE_DATA_ERROR + "]");
                            }
                        } else {
                            // With no bean, the message is the app_scan_error text and the code is
                            // NetException.SERVICE_DATA_ERROR. Otherwise the server's own message
                            // and code are used, formatted as message[code].
                            String code = NetException.SERVICE_DATA_ERROR;
                            String msg = WearUtils.application.getString(R.string.app_scan_error);
                            if(dataBean!=null){
                                code = dataBean.getCode()+"";
                                msg = dataBean.getMessage();
                            }
                            loginListen.onLoginResult(603, msg +"[" + code+ "]");
                        }
                    }else{
                        loginListen.onLoginResult(603, WearUtils.application.getString(R.string.app_scan_error) +"[" + NetException.SERVICE_DATA_ERROR + "]");
                    }
                }

                @Override
                public void onError(NetException e) {
                    String msg = e.message;
                    loginListen.onLoginResult(603, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Failures before the request is sent, such as a missing type or data field, report
            // 404 with the exception's message.
            loginListen.onLoginResult(404, e.getMessage());
        }
    }

    public interface CamApiLoginListen {
        void onLoginResult(int code, String msg);
    }
}
