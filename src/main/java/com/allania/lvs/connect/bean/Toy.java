/*
 * Models one Bluetooth toy both as a stored row in the ORMLite table tb_toy and as a holder of
 * live runtime state such as connection status, battery, signal, retry counters and short rolling
 * histories, most of which are never persisted. A static list of config beans, loaded through
 * setToyConfig, drives the static name and icon maps and decides what each toy supports. Each
 * instance resolves its own bean from that list on demand by matching its type against a bean's
 * type or symbols. Feature checks then test the toy's firmware version against the bean's
 * inclusive min/max ranges. Strings of the form type:version:mac are split on ':' to read the
 * version, type key and device id, and setStatus(1) resets the per-connection counters and
 * histories.
 */
package com.allania.lvs.connect.bean;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtLinked;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LogsByToy;
import com.allania.lvs.connect.util.SystemUtil;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@DatabaseTable(tableName = "tb_toy")
public class Toy extends BaseEntity {
    private String reName;
    @DatabaseField
    private String address;
    @DatabaseField
    private String name;
    /**
     * The field is boxed, so it can be null. isSelect() treats null, 0 and negative values as not
     * selected.
     */
    private Integer isSelect;//0:NO,1:YES
    @DatabaseField
    private String type;
    @DatabaseField
    private String deviceType;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private String email;
    /**
     * This value can be null. getToyVersion falls back to -1 in that case, typeInt and
     * isThridPartToy test for null, and callers that unbox getVersion() directly need it to be
     * set.
     */
    @DatabaseField
    private Integer version;
    /**
     * When this is false, getNewLogToyTypeAndRssi passes -1 instead of the stored version to
     * logToyEvent.
     */
    @DatabaseField
    private boolean isRealDeviceType;
    private DfuBean updateDfu;
    /**
     * This is a cache filled by getRealType. Once it holds a non-empty value it is returned as is
     * and never computed again.
     */
    private String realType;
    /**
     * This static map is shared by every instance and is seeded with only the "unknown" entry.
     * setToyConfig adds or overwrites type-to-show-name pairs and never removes any, and isOurType
     * tests its keys.
     */
    public static final Map<String, String> NAME_MAP = new HashMap<String, String>() {{
        put("unknown", "Unknown");
    }};
    /**
     * This flag stays false until getType has normalized the type field once or setType has stored
     * a value. Rows loaded from the database therefore have their raw type rewritten on the first
     * getType call.
     */
    private boolean isGenerateType = false;

    @DatabaseField
    private Integer simpleToy = 0;//0:正常设备，1:伊甸园设备（新协议设备）

    private String deviceName;
    private int status = -1;//-1:未连接，0:连接中,1:连接成功;2:reconnect,3:reCONNECTING
    private int led = -1;//-1:未知，0：Off;1：On
    /**
     * A value of -1 means no reading yet. updateToyBattery hides the icon for -1, and the log
     * payload reports -1 for any value that is not positive.
     */
    private int battery = -1;
    /**
     * The starting value of 50 makes getRssiImg return the strongest icon, because 50 >= -60, and
     * makes getToyRssiLevel return 3, because 50 falls in 20..89.
     */
    private int rssi = 50;
    /**
     * setToyConfig clears and refills this list. generateType and setToyConfigDataBean scan it in
     * order, so when two beans share a type or symbol, the earlier one wins.
     */
    public static List<ToyConfigInfoBean> toyConfigBean = new ArrayList<ToyConfigInfoBean>();//设备配置
    /**
     * This bean is resolved lazily by setToyConfigDataBean. Several checks, such as isSupportR,
     * getMotors and getMultiplayOrder, read it without resolving it first, so they return false or
     * null until some other call has filled it.
     */
    private ToyConfigInfoBean toyConfigDataBean;//设备Bean
    /**
     * setToyConfig only ever raises this value. For example, a current value of 3 with an incoming
     * value of 2 stays 3.
     */
    public static int ConfigVersion = 1;

    private int isDfuEnd = 0;//是否升级固件完成
    /**
     * getNewLogToyTypeAndRssi reads this flag together with powerOffTime and then resets it to 0.
     */
    private int isPowerOff = 0;
    /**
     * setToyConfig adds an entry for each config type that is missing here, and it never replaces
     * an entry that already exists.
     */
    public static final Map<String, Integer> ICON_MAP = new HashMap<String, Integer>() {{
        put("unknown", R.drawable.icon);
    }};
    /**
     * Each value holds three icon ids. As with ICON_MAP, setToyConfig fills only the types that
     * are missing.
     */
    public static final Map<String, Integer[]> ICON_MAP_LINKED = new HashMap<String, Integer[]>() {{
        put("unknown", new Integer[]{R.drawable.icon, R.drawable.icon, R.drawable.icon});
    }};
    /**
     * Each value is an array of four-id icon groups. A single group, like this seed entry, makes
     * getToyFunction report "v" only. setToyConfig builds nine slots indexed by function: 0 v, 2
     * v1/v2, 3 r, 4 p, 5 s, 6 t, 7 f and 8 d. An empty int[] marks a function as absent, and slot
     * 1 is never filled.
     */
    public static final Map<String, int[][]> ICON_MAP_CONTROL = new HashMap<String, int[][]>() {{
        put("unknown", new int[][]{{R.drawable.icon, R.drawable.icon,
                R.drawable.icon, R.drawable.icon}});
    }};

    private long getDfuErrorTime;
    private long getCheckBindToyErrorTime;

