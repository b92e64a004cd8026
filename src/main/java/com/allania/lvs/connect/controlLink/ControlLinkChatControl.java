/*
 * Relays a local toy's waggle readings into a control link, sending them to the socket server and
 * the embedded page and, in mode 1, also straight to the link's toys over Bluetooth. start must
 * run first: it stores the application and Bluetooth worker and registers this singleton as a
 * waggle listener, which reset undoes. Page events reach onControlChange, which sets started, mode
 * and currentToy and starts or stops waggle on the chosen toy. Until started is true, a waggle is
 * not relayed; it only restarts waggle on its source toy. updateToys fills the toy list that mode
 * 1 drives.
 */
package com.allania.lvs.connect.controlLink;

import android.text.TextUtils;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.bean.ControlChangeBean;
import com.allania.lvs.connect.bean.ControlLinkWebJsBody;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkBean;
import com.allania.lvs.connect.bean.socketIo.ControlLinkCreatorToyBean;
import com.allania.lvs.connect.bean.socketIo.SendCommandRequest;
import com.allania.lvs.connect.bean.socketIo.ToyCommandBean;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.List;

public class ControlLinkChatControl implements IWaggleListener {

    public boolean active = false;
    /**
     * 0 relays to the socket and page only and 1 also drives the toys list; onControlChange copies
     * it from the bean's direction, so other values relay nothing.
     */
    public int mode = 0;
    public MyApplication application;

    public ControlLinkJsInterface jsInterface;
    public Toy currentToy;
    public BtWork btWork;
    public boolean started = false;
    public String linkId;

    public static class SingletonHolder {
        public static final ControlLinkChatControl instance = new ControlLinkChatControl();

        public static ControlLinkChatControl getInstance() {
            return instance;
        }
    }

    public static ControlLinkChatControl getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public void onWaggle(String address, int value, int type) {
        if (!started) {
            Toy toy = application.getBtWork().getToy(address);
            if (toy != null) {
                application.getBtWork().startWaggle(toy);
            }
            return;
        }
        if (mode == 0) {
            // value and type arrive as sendAllCommand's grade and hour.
            sendAllCommand(address, value, type);
        } else if (mode == 1) {
            sendAllCommand(address, value, type);
            sendMultiplayCommand(address, value, type);
        }
    }

