/*
 * Queues tips and plays them one at a time on connected toys, and reports the queue state.
 * submitTip matches an amount to a level setting, and enqueue appends it. A single runnable on a
 * private HandlerThread then pops the head, sends its vibration to each connected toy through
 * BtWork, and reposts itself after the level's reaction time, flushing commands once the queue is
 * empty. The queue, the running flag and the current tip are shared between callers and the
 * handler thread, and they are only touched under lock. buildStatus snapshots that state into
 * nested maps holding the running tip and each queued tip's expected start offset.
 */
package com.allania.lvs.connect.works.tip;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.TipdDataAndCodeBean;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.bean.TipsSetAndCodeBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.LogLog;
import com.allania.lvs.connect.util.TipsUtil;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton that processes incoming tips in FIFO mode. 
 */
public class CommandThreadInstance {
    private static final String TAG = "CommandThreadInstance";
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile CommandThreadInstance instance;
    /**
     * Guards queue, running and currentTip, which submitting threads, buildStatus callers and the
     * handler thread all read or change.
     */
    private final Object lock = new Object();
    /**
     * Set by the first constructor call; any later constructor call throws, so callers must go
     * through getInstance.
     */
    private static boolean instantiated = false;
    /**
     * Single background looper that runs queueRunner, so tip executions never overlap each other.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Pending tips in arrival order; index 0 is the next one to play.
     */
    private ArrayList<TipsLevelSettingBeanPoxy> queue;
    private BtWork btWork;
    /**
     * True while a queueRunner chain is scheduled or running; enqueue starts a new chain only when
     * this is false.
     */
    private boolean running;
    /**
     * The tip whose vibration is currently playing, or null between chains; buildStatus reads it.
     */
    private TipsLevelSettingBeanPoxy currentTip = null;