    /**
     * Each value holds a command template whose '#' stands for the level, then a numeric string,
     * and then a string resource id turned into text through "" + concatenation, so it must be
     * parsed back to an int before it can be used as a resource. Key "s" maps to the same Vibrate
     * template as "v".
     */
    public static final Map<String, String[]> TOY_OPERATION = new HashMap<String, String[]>() {{
        put("v", new String[]{"Vibrate:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("v1", new String[]{"vibrate1:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("v2", new String[]{"vibrate2:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("v3", new String[]{"vibrate3:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("r", new String[]{"Rotate:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("rl", new String[]{"Rotate:True:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("rr", new String[]{"Rotate:False:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("p", new String[]{"Air:Level:#;", "3", "" + R.string.allania_operation_control_vibrator});
        put("s", new String[]{"Vibrate:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("t", new String[]{"Thrusting:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("f", new String[]{"Fingering:#;", "20", "" + R.string.allania_operation_control_vibrator});
        put("d", new String[]{"Depth:#;", "20", "" + R.string.allania_toy_depth});
    }};


    /**
     * This is evaluated once, when the class loads, and is true on API levels above P, which means
     * 29 and later.
     */
    private static boolean isAndroidQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    private boolean isLanApiUpdateRequest = false;
    private int lanApiUpdateCount = 0;


    /**
     * Signal readings are kept as strings, up to the latest 20, by pushRssi. The whole list goes
     * into the log JSON. cleanRssi does not clear it.
     */
    private List<String> rssiList = new ArrayList<>();
    /**
     * This list holds up to the latest 20 battery values, including -1, appended by setBattery
     * through pushBattay. setStatus(1) clears it.
     */
    private List<Integer> battayList = new ArrayList<>();
    /**
     * Each entry is a single-key map from a command to the time it was pushed. The list holds at
     * most 10 entries and setStatus(1) clears it.
     */
    private List<Map<String, Long>> commandList = new ArrayList<>();
    /**
     * This counter is capped by canAddConnectingLog and reset to 0 by cleanRssi when the toy
     * connects.
     */
    public int requestConnectingIndex = 0;
    public int bindType = 1;//1、DEVICE_CHANGED，2、BIND_TOY，3、READY_TO_CONNECT，
    private int isCheckBindToy = 0;//请求接口是否成功 -1 0没操作 不是1 请求失败 2：检查成功
    public int disConnectType = 0;//0：null，-1：主动断开，1：异常断开
    public int connectType = 0;
    /**
     * The count starts at 4 and goes back to 4 on setStatus(1). addConnectTryNumb raises it up to
     * a cap, while reduceConnectTryNumb has no floor.
     */
    private int connectTryNumb = 4;//重连次数
    private long connectScanTime = 0;//0:不用走扫描和恢复状态流程，大于0：开始扫描记录的时间
    public boolean f01IsNotice = false;//是否注册了f001通信通道数据
    public boolean f01IsReady = false;
    private long powerOffTime;
    public int lowBattery = 0;//0:默认值，正常电量，1：低电量，提醒一次,2：低电量，第二次提醒
    public int isLongRange = 0;//发送指令是否打开远距离功能：0：none,1:true,2:false

    /**
     * ORMLite needs this no-argument constructor to build rows read from tb_toy.
     */
    public Toy() {

    }

    /**
     * The id is stored through BaseEntity.setId, and every other field keeps its declared default.
     */
    public Toy(String id) {
        this.setId(id);
    }

    public int getConnectTryNumb() {
        return connectTryNumb;
    }

    public void setConnectTryNumb(int connectTryNumb) {
        this.connectTryNumb = connectTryNumb;
    }

    /**
     * Capped at BtLinked.MAX_TRIES (60). setStatus(1) puts it back to 4.
     */
    public void addConnectTryNumb() {
        if (connectTryNumb < BtLinked.MAX_TRIES) {
            connectTryNumb += 1;
        }
    }

    /**
     * There is no lower bound here, so repeated calls can take the count below zero.
     */
    public void reduceConnectTryNumb() {
        connectTryNumb -= 1;
    }

    public long getConnectScanTime() {
        return connectScanTime;
    }

    public void setConnectScanTime(long connectScanTime) {
        this.connectScanTime = connectScanTime;
    }

    public void setDisConnectType(int disConnectType) {
        this.disConnectType = disConnectType;
    }

    public int getDisConnectType() {
        return disConnectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getConnectType() {
        return connectType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Whatever WearUtils.isEmpty treats as empty is stored as null, so the column never keeps
        // that form of the value.
        if (WearUtils.isEmpty(email)) {
            this.email = null;
        } else {
            this.email = email;
        }
    }

    public Integer getIsSelect() {
        return isSelect;
    }

    public boolean isSelect() {
        return isSelect != null && isSelect > 0;
    }

    /**
     * set是否被选中
     */
    public void setIsSelect(Integer isSelect) {
        this.isSelect = isSelect;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 has side effects. It stamps connectedTime with the current time, runs
     * cleanRssi to reset retry state and the battery and command histories, and sets
     * disConnectType back to 0. Any other status is simply stored.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 1) {
            setConnectedTime(DateUtils.getNow().getTime());
            cleanRssi();
            setDisConnectType(0);
        }
    }

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * lowBattery moves forward only for a selected toy. At 0, a reading of 15 moves it to 1, and
     * at 1 a later reading of 4 moves it to 2. A reading that matches neither branch resets it to
     * 0, including 0, -1, values of 20 and above, and a further low reading while it is at 2. An
     * unselected toy at 1 that reads 3 stays at 1.
     */
    public void setBattery(int battery) {
        this.battery = battery;
        if (lowBattery == 1 && battery > 0 && battery < 5) {//电量小于5%，提醒一次
            if (isSelect())
                lowBattery = 2;
        } else if (lowBattery == 0 && battery > 0 && battery < 20) {//电量小于20%，提醒一次
            if (isSelect())
                lowBattery = 1;
        } else {
            lowBattery = 0;
        }
        pushBattay(battery);
    }

    /**
     * 扫描到的当前信号值
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * 设备信号图标id
     */
    public int getRssiImg() {
        // The thresholds apply to negative values. For example, -65 gives level3, -75 gives level2
        // and -85 gives level1.
        if (this.rssi >= -60)
            return R.drawable.icon_signal_level4;
        else if (this.rssi >= -70)
            return R.drawable.icon_signal_level3;
        else if (this.rssi >= -80)
            return R.drawable.icon_signal_level2;
        else if (this.rssi < -80)
            return R.drawable.icon_signal_level1;

        return R.drawable.icon_signal_level4;
    }

    /**
     * 信号等级：0 无效，3 最强，1 最弱
     */
    public int getToyRssiLevel() {
        // This scale covers 20..119. For example, 50 gives 3, 95 gives 2 and 110 gives 1, while 10
        // or 120 gives 0.
        if (rssi >= 20 && rssi < 120) {
            if (rssi < 90)
                return 3;
            if (rssi < 105)
                return 2;
            return 1;
        }
        return 0;
    }

    public List<String> getRssiList() {
        return rssiList;
    }

    public List<Integer> getBattayList() {
        return battayList;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 保存的数据库类型
     */
    public String getDataBaseType() {
        // This returns the field without normalizing it. Before getType first runs, that can still
        // be the raw scanned form, and afterwards it is the rewritten config type, "unknown" or
        // "".
        return type;
    }

    /**
     * The first call replaces the field with generateType's result and caches it. If the config
     * list has not been loaded yet, "unknown" is stored and kept until setType is called, and an
     * empty type becomes "".
     */
    public String getType() {
        if (isGenerateType)
            return type;
        type = Toy.generateType(type);//重新生成type
        isGenerateType = true;
        return type;
    }

    /**
     * A value set here counts as already normalized, so getType returns it verbatim with no
     * lookup.
     */
    public void setType(String type) {
        isGenerateType = true;
        this.type = type;
    }

    public boolean isRealDeviceType() {
        return isRealDeviceType;
    }

    public void setRealDeviceType(boolean isRealDeviceType) {
        this.isRealDeviceType = isRealDeviceType;
    }


    /**
     * isLinked chooses between the motherboard LED list and the plain LED list. The result is true
     * when getToyVersion falls inside any inclusive range, and null entries are skipped. For
     * example, version 5 with a range of 3..7 gives true. The config bean must already be
     * resolved.
     */
    public boolean isSupportLEDColor(boolean isLinked) {
        if (toyConfigDataBean == null)
            return false;
        if (isLinked) {
            if (toyConfigDataBean.getSupportMotherboradLEDColor() == null || toyConfigDataBean.getSupportMotherboradLEDColor().isEmpty())
                return false;
            for (RangeBean rangeBean : toyConfigDataBean.getSupportMotherboradLEDColor()) {
                if (rangeBean == null)
                    continue;
                if (rangeBean.getMinv() <= getToyVersion() && rangeBean.getMaxv() >= getToyVersion())
                    return true;
            }
        } else {
            if (toyConfigDataBean.getSupportLEDColor() == null || toyConfigDataBean.getSupportLEDColor().isEmpty())
                return false;
            for (RangeBean rangeBean : toyConfigDataBean.getSupportLEDColor()) {
                if (rangeBean == null)
                    continue;
                if (rangeBean.getMinv() <= getToyVersion() && rangeBean.getMaxv() >= getToyVersion())
                    return true;
            }
        }
        return false;
    }

    //获取电机配置
    public List<List<String>> getMotors() {
        // This returns null until toyConfigDataBean has been resolved by some other call.
        if (toyConfigDataBean != null)
            return toyConfigDataBean.getMotors();
        return null;
    }


    /**
     * 地址前缀是否可以加入待连接列表
     */
    public static boolean canAddAddressToNeedConnect(String address) {
        // The prefix test is case-sensitive, and both the underscore and hyphen forms of the Z
        // prefix are accepted. A null address throws.
        return address.startsWith("LVS-S") || address.startsWith("LVS_Z") || address.startsWith("LVS-Z")
                || address.startsWith("LVS-L") || address.startsWith("LVS-B");
    }

    /**
     * The part before the first ':' is lowercased and passed to generateType. Because unmatched
     * text yields "unknown" rather than "", the outcome depends on that part being non-empty more
     * than on a config match.
     */
    public static boolean canBind(String address) {
        String type = generateType(address.split(":")[0].toLowerCase());//通过da:获取type
        return !WearUtils.isEmpty(type);
    }

    /**
     * NAME_MAP is seeded with "unknown", so an unmatched non-empty prefix also returns true here.
     * A false result needs an empty prefix or an empty input.
     */
    public static boolean isOurType(String da) {
        if (WearUtils.isEmpty(da))
            return false;
        String type = generateType(da.split(":")[0].toLowerCase());//通过da:获取type
        if (NAME_MAP.containsKey(type))
            return true;
        return false;
    }

    /**
     * 获取扫描到的类型
     *
     * @param type A0123 或者 a0123
     * @return 正常返回配置中的type，"unknown"，""
     */
    public static String generateType(String type) {
        // The input is lowercased and each bean is checked in list order, first by its type and
        // then by each of its symbols. The bean's own type string is returned. For example,
        // "A0123" becomes "a0123", which returns the type of the first bean that lists "a0123" as
        // its type or symbol. Empty input gives "", and no match gives "unknown".
        if (!WearUtils.isEmpty(type)) {
            String t = type.toLowerCase();

            for (int index = 0; index < toyConfigBean.size(); index++) {
                ToyConfigInfoBean bean = toyConfigBean.get(index);
                if (bean.getType().equals(t)) {
                    return bean.getType();
                }
                List<String> symbolList = bean.getSymbol();
                for (String symbol : symbolList) {
                    if (symbol.equals(t)) {
                        return bean.getType();
                    }
                }
            }
            return "unknown";
        } else {
            return "";
        }
    }

    // 第 0 组取选中/未选中图标，其余取第二组
    private static int getFuncIconIndexAndSelect(int[] icons, int index, boolean isSelected) {
        // The icons array must hold four ids. For example, index 0 selected gives icons[1], and
        // index 3 unselected gives icons[2].
        return index == 0 ? isSelected ? icons[1] : icons[0] : isSelected ? icons[3] : icons[2];
    }

    /**
     * The symbol checks share one pattern. They resolve the config bean if needed, return false
     * when no bean matches the type, and then look for an exact, case-sensitive symbol.
     */
    public boolean isQ01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("q"))
                    return true;
            }
        }
        return false;
    }


    public boolean isJ01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("j"))
                    return true;
            }
        }
        return false;
    }

    public boolean isGeminiToy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            // Unlike the other symbol checks, this one lowercases each symbol before comparing it.
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.toLowerCase().equals("n"))
                    return true;
            }
        }
        return false;
    }

    /**
     * This variant compares symbols without lowercasing them and also needs the passed version to
     * be at least 3. For example, version 2 gives false even when the toy has the symbol.
     */
    public boolean isGeminiToy(int toyVersion) {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("n")) {
                    if (toyVersion >= 3)
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * The first SupportMultiply entry whose inclusive range contains getToyVersion supplies the
     * order. The bean is not resolved here, so an unresolved toy gets null.
     */
    public String getMultiplayOrder() {
        ToyConfigInfoBean toyConfigDataBean = this.toyConfigDataBean;
        if (toyConfigDataBean == null || toyConfigDataBean.getSupportMultiply() == null || toyConfigDataBean.getSupportMultiply().isEmpty())
            return null;
        for (ToyConfigInfoBean.SupportMultiply supportMultiply : toyConfigDataBean.getSupportMultiply()) {
            if (supportMultiply.getMinv() <= getToyVersion() && supportMultiply.getMaxv() >= getToyVersion()) {
                return supportMultiply.getOrder();
            }
        }
        return null;
    }

    /**
     * This is true only when getMultiplayOrder returns a non-empty order string.
     */
    public boolean isMultiplyInstruct() {
        return !TextUtils.isEmpty(getMultiplayOrder());
    }

    public boolean isT01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("t"))
                    return true;
            }
        }
        return false;
    }

    public boolean isF01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("f"))
                    return true;
            }
        }
        return false;
    }

    public boolean isF01IsNotice() {
        return f01IsNotice;
    }

    public void setF01IsNotice(boolean f01IsNotice) {
        this.f01IsNotice = f01IsNotice;
    }


    public boolean isF01IsReady() {
        return f01IsReady;
    }

    public void setF01IsReady(boolean f01IsReady) {
        this.f01IsReady = f01IsReady;
    }

    /**
     * 是否归属于我司工厂
     */
    public static boolean isOurToy(String toyName) {
        // A name that is empty counts as ours, and so does "null", "unknown" or any name starting
        // with the lowercase prefix, all compared case-insensitively.
        if (WearUtils.isEmpty(toyName))
            return true;
        String toyName_temp = toyName.toLowerCase();
        if (toyName_temp.equals("null") || (toyName_temp.equals("unknown")) || toyName_temp.startsWith("lvs")) {
            return true;
        }
        return false;
    }


    /**
     * The steps run in this order: replace the shared list, raise ConfigVersion, rebuild the
     * per-type map entries, and then rename live toys. The maps are never cleared, so types
     * missing from the new data keep their old entries. Cached toyConfigDataBean references in
     * existing instances keep pointing at the previous beans. The data argument must be non-null.
     */
    public static void setToyConfig(int configVersion, List<ToyConfigInfoBean> data) {
        toyConfigBean.clear();
        toyConfigBean.addAll(data);
        if (ConfigVersion < configVersion)
            ConfigVersion = configVersion;
        for (int index = 0; index < toyConfigBean.size(); index++) {
            ToyConfigInfoBean bean = toyConfigBean.get(index);
            NAME_MAP.put(bean.getType(), bean.getShowName());
            Integer img = ICON_MAP.get(bean.getType());
            if (img == null)
                ICON_MAP.put(bean.getType(), R.drawable.icon);
            Integer[] linked = ICON_MAP_LINKED.get(bean.getType());
            if (linked == null)
                ICON_MAP_LINKED.put(bean.getType(), new Integer[]{R.drawable.icon, R.drawable.icon, R.drawable.icon});
            if (bean.getFunc() != null) {
                ToyConfigInfoBean.FuncBean func = bean.getFunc();
                // All nine slots start empty. Slot 2 needs both V1 and V2, V3 is not consulted,
                // and slot 1 stays empty.
                int[][] imgs = new int[][]{new int[0], new int[0],
                        new int[0], new int[0], new int[0],
                        new int[0], new int[0], new int[0], new int[0]};
                if (func.isV()) {
                    imgs[0] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isV1() && func.isV2()) {
                    imgs[2] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isR()) {
                    imgs[3] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isP()) {
                    imgs[4] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isS()) {
                    imgs[5] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isT()) {
                    imgs[6] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isF()) {
                    imgs[7] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                if (func.isD()) {
                    imgs[8] = new int[]{R.drawable.icon, R.drawable.icon,
                            R.drawable.icon, R.drawable.icon};
                }
                // This replaces any earlier control entry for the type, unlike ICON_MAP and
                // ICON_MAP_LINKED.
                ICON_MAP_CONTROL.put(bean.getType(), imgs);
            } else {
                // A bean without func gets a single group, which getToyFunction reads as vibrate
                // only.
                ICON_MAP_CONTROL.put(bean.getType(), new int[][]{{R.drawable.icon, R.drawable.icon,
                        R.drawable.icon, R.drawable.icon}});
            }
        }

        // Every toy held by BtWork takes the show name mapped from its normalized type. Because
        // the names are compared with equals, each toy's current name must be non-null at this
        // point.
        List<Toy> list = WearUtils.app.getBtWork().getToys();
        for (Toy toy : list) {
            if (!toy.getName().equals(NAME_MAP.get(toy.getType()))) {
                toy.setName(NAME_MAP.get(toy.getType()));
            }
        }
    }


    /**
     * The default answer is true. It is false only when a NotSupport entry with at "connect" and
     * pf "android" covers the system version after WearUtils.toInt. For example, minv 10 and maxv
     * 11 with a system version of 10 give false.
     */
    public boolean toyIsSupport() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return true;
            if (toyConfigDataBean.getNotSupport() == null)
                return true;
            for (int i = 0; i < toyConfigDataBean.getNotSupport().size(); i++) {//android 10,10.*
                ToyConfigInfoBean.NotSupport notSupport = toyConfigDataBean.getNotSupport().get(i);
                if (notSupport.getAt().equals("connect") && notSupport.getPf().equals("android")) {
                    int minV = WearUtils.toInt(notSupport.getMinv());
                    int maxV = WearUtils.toInt(notSupport.getMaxv());
                    int myVersion = WearUtils.toInt(LogUtils.getSystemVersion());
                    if (myVersion >= minV && myVersion <= maxV)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * A generation above 1 is appended. For example, a name "X" with typeInt 2 gives "X 2", and
     * typeInt 1 leaves "X" alone.
     */
    public String getSimpleName() {
        int tvBean = typeInt();
        return name + (tvBean > 1 ? " " + tvBean : "");
    }

    public boolean isEA01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.toLowerCase().equals("ea"))
                    return true;
            }
        }
        return false;
    }


    public boolean isEI01Toy() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.toLowerCase().equals("ei"))
                    return true;
            }
        }
        return false;
    }

    /**
     * This needs the exact symbol "ea" with no lowercasing and a passed version of at least 3.
     */
    public boolean isEA01Toy(int toyVersion) {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("ea")) {
                    if (toyVersion >= 3)
                        return true;
                }
            }
        }
        return false;
    }

    public boolean isEI01Toy(int toyVersion) {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return false;
            for (String s : toyConfigDataBean.getSymbol()) {
                if (s.equals("ei")) {
                    if (toyVersion >= 3)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * This returns null when no config bean matches the current type.
     */
    public List<String> getSymbol() {
        if (toyConfigBean != null) {
            if (toyConfigDataBean == null)
                setToyConfigDataBean();
            if (toyConfigDataBean == null)
                return null;
            return toyConfigDataBean.getSymbol();
        }
        return null;
    }

    /**
     * The raw type field is compared exactly, with no lowercasing, so a match needs type to
     * already be in config form, as getType leaves it. When nothing matches, the previously cached
     * bean is left in place.
     */
    public void setToyConfigDataBean() {
        if (!WearUtils.isEmpty(type)) {
            for (int index = 0; index < toyConfigBean.size(); index++) {
                ToyConfigInfoBean bean = toyConfigBean.get(index);
                if (bean.getType().equals(type)) {
                    this.toyConfigDataBean = bean;
                    return;
                }
                List<String> symbolList = bean.getSymbol();
                for (String symbol : symbolList) {
                    if (symbol.equals(type)) {
                        this.toyConfigDataBean = bean;
                        return;
                    }
                }
            }
        }
    }

    /**
     * The config's full name is used when one is resolved and non-empty, and name is the fallback.
     */
    public String getFullName() {
        String fullName = name;
        if (toyConfigDataBean == null)
            setToyConfigDataBean();
        if (toyConfigDataBean != null && !WearUtils.isEmpty(toyConfigDataBean.getFullName()))
            fullName = toyConfigDataBean.getFullName();
        return fullName;
    }

    /**
     * 是否支持R电机
     *
     * @return
     */
    public boolean isSupportR() {
        // This reads the cached bean without resolving it, so it returns false until another call
        // has resolved the config.
        if (toyConfigDataBean == null)
            return false;
        ToyConfigInfoBean.FuncBean funcBean = toyConfigDataBean.getFunc();
        if (funcBean == null)
            return false;
        if (funcBean.isR())
            return true;
        else
            return false;
    }

    public boolean isXMachineOldFirmware() {
        // getVersion() is unboxed here, so the version must be non-null for a toy that carries the
        // "f" symbol.
        if (isF01Toy() && getVersion() < 33) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持气囊压缩
     *
     * @return
     */
    public boolean isSupportAir() {
        if (toyConfigDataBean == null)
            return false;
        ToyConfigInfoBean.FuncBean funcBean = toyConfigDataBean.getFunc();
        if (funcBean == null)
            return false;
        if (funcBean.isP())
            return true;
        else
            return false;
    }

    /**
     * All three of V1, V2 and V3 must be set, whereas isSupportV1V2 below needs only the first
     * two.
     */
    public boolean isSupportV1V2V3() {
        if (toyConfigDataBean == null)
            return false;
        ToyConfigInfoBean.FuncBean funcBean = toyConfigDataBean.getFunc();
        if (funcBean == null)
            return false;
        if (funcBean.isV1() && funcBean.isV2() && funcBean.isV3())
            return true;
        else
            return false;
    }

    /**
     * 是否支持V1V2
     *
     * @return
     */
    public boolean isSupportV1V2() {
        if (toyConfigDataBean == null)
            return false;
        ToyConfigInfoBean.FuncBean funcBean = toyConfigDataBean.getFunc();
        if (funcBean == null)
            return false;
        if (funcBean.isV1() && funcBean.isV2())
            return true;
        else
            return false;
    }


    /**
     * This uses the stored version, not getToyVersion, against inclusive SupportLanPattern ranges,
     * so the version must be non-null once a list is present. A null list or no containing range
     * gives false.
     */
    public boolean toyIsSupportLanApi() {
        if (toyConfigDataBean == null)
            return false;
        List<ToyConfigInfoBean.SupportLanPattern> lanPatternList = toyConfigDataBean.getSupportLanPattern();
        if (lanPatternList == null) {
            return false;
        }
        for (int i = 0; i < toyConfigDataBean.getSupportLanPattern().size(); i++) {
            ToyConfigInfoBean.SupportLanPattern supportLanPattern = toyConfigDataBean.getSupportLanPattern().get(i);
            if (getVersion() >= supportLanPattern.getMinv() &&
                    getVersion() <= supportLanPattern.getMaxv()) {
                return true;
            }

        }
        return false;
    }

    /**
     * The comparison is exact and case-sensitive against the normalized type. isSupportLdr
     * lowercases the type first.
     */
    public boolean isCanControl() {
        return "nora".equals(getType()) || "max".equals(getType());
    }

    public boolean isSupportLdr() {
        String type = getType().toLowerCase();
        return type.equals("nora") || type.equals("max") || type.equals("mission")
                || type.equals("calor");
    }

    /**
     * 非nora/max，或者版本号小于100时视为第三方设备
     */
    public boolean isThridPartToy() {
        // The result is false when the type is non-empty, the version is set, and either the type
        // is outside the two listed types or the version is at least 100. For example, a listed
        // type at version 50 gives true and at version 120 gives false, while an empty type or a
        // null version gives true.
        if (!WearUtils.isEmpty(getType()) && getVersion() != null) {
            if (!getType().toLowerCase().equals("nora") && !getType().toLowerCase().equals("max"))
                return false;
            if (getVersion() >= 100)
                return false;
        }
        return true;
    }

    /**
     * 是否支持命令，包括需要处理的特殊命令
     */
    public boolean isSupportCommand(String command) {
        // The Vibrate1 and Vibrate2 checks must stay ahead of Vibrate, because contains("Vibrate")
        // also matches them. Matching is case-sensitive. With no resolved config or no func, or an
        // unrecognized command, the command is allowed.
        if (toyConfigDataBean == null || toyConfigDataBean.getFunc() == null)
            return true;
        if (command.contains("Vibrate1"))//单独处理
        {
            return toyConfigDataBean.getFunc().isV1();
        } else if (command.contains("Vibrate2"))//单独处理
        {
            return toyConfigDataBean.getFunc().isV2();
        } else if (command.contains("Vibrate"))//单独处理
        {
            ToyConfigInfoBean.FuncBean funcBean = toyConfigDataBean.getFunc();
            return funcBean.isV();
        } else if (command.contains("Rotate"))//单独处理
        {
            return toyConfigDataBean.getFunc().isR();
        } else if (command.contains("Air"))//单独处理
        {
            return toyConfigDataBean.getFunc().isP();
        } else if (command.contains("Suction"))//单独处理
        {
            return toyConfigDataBean.getFunc().isS();
        } else if (command.contains("Thrusting"))//单独处理
        {
            return toyConfigDataBean.getFunc().isT();
        } else if (command.contains("Fingering"))//单独处理
        {
            return toyConfigDataBean.getFunc().isF();
        } else if (command.contains("Depth"))//单独处理
        {
            return toyConfigDataBean.getFunc().isD();
        }
        return true;
    }

    /**
     * 是否支持命令
     *
     * @param command 所有指令
     * @return 指令是否有效
     */
    public boolean supportCommand(String command) {
        int index = -1;
        String types = getToyFunction(getType());
        if (command.startsWith("Vibrate:") || command.startsWith("vibrate:")) {
            index = 1;
        } else if (command.startsWith("Vibrate1:") || command.startsWith("vibrate1:")) {
            index = 2;
        } else if (command.startsWith("Vibrate2:") || command.startsWith("vibrate2:")) {
            index = 2;
        } else if (command.startsWith("Rotate:") || command.startsWith("rotate:")) {
            index = 3;
        } else if (command.startsWith("Air:Level:") || command.startsWith("air:level:")) {
            index = 4;
        } else if (command.startsWith("Suction:") || command.startsWith("suction:")) {
            index = 5;
        } else if (command.startsWith("Thrusting") || command.startsWith("thrusting:")) {
            index = 6;
        } else if (command.startsWith("Fingering") || command.startsWith("fingering:") || command.startsWith("vibrate3:")) {
            index = 7;
        } else if (command.startsWith("Depth:") || command.startsWith("depth:")) {
            index = 8;
        }
        switch (index) {
            case 1:
                return true;
            case 2:
                return types.contains("v1,v2");
            case 3:
                return types.contains("r");
            case 4:
                return types.contains("p");
            case 5:
                return types.contains("s");
            case 6:
                return types.contains("t");
            case 7:
                return types.contains("f");
            case 8:
                return types.contains("d");
            default:
                return true;
        }
    }


    /**
     * deviceType 形如 type:version:mac，有效时取其中的版本号，否则取 version
     */
    public int getToyVersion() {
        // Only a three-part deviceType overrides the stored version. For example, "abc:3:xyz"
        // gives 3. A non-numeric middle part throws NumberFormatException, which is swallowed,
        // leaving the stored version or -1.
        int toyVersion = version != null ? version : -1;
        try {
            if (!WearUtils.isEmpty(deviceType)) {
                String[] split = deviceType.split(":");
                if (split != null && split.length == 3) {
                    toyVersion = Integer.parseInt(split[1]);
                }
            }
        } catch (Exception e) {
        }
        return toyVersion;
    }

    /**
     * deviceType 形如 type:version:mac，取其中的类型
     */
    public String getToyTypeKey() {
        // This returns "" unless deviceType has exactly three ':'-separated parts.
        String type = "";
        if (!WearUtils.isEmpty(deviceType)) {
            String[] split = deviceType.split(":");
            if (split != null && split.length == 3) {
                type = split[0].toLowerCase();
            }
        }
        return type;
    }

    /**
     * da:3-->types="d,f,p"
     *
     * @param type 设备类型
     * @return 设备类型支持有顺序
     */
    public static String getToyFunction(String type) {
        // A missing entry or a single-group entry gives "v", and an array with 2 to 7 groups gives
        // "". Slot 0 assigns "v", slot 2 overwrites it with "v1,v2,v3", and the later slots
        // append. For example, slots 0, 3 and 8 give "v,r,d", and slots 4 and 7 alone give ",p,f",
        // which has its leading comma stripped to become "p,f".
        int[][] img = ICON_MAP_CONTROL.get(type);
        String types = "";
        if (img == null || img.length == 1)
            return "v";
        if (img.length >= 8) {
            for (int i = 0; i < img.length; i++) {

                if (img[i].length > 0) {
                    if (i == 0) {
                        types = "v";
                    } else if (i == 2) {
                        types = "v1,v2,v3";
                    } else if (i == 3) {
                        types += ",r";
                    } else if (i == 4) {
                        types += ",p";
                    } else if (i == 5) {
                        types += ",s";
                    } else if (i == 6) {
                        types += ",t";
                    } else if (i == 7) {
                        types += ",f";
                    } else if (i == 8) {
                        types += ",d";
                    }
                }
            }
        }
        return types.startsWith(",") ? types.substring(1) : types;
    }

    /**
     * da:3=lvs-a0002-->3
     *
     * @return 设备的ID
     */
    public String getDeviceId() {
        // The third part is lowercased with ';' removed. For example, "abc:3:XYZ;" gives "xyz".
        String type = "";
        if (!WearUtils.isEmpty(deviceType)) {
            String[] split = deviceType.split(":");
            if (split != null && split.length == 3) {
                type = split[2].toLowerCase().replace(";", "");
            }
        }
        return type;
    }

    /**
     * This computes the same value as getDeviceId, and nothing is stored.
     */
    public String getAndUpdateDeviceId() {
        String type = "";
        if (!WearUtils.isEmpty(deviceType)) {
            String[] split = deviceType.split(":");
            if (split != null && split.length == 3) {
                type = split[2].toLowerCase().replace(";", "");
            }
        }
        return type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceType() {
        // Every read is logged at debug level.
        Log.d("TOY:deviceType","deviceType = "+deviceType);
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * This parses the argument rather than the field and keeps the original case, removing only
     * ';'. Anything that is not three parts gives "".
     */
    public String getDeviceTypeMac(String data) {
        String macAddress = "";

        if (!WearUtils.isEmpty(data)) {
            String[] tags = data.split(":");
            if (tags != null && tags.length == 3) {
                macAddress = tags[2].replace(";", "");
            }
        }
        Log.e("TOY123", "getDeviceTypeMac: "+macAddress );
        return macAddress;
    }

    public void setUpdateDfu(DfuBean updateDfu) {
        this.updateDfu = updateDfu;
    }


    public DfuBean getUpdateDfu() {
        return updateDfu;
    }

    public int getDfuIcon(boolean isMatchToy) {
         return isMatchToy ? R.drawable.content_icon_gray : R.drawable.content_icon_pink;
    }
    /**
     * This is the real type plus the generation suffix from typeInt. For example, a real type
     * "Foo" with typeInt 3 gives "Foo 3".
     */
    public String getSimpleType() {
        final int typeInt = typeInt();

        return getRealType() + (typeInt > 1 ? " " + typeInt : "");
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getReName() {
        return reName;
    }

    public void setReName(String reName) {
        this.reName = reName;
    }

    /**
     * The answer comes from the BtWork singleton by address, not from the status field.
     */
    public boolean isConnected() {
        return BtWork.getInstance().isToyConnected(this.address);
    }

    /**
     * This updates the current rssi and keeps a sliding window of the latest 20 readings, so the
     * 21st reading drops the oldest one.
     */
    public void pushRssi(int rssi) {
        setRssi(rssi);

        if (rssiList.size() < 20) {
            rssiList.add(rssi + "");
        } else {
            rssiList.remove(0);
            rssiList.add(rssi + "");
        }
    }

    public void pushBattay(int battay) {
        if (battayList.size() < 20) {
            battayList.add(battay);
        } else {
            battayList.remove(0);
            battayList.add(battay);
        }
    }

    /**
     * Empty commands are ignored. Each accepted command is stamped with DateUtils.getNow, and once
     * 10 are held, the oldest one is removed first.
     */
    public void pushCommand(String command) {
        if (!WearUtils.isEmpty(command)) {
            Map<String, Long> map = new HashMap<>();
            map.put(command, DateUtils.getNow().getTime());
            if (commandList.size() < 10) {
                commandList.add(map);
            } else {
                commandList.remove(0);
                commandList.add(map);
            }
        }
    }

    public List<Map<String, Long>> getCommandList() {
        return commandList;
    }

    /**
     * This clears the battery and command histories and resets the connect counters and scan time.
     * The rssiList history is kept.
     */
    private void cleanRssi() {
        cleanBattay();
        cleanCommand();
        requestConnectingIndex = 0;
        connectTryNumb = 4;
        connectScanTime = 0;
    }

    private void cleanCommand() {
        commandList.clear();
    }

    private void cleanBattay() {
        battayList.clear();
    }

    public Long connectedTime = 0L;//连接成功的时间

    public Long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(Long connectedTime) {
        this.connectedTime = connectedTime;
    }

    /**
     * Messages starting with "autoswith" are rejected. Otherwise the text must begin with
     * word:digits:word, and for exactly three parts the third, without ';', must be 12 characters,
     * or the message is logged under B0018 and rejected. For example, "abc:3:123456789012;" gives
     * true and "abc:3:1234;" gives false. A null msg throws.
     */
    public static boolean isDeviceTypeMessage(String msg) {
        if (msg.startsWith("autoswith")) {
            return false;
        } else {
            String getMacAddrRegex = "^\\w+:\\d+:\\w+";
            boolean matches = Pattern.compile(getMacAddrRegex).matcher(msg).find();
            if (matches == false) {
                return false;
            }
            String[] tags = msg.split(":");
            if (tags != null && tags.length == 3) {
                String type = tags[2];
                if (WearUtils.isEmpty(type) || type.replace(";", "").length() != 12) {
                    LogUtils.log("B0018", msg);
                    matches = false;
                }
            }
            return matches;
        }
    }

    /**
     * This needs a version, a name, an already resolved bean and a normalized type equal to the
     * bean's type. It then tests the stored version against each inclusive program range. Any
     * missing piece gives false.
     */
    public static boolean hasProgramToy(Toy toy) {
        if (toy == null)
            return false;
        Integer toyVersion = toy.getVersion();
        String toyName = toy.getName();
        if (toyVersion == null || TextUtils.isEmpty(toyName))
            return false;
        ToyConfigInfoBean toyConfigDataBean = toy.toyConfigDataBean;
        if (toyConfigDataBean == null)
            return false;
        List<ToyConfigInfoBean.ProgramBean> programBeanList = toyConfigDataBean.getProgram();
        if (programBeanList == null || programBeanList.size() <= 0)
            return false;
        String type = toy.getType();
        String configType = toy.toyConfigDataBean.getType();
        if (!type.equals(configType)) {
            return false;
        }
        for (int index = 0; index < programBeanList.size(); index++) {
            ToyConfigInfoBean.ProgramBean programBean = programBeanList.get(index);
            if (toyVersion <= programBean.getMaxv() && toyVersion >= programBean.getMinv())
                return true;
        }
        return false;
    }

    /**
     * deviceName is used while deviceType is empty, and name otherwise. The address is uppercased
     * and stripped of ':', so "aa:bb" becomes "AABB", and the address must be non-null.
     */
    public String getLogToyType() {
        String toyName = WearUtils.isEmpty(getDeviceType()) ? getDeviceName() : getName();
        String address = getAddress();
        return toyName + "#" + address.toUpperCase().replace(":", "");
    }

    /**
     * This builds the log map, sends the same facts to LogManagerImpl, and returns the map as
     * JSON. is_poweroff is "1" only when isPowerOff is 1 and powerOffTime is under 5000 ms old.
     * The flag is then reset, so a second call reports "0". A null version is written as the text
     * "null".
     */
    public String getNewLogToyTypeAndRssi(int code) {
        Map<String, Object> map = new HashMap<>();
        map.put("fversion", getVersion() + "");
        map.put("RSSI", rssiList);
        map.put("message", LogsByToy.getMessage(code));
        map.put("code", "" + code);
        map.put("battery", getBattery() > 0 ? getBattery() : -1);
        map.put("mac", getDeviceTypeMac(getDeviceType()).toUpperCase() + "");
        map.put("type", getType().toLowerCase() + "");
        // This must run before WearUtils.app is read for the phone battery, background state and
        // Bluetooth state.
        WearUtils.ensureInitialized();
        map.put("s_battery", WearUtils.app.batteryLevel > 0 ? WearUtils.app.batteryLevel + "" : "-1");
        /**
         * 电量优化= 0理想后台
         */
        map.put("is_lowpower", SystemUtil.isIgnoringBatteryOptimizations(WearUtils.app) ? "0" : "1");
        if (isPowerOff == 1 && System.currentTimeMillis() - getPowerOffTime() < 5 * 1000) {
            map.put("is_poweroff", "1");
        } else {
            map.put("is_poweroff", "0");
        }
        isPowerOff = 0;

        map.put("is_background", WearUtils.app.isAppInBackground() ? "1" : "0");
        map.put("is_bluetooth_on", WearUtils.app.getBtWork().checkBluetoothEnabled(WearUtils.app, false) ? "1" : "0");

        map.put("isLongrange", getIsLongRange() == 1 ? 1 : 0);

        LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeEight,
                getType(), getDeviceTypeMac(getDeviceType()), this.isRealDeviceType() ? getVersion() : -1, getBattery(), 0, WearUtils.gson.toJson(rssiList), code, LogsByToy.getMessage(code), (String) map.get("is_poweroff"));
        return WearUtils.gson.toJson(map);
    }


    public void setGetDfuErrorTime(long getDfuErrorTime) {
        this.getDfuErrorTime = getDfuErrorTime;
    }

    public long getGetDfuErrorTime() {
        return getDfuErrorTime;
    }

    public void setGetCheckBindToyErrorTime(long checkBindToyErrorTime) {
        this.getCheckBindToyErrorTime = checkBindToyErrorTime;
    }

    public long getGetCheckBindToyErrorTime() {
        return getCheckBindToyErrorTime;
    }

    public void setLanApiUpdateRequest(boolean isLanApiUpdateRequest) {
        this.isLanApiUpdateRequest = isLanApiUpdateRequest;
    }

    public boolean isLanApiUpdateRequest() {
        return isLanApiUpdateRequest;
    }

    public void addLanApiUpdateCount() {
        this.lanApiUpdateCount += 1;
    }

    public void setLanApiUpdateCount(int lanApiUpdateCount) {
        this.lanApiUpdateCount = lanApiUpdateCount;
    }

    public int getLanApiUpdateCount() {
        return lanApiUpdateCount;
    }
    /**
     * The default is 1. A generation is read only when the name, type and version are set and the
     * already cached bean has the same type. The first tv entry whose inclusive range contains the
     * version gives its v through Integer.valueOf. For example, ranges 1..99 to "1" and 100..199
     * to "2" with version 150 give 2.
     */
    public int typeInt() {
        if (WearUtils.isEmpty(name) ||
                WearUtils.isEmpty(getType())
                || getVersion() == null)
            return 1;

        int tvBean = 1;
        ToyConfigInfoBean toyConfigDataBean = this.toyConfigDataBean;
        if (toyConfigDataBean == null)
            return tvBean;
        List<ToyConfigInfoBean.TvBean> tvBeans = toyConfigDataBean.getTv();
        if (tvBeans == null || tvBeans.size() <= 0)
            return tvBean;
        String type = getType();
        String configType = toyConfigDataBean.getType();
        if (!type.equals(configType)) {
            return tvBean;
        }
        for (int index = 0; index < tvBeans.size(); index++) {
            ToyConfigInfoBean.TvBean bean = tvBeans.get(index);
            if (getVersion() <= bean.getMaxv() && getVersion() >= bean.getMinv())
                return Integer.valueOf(bean.getV());
        }
        return tvBean;
    }

    /**
     * typeInt runs before this method resolves the config, so the suffix reflects whichever bean
     * was already cached when it was called.
     */
    public String getSimpleFullName() {
        int tvBean = typeInt();
        String fullName = name;
        if (toyConfigDataBean == null)
            setToyConfigDataBean();
        if (toyConfigDataBean != null && !WearUtils.isEmpty(toyConfigDataBean.getFullName()))
            fullName = toyConfigDataBean.getFullName();
        return fullName + (tvBean > 1 ? " " + tvBean : "");
    }

    /**
     * This gives an empty string for generation 1. For example, 2 gives "2".
     */
    public String getGenerationVersion() {
        final int typeInt = typeInt();
        return typeInt > 1 ? typeInt + "" : "";
    }

    /**
     * A resolved bean supplies realType. When the bean is not resolved yet, it is resolved but not
     * read in the same call, so the display name of type, or "Unknown" for an empty type, is
     * cached in realType and returned from then on.
     */
    public String getRealType() {
        if (WearUtils.isEmpty(realType)) {
            if (toyConfigDataBean != null)
                realType = toyConfigDataBean.getRealType();
            else {
                setToyConfigDataBean();
            }
        }
        if (!WearUtils.isEmpty(realType))
            return realType;
        if (!WearUtils.isEmpty(type)) {
            realType = WearUtils.getDisplayName(type);
        } else {
            realType = "Unknown";
        }

        return realType;
    }

    public Integer getSimpleToy() {
        return simpleToy;
    }

    public void setSimpleToy(Integer simpleToy) {
        this.simpleToy = simpleToy;
    }

    /**
     * 设置是否检查绑定关系
     */
    public void setIsCheckBindToy(int isCheckBindToy) {
        this.isCheckBindToy = isCheckBindToy;
    }

    /**
     * 只用于检查绑定，不检查绑定，一定不要开启这个接口
     *
     * @return
     */
    public int getIsCheckBindToy() {
        return isCheckBindToy;
    }

    //连接开始就进行的加
    public Long rquestConnectTime;

    public Long getRquestConnectTime() {
        return rquestConnectTime;
    }

    public void setRquestConnectTime(Long rquestConnectTime) {
        this.rquestConnectTime = rquestConnectTime;
    }

    /**
     * The counter allows calls while it is at or below 10. Starting from 0 with isAdd true every
     * time, the first 11 calls return true, taking it to 11, and the 12th returns false until
     * setStatus(1) resets it. With isAdd false the counter never moves.
     */
    public boolean canAddConnectingLog(boolean isAdd) {
        boolean can = true;
        if (requestConnectingIndex <= 10) {
            if (isAdd)
                requestConnectingIndex += 1;
        } else {
            can = false;
        }
        Log.i(DxBtUtils.TAG, "request.canAddConnectingLog! canAddConnectingLog:" + requestConnectingIndex);
        return can;
    }

    public int getIsDfuEnd() {
        return isDfuEnd;
    }

    public void setIsDfuEnd(int isDfuEnd) {
        this.isDfuEnd = isDfuEnd;
    }

    public int getIsPowerOff() {
        return isPowerOff;
    }

    public void setIsPowerOff(int isPowerOff) {
        this.isPowerOff = isPowerOff;
    }

    public void setPowerOffTime(long powerOffTime) {
        this.powerOffTime = powerOffTime;
    }

    public long getPowerOffTime() {
        return powerOffTime;
    }

    public int getIsLongRange() {
        return isLongRange;
    }

    public void setIsLongRange(int isLongRange) {
        this.isLongRange = isLongRange;
    }

    /**
     * The battery maps to icon buckets: 1-9, 10-29, 30-49, 50-69, 70-89 and 90-100. For example,
     * 25 shows the 20 icon. A value of -1 hides the view, while 0, other negatives and values over
     * 100 stay visible with the 60 icon.
     */
    public void updateToyBattery(ImageView view) {
        int battery = getBattery();
        view.setVisibility(View.VISIBLE);
        if (battery > 0 && battery < 10) {
            view.setImageResource(R.drawable.login_icon_battery_1);
        } else if (battery >= 10 && battery < 30) {
            view.setImageResource(R.drawable.login_icon_battery_20);
        } else if (battery >= 30 && battery < 50) {
            view.setImageResource(R.drawable.login_icon_battery_40);
        } else if (battery >= 50 && battery < 70) {
            view.setImageResource(R.drawable.login_icon_battery_60);
        } else if (battery >= 70 && battery < 90) {
            view.setImageResource(R.drawable.login_icon_battery_80);
        } else if (battery >= 90 && battery <= 100) {
            view.setImageResource(R.drawable.login_icon_battery_100);
        } else if (battery == -1) {
            view.setImageResource(R.drawable.login_icon_battery_60);
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(R.drawable.login_icon_battery_60);
        }
    }

    /**
     * This uses the same buckets as the instance version, applied to a battery value passed in by
     * the caller instead of this toy's field.
     */
    public static void updateToyBattery(ImageView view, int battery) {
        view.setVisibility(View.VISIBLE);
        if (battery > 0 && battery < 10) {
            view.setImageResource(R.drawable.login_icon_battery_1);
        } else if (battery >= 10 && battery < 30) {
            view.setImageResource(R.drawable.login_icon_battery_20);
        } else if (battery >= 30 && battery < 50) {
            view.setImageResource(R.drawable.login_icon_battery_40);
        } else if (battery >= 50 && battery < 70) {
            view.setImageResource(R.drawable.login_icon_battery_60);
        } else if (battery >= 70 && battery < 90) {
            view.setImageResource(R.drawable.login_icon_battery_80);
        } else if (battery >= 90 && battery <= 100) {
            view.setImageResource(R.drawable.login_icon_battery_100);
        } else if (battery == -1) {
            view.setImageResource(R.drawable.login_icon_battery_60);
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(R.drawable.login_icon_battery_60);
        }
    }
}