    /**
     * Requires start to have run first, since application is only assigned there. This removes
     * the listener that start registers.
     */
    public void reset() {
        this.active = false;
        this.mode = 0;
        started = false;
        jsInterface = null;
        toys.clear();
        application.getBtWork().removeWaggleListener(this);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * values[1] is the command's highest step, and base is how much of 0..100 one step covers. If
     * values[1] were 20, base is 5: max 75 gives "15", max 3 rounds to 0 and is raised to base,
     * giving "1", and max 0 gives "0". Returns "" with fewer than two values; a non-numeric
     * values[1] throws NumberFormatException, and one above 100 makes base 0 and divides by zero.
     */
    public final String calcStrength(String command, int max) {
        String[] values = Toy.TOY_OPERATION.get(command);
        if (!WearUtils.isArrayEmpty(values) && values.length >= 2) {
            String maxValue = values[1];
            int base = 100 / Integer.parseInt(maxValue);
            int idx = max / base;
            // a non-zero value that rounds down to zero is raised to the lowest step
            idx = idx == 0 && max > 0 ? base : max;
            idx = idx / base;
            return idx + "";
        }
        return "";
    }

    public void start(ControlLinkJsInterface jsInterface, String linkId) {
        this.active = true;
        mode = 0;
        started = false;
        application = WearUtils.application;
        this.jsInterface = jsInterface;
        this.btWork = application.getBtWork();
        this.btWork.addWaggleListener(this);
        this.linkId = linkId;
    }

    public boolean isStarted() {
        return started;
    }

    public void sendAllCommand(String address, int grade, int hour) {
        // split drops trailing empty strings, so this is just "v"; hour * 25 is what calcStrength
        // scales, e.g. hour 2 gives 50.
        String[] commands = "v,".split(",");
        StringBuilder sb = new StringBuilder();
        for (String command : commands) {
            if (!WearUtils.isEmpty(command) && Toy.TOY_OPERATION.containsKey(command)) {
                String calcStrength = calcStrength(command, hour * 25);
                sb.append(calcStrength);
                sb.append(",");
            }
        }

        String str = sb.toString();
        // Drops the trailing comma; if "v" is absent from TOY_OPERATION nothing was appended and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        String substring = str.substring(0, str.length() - 1);
        sb = new StringBuilder(substring);
        String[] functions = sb.toString().split(",");
        if (commands.length == functions.length) {
            // send socket.io command
            ToyCommandBean commandBean = new ToyCommandBean();
            commandBean.setCate("all");
            // The bean carries the raw grade for "v", and flush is requested unless the built
            // all-bean is a stop-all command.
            commandBean.setAllFunc("v,", grade + "", false);
            ToyBean allBean = commandBean.getAll();
            boolean flush = allBean != null && !allBean.isStopAll();
            SendCommandRequest commandRequest = new SendCommandRequest(WearUtils.gson.toJson(commandBean), linkId, flush);
            ControlLinkManagerImpl.getInstance().sendSocketMessage(commandRequest);

            // send client command
            ControlLinkWebJsBody body = new ControlLinkWebJsBody();
            body.setLinkId(linkId);
            body.setEvent("toyCommand");
            body.setMessage(WearUtils.gson.toJson(commandBean));
            body.setVersion(1);
            jsInterface.sendToH5(body, false);
        }
    }

    /**
     * A third-party toy whose address is the waggle source is skipped, as is any toy without
     * motors. Each motor list holds its id first and its key last; a "p" key takes min(hour, 3)
     * and any other key takes grade. Without a multiplay order every motor gets its own
     * sendCommand; with one, the levels are appended and sent as one string, e.g. order "M" with
     * levels 5 and 2 sends "M:5:2;".
     */
    public final void sendMultiplayCommand(String address, int grade, int hour) {
        for (Toy toy : toys) {
            if (toy.isThridPartToy() && toy.getAddress().equals(address)) {
                continue;
            }
            String multiplayOrder = toy.getMultiplayOrder();
            List<List<String>> motors = toy.getMotors();
            if (motors == null || motors.isEmpty()) {
                continue;
            }
            if (TextUtils.isEmpty(multiplayOrder)) {
                for (List<String> list : motors) {
                    String key = list.get(list.size() - 1);
                    int level = grade;
                    if (TextUtils.equals(key, "p")) {
                        level = Math.min(hour, 3);
                    }
                    String id = list.get(0);
                    btWork.sendCommand(toy, id, level);
                }
            } else {
                for (List<String> list : motors) {
                    String key = list.get(list.size() - 1);
                    int level = grade;
                    if (TextUtils.equals(key, "p")) {
                        level = Math.min(hour, 3);
                    }
                    multiplayOrder = multiplayOrder + ":" + level;
                }
                multiplayOrder = multiplayOrder + ";";
                btWork.sendCommandToAddress(toy.getAddress(), multiplayOrder);
            }
        }
    }

    /**
     * Synchronized on the singleton, so two page events never update started, mode and currentToy
     * at once; unknown types are ignored. Type 1 with startLdr starts control and, when the toy
     * resolves, makes it current and stops its waggle for directions 0 and 1; without startLdr,
     * control stops and the toy resumes waggle.
     */
    synchronized public void onControlChange(ControlChangeBean bean) {
        String toyId = bean.getToyId();
        Toy tmpToy = application.getBtWork().getToyByDeviceId(toyId);
        int type = bean.getType();
        switch (type) {
            case 1:
                if (bean.isStartLdr()) {
                    started = true;
                    if (tmpToy != null) {
                        currentToy = tmpToy;
                        mode = bean.getDirection();
                        if (bean.getDirection() == 0 || bean.getDirection() == 1) {
                            WearUtils.application.getBtWork().stopWaggle(tmpToy);
                        }
                    }
                } else {
                    currentToy = null;
                    started = false;
                    if (tmpToy != null) {
                        WearUtils.application.getBtWork().startWaggle(tmpToy);
                    }
                }
                break;
            // Type 2 sets mode even when the toy does not resolve; then, if a toy is current, it
            // gets the special command and has waggle stopped for directions 0 and 1 or restarted
            // for 2.
            case 2:
                if (tmpToy != null) {
                    currentToy = tmpToy;
                }
                mode = bean.getDirection();
                if (currentToy != null) {
                    WearUtils.application.getBtWork().sendSpecialCommand(currentToy.getAddress());
                    switch (bean.getDirection()) {
                        case 0:
                            WearUtils.application.getBtWork().stopWaggle(currentToy);
                            break;
                        case 1:
                            WearUtils.application.getBtWork().stopWaggle(currentToy);
                            break;
                        case 2:
                            WearUtils.application.getBtWork().startWaggle(currentToy);
                            break;
                    }
                }

                break;
            // Type 3 hands control over: the previous current toy first gets the special command
            // and resumes waggle, then the resolved toy becomes current and has waggle stopped. If
            // the id does not resolve, the old toy stays current with waggle resumed.
            case 3:
                started = true;
                if (currentToy != null) {
                    WearUtils.application.getBtWork().sendSpecialCommand(currentToy.getAddress());
                    WearUtils.application.getBtWork().startWaggle(currentToy);
                }
                if (tmpToy != null) {
                    currentToy = tmpToy;
                    WearUtils.application.getBtWork().sendSpecialCommand(tmpToy.getAddress());
                    WearUtils.application.getBtWork().stopWaggle(tmpToy);
                }
                break;
        }
    }

    public ArrayList<Toy> toys = new ArrayList<>();

    /**
     * With no creator toys, toys is replaced by the worker's connected-toy list; otherwise each
     * creator toy id is resolved and unresolved ids are dropped. Uses btWork, so start must have
     * run.
     */
    public void updateToys(ControlLinkBean.CreatorBean creator) {
        toys.clear();
        if (creator == null || creator.getToys() == null || creator.getToys().size() <= 0) {
            toys = btWork.getConnectedToys();
            return;
        }
        List<ControlLinkCreatorToyBean> creatorToys = creator.getToys();
        for (ControlLinkCreatorToyBean creatorToyBean : creatorToys) {
            String toyId = creatorToyBean.getId();
            Toy toyByDeviceId = btWork.getToyByDeviceId(toyId);
            if (toyByDeviceId != null) {
                toys.add(toyByDeviceId);
            }
        }
    }
}