    // method for periodically executing tip toy requests from the queue
    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                try {
                    if (queue.size() > 0) {
                        running = true;
                        // Removal and the start-time stamp happen inside the same locked block, so
                        // buildStatus never sees a current tip without a start time.
                        currentTip = queue.remove(0);
                        currentTip.setStartTime(System.currentTimeMillis());
                        LogLog.log(TAG, "开始执行指令==amaount:" + currentTip.getAmount() + "使用规则：" + JSON.toJSONString(currentTip.getSetting()));
                        vibrateToys(currentTip.getSetting().getVibration());
                        // The toys keep this level until the next run, which either starts the
                        // next tip or flushes; for example, a reaction time of 10 s reposts after
                        // 10000 ms.
                        handler.postDelayed(queueRunner, currentTip.getSetting().getReactionTime()*1000);
                    } else {
                        currentTip = null;
                        // Queue drained: flush the BtWork commands and clear running, so the next
                        // enqueue starts a fresh chain.
                        btWork.flushCommands();
                        LogLog.log(TAG, "指令执行完毕");
                        running = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    currentTip = null;
                    running = !queue.isEmpty();
                    if (running) {
                        handler.post(queueRunner);
                    }
                }
            }
        }
    };

    // Singleton – refuses to be constructed a second time
    public CommandThreadInstance() {
        if (instantiated) {
            throw new RuntimeException("单例模式不允许多次初始化");
        } else {
            instantiated = true;
            handlerThread = new HandlerThread("ComandThreadInstance");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            queue = new ArrayList<>();
            btWork = BtWork.getInstance();
        }
    }

    // Singleton – public accessor
    public static CommandThreadInstance getInstance() {
        if (instance == null) {
            synchronized (CommandThreadInstance.class) {
                if (instance == null) {
                    instance = new CommandThreadInstance();
                }
            }
        }
        return instance;
    }

    // method for putting a requested tip to the queue
    private void enqueue(TipsLevelSettingBean desired, double amount, String name, Object cParameter) {
        synchronized (lock) {
            queue.add(new TipsLevelSettingBeanPoxy(desired, amount, name, cParameter));
            if (!running) {
                handler.post(queueRunner);
            }
        }
    }

    // method for receiving a tip with amount, uid, and name
    public int submitTip(double amount, String uid, String site, String name, Object cParameter) {
        // find correct TipsLevelSettingBean and queue it
        TipdDataAndCodeBean tipDac = TipsUtil.getTipDataAndCode(site, uid);
        List<TipsLevelSettingBean> settingBeans = tipDac.getSettingBeans();
        if (settingBeans == null) {
            return tipDac.getCode();
        }

        TipsLevelSettingBean desired = null;
        // Ranges are inclusive at both ends and the first match wins: with levels 1–10 and 10–50,
        // an amount of 10 picks the first, index 0. The index is written onto the setting bean so
        // buildStatus can report it.
        for (int i = 0; i < settingBeans.size(); i++) {
            TipsLevelSettingBean item = settingBeans.get(i);
            if ((amount >= item.getStartAmount()) && (amount <= item.getEndAmount())) {
                desired = item;
                desired.setIndex(i);
                break;
            }
        }

        if (desired == null) {
            return 1003;
        }

        enqueue(desired, amount, name, cParameter);

        return 200;
    }

    // method for actually sending command(s) out to the connected toys
    private void vibrateToys(int vibration){
        // Works on a copy of the connected toys. Each toy's function string is comma-separated,
        // and toys supporting V1V2 are sent only 'v'.
        ArrayList<Toy> list = new ArrayList<>();
        list.addAll(BtWork.getInstance().getConnectedToys());
        for (Toy toy : list) {
            String s = Toy.getToyFunction(toy.getType());
            if (toy.isSupportV1V2()) {
                s = "v";
            }
            String[] actionArry = s.split(",");

            for (int i = 0; i < actionArry.length; i++) {
                if (!WearUtils.isEmpty(actionArry[i])) {
                    int speed = 0;
                    // Vibration-type functions scale by 5 and 'p' is capped at 3: vibration 4
                    // sends 20 to v and 3 to p. Any other function is sent with speed 0.
                    if ("v".equals(actionArry[i])||"v1".equals(actionArry[i])||"v2".equals(actionArry[i])||"r".equals(actionArry[i])) {
                        speed = 5*vibration;
                    }else if ("p".equals(actionArry[i])){
                        speed = vibration > 3 ? 3 : vibration;
                    }
                    btWork.sendCommand(toy, actionArry[i], speed);
                }
            }
        }
    }

    // status method for other parts of the app
    public TipsSetAndCodeBean buildStatus(String site, String uid){
        int code = TipsUtil.checkCurrentWebsite(site, uid);
        if (code != 200) {
            return new TipsSetAndCodeBean(null,code);
        }
        LinkedHashMap<String,Object> status = new LinkedHashMap<>();
        status.put("timestamp", System.currentTimeMillis());
        status.put("platform", site);
        status.put("uid", uid);

        // This map, not the boolean field, describes the playing tip; it stays empty when no tip
        // is playing.
        LinkedHashMap<String,Object> running = new LinkedHashMap<>();
        int remaining = 0;
        ArrayList<Toy> selectedToys = WearUtils.app.getToyManager().getToyList();
        List toyArr = new ArrayList<String>();

        TipsLevelSettingBeanPoxy currentTip;
        ArrayList<TipsLevelSettingBeanPoxy> queue;
        // Copies currentTip and the queue under lock, so the rest of the method works on a stable
        // snapshot while the handler thread keeps popping.
        synchronized (lock) {
            currentTip = this.currentTip;
            queue = this.queue == null ? null : new ArrayList<>(this.queue);
        }

        if (currentTip != null) {
            running.put("index", -1);
            running.put("tipperName", currentTip.getTipperName());
            running.put("cParameter", currentTip.getCustomParam());

            TipsLevelSettingBean tipsLevelSettingBean = currentTip.getSetting();

            if (currentTip.getStartTime() != 0) {
                // Seconds left are the reaction time minus whole elapsed seconds, floored at 0: a
                // reaction time of 10 with 3.7 s elapsed gives 10 − 3 = 7.
                long timeLeft = tipsLevelSettingBean.getReactionTime() - (System.currentTimeMillis() - currentTip.getStartTime())/1000;
                remaining = (int) (timeLeft > 0 ? timeLeft : 0);
                running.put("timeLeft", remaining);
            }

            running.put("amount", currentTip.getAmount());

            List reactToys = new ArrayList<>();
            LinkedHashMap<String,Object> levelMapRunning = new LinkedHashMap<>();
            levelMapRunning.put("index", tipsLevelSettingBean.getIndex());
            // Only toys marked selected are listed, with status 1 when connected; putToyLevel adds
            // each toy's level into the level map.
            if (selectedToys != null && selectedToys.size() > 0) {
                for (int i = 0; i < selectedToys.size(); i++){
                    Toy toy = selectedToys.get(i);
                    if (toy.isSelect()) {
                        Map toyMap = new HashMap<String,Object>();
                        toyMap.put("type", toy.getType());
                        toyMap.put("id", toy.getDeviceId());
                        toyMap.put("status", toy.isConnected() ? 1 : 0);

                        reactToys.add(toyMap);

                        TipsUtil.putToyLevel(toy, tipsLevelSettingBean.getVibration(), levelMapRunning);
                        toyArr.add(toy.getType());
                    }
                }
            }
            running.put("reactToys", reactToys);

            // vLevel uses the same ×5 scale that vibrateToys sends to v-type functions.
            levelMapRunning.put("vLevel", tipsLevelSettingBean.getVibration()*5);
            levelMapRunning.put("time", tipsLevelSettingBean.getReactionTime());
            levelMapRunning.put("max", tipsLevelSettingBean.getEndAmount());
            levelMapRunning.put("min", tipsLevelSettingBean.getStartAmount());
            levelMapRunning.put("toys",toyArr);

            running.put("level", levelMapRunning);
        }

        status.put("running", running);

        ArrayList<LinkedHashMap<String,Object>> queueStatus = new ArrayList<>();
        if (queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                TipsLevelSettingBeanPoxy poxy = queue.get(i);
                LinkedHashMap<String,Object> queueTipStatus = new LinkedHashMap<>();
                queueTipStatus.put("index", i);
                queueTipStatus.put("amount", poxy.getAmount());
                // startTime is the number of seconds until this entry plays: with 4 s left on the
                // current tip and queued reaction times of 5 and 8, the entries show 4 and 9. With
                // no current tip it starts at 0.
                queueTipStatus.put("startTime", remaining);

                queueTipStatus.put("cParameter", poxy.getCustomParam());
                queueTipStatus.put("tipperName", poxy.getTipperName());

                TipsLevelSettingBean bean = poxy.setting;

                remaining += bean.getReactionTime();

                LinkedHashMap<String,Object> levelMapQueue = new LinkedHashMap<>();
                levelMapQueue.put("index", bean.getIndex());

                List queueToyArr = new ArrayList<String>();
                if (selectedToys != null && selectedToys.size() > 0) {
                    for (int j = 0; j < selectedToys.size(); j++){
                        Toy toy = selectedToys.get(j);
                        if (toy.isSelect()) {
                            TipsUtil.putToyLevel(toy, bean.getVibration(), levelMapQueue);
                            queueToyArr.add(toy.getType());
                        }
                    }
                }

                levelMapQueue.put("vLevel", bean.getVibration()*5);
                levelMapQueue.put("time", bean.getReactionTime());
                levelMapQueue.put("max", bean.getEndAmount());
                levelMapQueue.put("min", bean.getStartAmount());
                levelMapQueue.put("toys",queueToyArr);

                queueTipStatus.put("level", levelMapQueue);

                queueStatus.add(queueTipStatus);
            }
        }
        status.put("queue", queueStatus);

        return new TipsSetAndCodeBean(status,200);
    }

    /**
     * Pairs a matched level setting with the tip's amount, tipper name and custom parameter, plus
     * the playback start time, which stays 0 until queueRunner stamps it.
     */
    private static class TipsLevelSettingBeanPoxy {
        private TipsLevelSettingBean setting;
        private double amount;
        private long startTime = 0;
        private String tipperName;
        private Object customParam;

        public TipsLevelSettingBeanPoxy(TipsLevelSettingBean desired, double amount, String name, Object cParameter) {
            this.setting = desired;
            this.amount = amount;
            this.tipperName = name;
            this.customParam = cParameter;
        }

        public double getAmount() {
            return this.amount;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public String getTipperName() {
            return this.tipperName;
        }

        public TipsLevelSettingBean getSetting() {
            return this.setting;
        }

        /**
         * A String parameter is parsed as JSON into a HashMap on every call, other objects are
         * returned as they are, and null gives null; a parse failure returns a map with errorCode
         * 1011 instead of throwing.
         */
        public Object getCustomParam() {
            Object result = null;
            try {
                if (customParam != null) {
                    if (customParam instanceof String) {
                        result = WearUtils.gson.fromJson((String)customParam, HashMap.class);
                    } else {
                        result = customParam;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("errorCode", 1011);
                map.put("errorMessage", "Custom parameters parsing fail.");
                return map;
            }
            return result;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
