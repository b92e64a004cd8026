package com.allania.btservice.work;

import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.controlLink.IWaggleListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Motion ("waggle") part of BtWork. Waggle started for a toy with a motion sensor
 * ("StartMove:&lt;mode&gt;;" on, "StopMove;" off) lets it answer its own movement; each report
 * "Move:&lt;strength&gt;;" of any toy (a controlling toy has waggle stopped) goes to the listeners
 * with the current mode as its type.
 */
public class BtWaggle {
    public BtWork work;
    public int mode = 0;
    public final CopyOnWriteArrayList<IWaggleListener> listeners = new CopyOnWriteArrayList<>();
    public final Set<String> started = ConcurrentHashMap.newKeySet();

    public BtWaggle(BtWork work) {
        this.work = work;
    }

    public void addListener(IWaggleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IWaggleListener listener) {
        listeners.remove(listener);
    }

    /**
     * The mode a page asks for (toySync); it is sent to the toys that waggle now.
     */
    public void setMode(int mode) {
        this.mode = mode;
        for (String address : started) {
            work.command.send(address, "StartMove:" + mode + ";");
        }
    }

    private static boolean hasMotion(Toy toy) {
        String type = toy.getType();
        return "nora".equals(type) || "max".equals(type);
    }

    public void start(Toy toy) {
        if (toy == null || toy.getAddress() == null || !hasMotion(toy)) {
            return;
        }
        started.add(toy.getAddress());
        if (work.isToyConnected(toy.getAddress())) {
            work.command.send(toy.getAddress(), "StartMove:" + mode + ";");
        }
    }

    public void stop(Toy toy) {
        if (toy == null || toy.getAddress() == null) {
            return;
        }
        if (started.remove(toy.getAddress()) && work.isToyConnected(toy.getAddress())) {
            work.command.send(toy.getAddress(), "StopMove;");
        }
    }

    public void handleCharacteristic(String address, String value) {
        if (value == null || !value.startsWith("Move:")) {
            return;
        }
        int strength;
        try {
            strength = Integer.parseInt(value.substring(5).replace(";", "").trim());
        } catch (NumberFormatException e) {
            return;
        }
        for (IWaggleListener listener : listeners) {
            listener.onWaggle(address, strength, mode);
        }
    }
}
