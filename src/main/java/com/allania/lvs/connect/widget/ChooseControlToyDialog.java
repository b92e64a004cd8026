/*
 * Lets the user pick which toy to control from a spinner inside a CommonDialog. The constructor
 * inflates the layout and fills the list through loadToys. show() then either applies a lone
 * candidate at once or displays the dialog with a countdown that confirms the current pick when it
 * runs out. applySelection stores the chosen device ID in WearUtils.app.controlToyId and through
 * SPUtils, then sends it to the websocket server's selectToy twice, 150 ms apart. The countdown
 * runs on a Timer thread and reaches the views through runOnUiThread.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseControlToyDialog {
    public View contentView = null;
    public CommonDialog commonDialog = null;
    public TextView timesText = null;
    public Spinner toySpinner = null;
    /**
     * -1 means nothing is chosen. The spinner listener sets it, and show() defaults it to 0 when
     * there are candidates.
     */
    public int selectedIndex = -1;
    public ArrayAdapter<String> toyAdapter = null;
    public ArrayList<Toy> toys = new ArrayList<>();
    public Activity activity;
    public final boolean filterConnected;
    public final String specifiedDeviceIds;
    public Timer countdownTimer = null;
    /**
     * Seconds left; the Timer thread decrements it and refreshCountdownText displays it.
     */
    public int countdown = 20;

    public ChooseControlToyDialog(Activity activity, boolean filterConnected, String specifiedDeviceIds) {
        this.activity = activity;
        this.filterConnected = filterConnected;
        this.specifiedDeviceIds = specifiedDeviceIds;
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.choose_control_toy_layout, null, false);

        // Confirm applies the current pick; cancel only stops the countdown.
        commonDialog = new CommonDialog(this.activity, null, activity.getString(R.string.common_ok), false, false, 290, 320, new CommonDialog.ClickListener() {

            @Override
            public void doConfirm() {
                applySelection();
            }

            @Override
            public void doCancel() {
                stopCountdown();
            }
        });

        timesText = contentView.findViewById(R.id.choose_times);

        toySpinner = contentView.findViewById(R.id.spinner_toys);
        toySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                System.out.println(((TextView) view).getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        loadToys();
    }

    public final void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public final void loadToys() {
        toys.clear();
        // Candidates come either from the known toys, filtered below, or from the comma-separated
        // IDs held in sessionToyIds.
        if (filterConnected) {
            // With no specified IDs, a toy must be both connected and controllable. With IDs, a
            // controllable toy is added once per matching entry whether connected or not, so a
            // repeated ID lists it twice.
            ArrayList<Toy> list = WearUtils.app.getBtWork().getToys();
            for (int i = 0; i < list.size(); i++) {
                Toy toy = list.get(i);
                if (WearUtils.isEmpty(specifiedDeviceIds)) {
                    if (toy.isConnected() && toy.isCanControl()) {
                        toys.add(toy);
                    }
                } else {
                    String[] idArr = specifiedDeviceIds.split(",");
                    if (toy.isCanControl()) {
                        for (int j = 0; j < idArr.length; j++) {
                            if (idArr[j].equals(toy.getDeviceId())) {
                                toys.add(toy);
                            }
                        }
                    }
                }
            }
        } else {
            if (!WearUtils.isEmpty(WearUtils.app.sessionToyIds)) {
                String[] toyIdArr = WearUtils.app.sessionToyIds.split(",");
                for (String toyId : toyIdArr) {
                    Toy toy = WearUtils.app.getBtWork().getToyById(toyId);
                    if (toy != null && toy.isCanControl()) {
                        toys.add(toy);
                    }
                }
            }
        }
        // arr follows the order of toys, so a spinner position indexes straight into toys; a
        // renamed toy shows its name followed by the new name in parentheses.
        String[] arr = new String[toys.size()];
        int k = 0;
        for (Toy toy : toys) {
            arr[k] = toy.getName() + (WearUtils.isEmpty(toy.getReName()) ? "" : " (" + toy.getReName() + ")");
            k++;
        }
        toyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arr);
        toyAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        toySpinner.setAdapter(toyAdapter);
    }

    public final void applySelection() {
        // The timer is stopped and the dialog dismissed before the early returns, so confirm,
        // countdown expiry and the single-toy path all close the dialog even when there is no
        // pick.
        stopCountdown();
        commonDialog.dismiss();
        if (selectedIndex == -1)
            return;
        if (toys.size() == 0)
            return;

        // When more than one toy is connected, initServer runs before the pick is stored and sent.
        if (WearUtils.app.getBtWork().getConnectedToys().size() > 1) {
            WearUtils.app.localServer.websocketServer.initServer();
        }
        String toyId = toys.get(selectedIndex).getDeviceId();
        WearUtils.app.controlToyId = toyId;
        SPUtils.put(this.activity, "choose_control_toy_id", toyId);
        if (WearUtils.app.localServer != null) {
            if (WearUtils.app.localServer.websocketServer != null) {
                WearUtils.app.localServer.websocketServer.selectToy(toyId);
                // The same selectToy call is repeated 150 ms later on the app handler.
                WearUtils.app.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WearUtils.app.localServer.websocketServer.selectToy(toyId);
                    }
                }, 150);
            }
        }
    }

    public void show() {
        if (toys.size() > 0) {
            selectedIndex = 0;
        }
        // A single candidate is applied without showing the dialog; with no candidates, the dialog
        // still shows an empty spinner and confirming returns early.
        if (toys.size() == 1) {
            applySelection();
        } else {
            startCountdown();
            commonDialog.show();
            commonDialog.setContent(contentView);
            commonDialog.styleConfirmButtonPink();
        }
    }

    // Ticks once per second and confirms the current selection when the countdown runs out
    public final void startCountdown() {
        // The task runs once at once and then every second on the Timer's own thread, which is why
        // UI work is posted to the activity.
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The post-decrement compares the old value. Starting from 20, the 20th tick, 19 s
                // after the start, sees 1 and leaves countdown at 0. It then posts applySelection
                // if the dialog is showing, and otherwise cancels the timer itself.
                if (countdown-- <= 1) {
                    if (commonDialog != null && commonDialog.isShowing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applySelection();
                            }
                        });
                    } else {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }
                refreshCountdownText();
            }
        };
        countdownTimer.schedule(task, 0, 1000);

    }

    public final void refreshCountdownText() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The format placeholder in the resource string receives the remaining seconds
                // wrapped in a coloured font tag, which Html.fromHtml renders.
                timesText.setText(Html.fromHtml(String.format(activity.getString(R.string.control_linked_choose_notice_time), "<font color='#ff4081'>" + countdown + "</font>")));
            }
        });
    }
}
