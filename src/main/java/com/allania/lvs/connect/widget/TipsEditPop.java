/*
 * Shows a full-screen popup form for adding or editing one tip level: a start and end token
 * amount, a reaction time chosen as minutes and seconds on a wheel picker, and one of four
 * vibration steps. show passes the level through bindLevel, which fills the fields and keeps a
 * snapshot of its values in originalLevel. The save-and-next and done buttons validate the amounts
 * against every other level in the owner's list so that ranges do not overlap, and only then write
 * into currentLevel. After a save, an unchanged level leads to owner.notifyLevelChanged(true) and
 * a changed one to owner.saveTipSettings. Tapping the top area while adding keeps the typed values
 * in editingLevel as a draft for the next add.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.util.KeyBoardUtils;
import com.allania.lvs.connect.util.ToastUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.works.website.ExistWebsiteQRCodeFragment;

import java.util.ArrayList;
import java.util.List;

public class TipsEditPop {
    public Context context;
    /**
     * Fragment that supplies the level list and the string resources, and receives the refresh,
     * change and save calls.
     */
    private final ExistWebsiteQRCodeFragment owner;

    public EditText startTokenInput;
    public EditText endTokenInput;
    private LinearLayout reactionTimeLayout;
    private SeekBar progressSeekBar;
    private TextView levelText;
    public TextView vibration1Text;
    public TextView vibration2Text;
    public TextView vibration3Text;
    public TextView vibration4Text;
    private TextView saveAndNextText;
    public CustomSeekbar vibrationSeekbar;
    private TextView doneText;
    private View topView;
    private View backView;
    private PopupWindow popupWindow;
    public View contentView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object; both save buttons run their checks through it.
     */
    public Handler handler = new Handler();

    /**
     * True when show was given an existing level to change, false when a new one is being added.
     * It decides whether a top-area tap drops or drafts the input, and whether a save appends to
     * the owner's list.
     */
    private boolean isEditing;
    /**
     * List position that the overlap loops skip, so a level being edited is not compared with its
     * own old range; -1 skips none.
     */
    private int editIndex = -1;
    /**
     * Bean that the save buttons write into. While editing it is the object passed to show, so a
     * save changes that same object.
     */
    private TipsLevelSettingBean currentLevel;
    /**
     * Draft kept by a top-area tap while adding. bindLevel reuses it for the next add, and a
     * successful add sets it back to null.
     */
    private TipsLevelSettingBean editingLevel = null;
    private OptionsPickerView<String> timePicker;
    /**
     * Filled in initViews with four empty strings, one per vibration step, which matches the four
     * thumb positions handled by the seekbar's touch callback.
     */
    private ArrayList<String> vibrationLabels = new ArrayList<>();
    /**
     * Wheel entries as two-digit strings; because both lists start at "00", a wheel index equals
     * the minutes or seconds it shows.
     */
    private ArrayList<String> minuteOptions = new ArrayList<>();
    private ArrayList<String> secondOptions = new ArrayList<>();
    /**
     * Mirrors of the two wheels. The wheel-change listener and bindLevel write them, and the save
     * paths and top-area tap read them to build the reaction time in seconds.
     */
    private int reactionMinutes = 0;
    private int reactionSeconds = 0;

    private TipsLevelSettingBean originalLevel; // 保存编辑前的原始数据

    /**
     * Builds every view and listener at once, so show can bind a level and display the popup with
     * no further setup.
     */
    public TipsEditPop(Context context, ExistWebsiteQRCodeFragment owner) {
        this.context = context;
        this.owner = owner;
        initViews();
    }

    /**
     * Clears both lists first so a repeat call does not double the entries.
     */
    private void initOptionLists() {
        minuteOptions.clear();
        secondOptions.clear();

        // Minutes 0 to 30 give 31 entries and seconds 0 to 59 give 60; single digits get a leading
        // zero, e.g. 7 becomes "07". The largest reaction time that can be picked is 30 * 60 + 59
        // = 1859 seconds.
        for (int i = 0; i <= 30; i++) {
            if (i < 10) {
                minuteOptions.add("0" + i);
            } else {
                minuteOptions.add("" + i);
            }
        }
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                secondOptions.add("0" + i);
            } else {
                secondOptions.add("" + i);
            }
        }
    }

    private void initTimePicker() {
        // The selection callback body is empty, so the chosen time reaches this class only through
        // the wheel-change listener below.
        timePicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void a(int options1, int option2, int options3, View v) {

            }

        })
                // 当滚轮滚动改变时的监听
                .l(new OnOptionsSelectChangeListener() {
                    @Override
                    public void a(int options1, int options2, int options3) {
                        // Wheel indices are stored directly as values, which holds because index 0
                        // of each list is "00".
                        reactionMinutes = options1;
                        reactionSeconds = options2;
                    }
                })
                .e(true, true, false)
                .c(false)
                .g(0xFF24AD9D)
                .m(false)
                .m(false)
                .f(reactionTimeLayout)
                .d(17)
                .k(3.0F)
                .h(3)
                .i("Min", "Sec", null)
                .b(true)
                // 自定义自己的布局
                .j(R.layout.options_pickerview_custom_time, new CustomListener() {
                    @Override
                    public void a(View v) {
                        // In the custom layout the top_action_layout view is hidden, and a tap
                        // anywhere on the picker view hides the keyboard opened by the amount
                        // fields.
                        v.findViewById(R.id.top_action_layout).setVisibility(View.GONE);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyBoardUtils.hideKeyboard(startTokenInput, context);
                            }
                        });
                    }
                })
                // 进行构造
                .a();


        timePicker.B(minuteOptions,secondOptions, null);

        timePicker.w(false);

        // FOCUS_BLOCK_DESCENDANTS stops every view inside reactionTimeLayout from taking focus.
        reactionTimeLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Finds the views in pop_tips_edit, wires their listeners, builds the option lists and picker,
     * then configures the popup window. The picker is built after reactionTimeLayout is found and
     * the lists are filled, since it uses both.
     */
    public void initViews() {


        popupWindow = new PopupWindow(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_tips_edit, null);
        startTokenInput = contentView.findViewById(R.id.edit_start_token);
        endTokenInput = contentView.findViewById(R.id.edit_end_token);
        reactionTimeLayout = contentView.findViewById(R.id.ll_reaction_time);
        progressSeekBar = contentView.findViewById(R.id.progress);
        levelText = contentView.findViewById(R.id.tv_level);
        vibration1Text = contentView.findViewById(R.id.tv_vibration_1);
        vibration2Text = contentView.findViewById(R.id.tv_vibration_2);
        vibration3Text = contentView.findViewById(R.id.tv_vibration_3);
        vibration4Text = contentView.findViewById(R.id.tv_vibration_4);
        saveAndNextText = contentView.findViewById(R.id.tv_save_and_next);
        vibrationSeekbar = contentView.findViewById(R.id.my_customSeekBar);
        doneText = contentView.findViewById(R.id.tv_done);
        topView = contentView.findViewById(R.id.top_view);
        backView = contentView.findViewById(R.id.ll_back);


        // The back area only hides the keyboard; it does not close the popup.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(startTokenInput, context);
            }
        });

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the tap closes the form without writing anything, because
                // currentLevel is only changed by the two save buttons.
                if (isEditing) {
                    popupWindow.dismiss();
                } else {
                    // While adding, the typed values are kept as a draft instead of being lost;
                    // empty amount fields become 0 and no overlap check is made here.
                    if (editingLevel == null) {
                        editingLevel = new TipsLevelSettingBean();
                    }
                    if (WearUtils.isEmpty(startTokenInput.getText().toString())) {
                        editingLevel.setStartAmount(0);
                    } else {
                        double startToken = Double.parseDouble(startTokenInput.getText().toString());
                        editingLevel.setStartAmount(startToken);
                    }
                    if (WearUtils.isEmpty(endTokenInput.getText().toString())) {
                        editingLevel.setEndAmount(0);
                    } else {
                        double endToken = Double.parseDouble(endTokenInput.getText().toString());
                        editingLevel.setEndAmount(endToken);
                    }
                    // Minutes and seconds become one count of seconds, e.g. 2 min and 15 s gives 2
                    // * 60 + 15 = 135.
                    int reactionTime = reactionMinutes * 60 + reactionSeconds;
                    editingLevel.setReactionTime(reactionTime);
                    // Seekbar positions 0 to 3 are stored as vibration 1 to 4.
                    editingLevel.setVibration(vibrationSeekbar.getProgress() + 1);
                    owner.updateSettingVisibility();
                    popupWindow.dismiss();

                }
            }
        });

        // Runs on the keyboard's Next action from the start field. Returning true consumes the
        // action so focus stays after an error; returning false lets the default Next handling
        // move on.
        startTokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // An empty start field shows the error but leaves both fields as they are.
                    if (WearUtils.isEmpty(startTokenInput.getText().toString())) {
                        showErrorToast(R.string.base_level_feasible_namber);
                        return true;
                    }
                    // With both fields filled, the pair is checked as a range; a 0 in either field
                    // rejects it and clears both.
                    if (!WearUtils.isEmpty(endTokenInput.getText().toString())) {
                        double startToken = Double.parseDouble(startTokenInput.getText().toString());
                        double endToken = Double.parseDouble(endTokenInput.getText().toString());
                        if (startToken == 0 || endToken == 0) {
                            showErrorToast(R.string.base_level_feasible_namber);
                            clearInputFields();
                            return true;
                        }

                        // The swap is local, the fields keep their text: start "50" and end "20"
                        // are checked as the range 20 to 50.
                        if (startToken > endToken) {
                            double temp = startToken;
                            startToken = endToken;
                            endToken = temp;
                        }
                        // A range clashes with another level if its start lies inside it, its end
                        // lies inside it, or it covers it. With an existing level 10 to 20: 15 to
                        // 30 fails the first test, 5 to 12 the second, 5 to 25 the third, and 21
                        // to 30 passes.
                        List<TipsLevelSettingBean> list = owner.getLevelList();
                        for (int j = 0; j < list.size(); j++) {
                            if (j != editIndex) {
                                TipsLevelSettingBean sizeList = list.get(j);
                                if (startToken >= sizeList.getStartAmount() && startToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }
                                if (endToken >= sizeList.getStartAmount() && endToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }
                                if (startToken <= sizeList.getStartAmount() && endToken >= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }

                            }

                        }
                    } else {
                        // With only the start filled, just that value is tested: against an
                        // existing 10 to 20, a start of 15 is rejected and 21 passes.
                        List<TipsLevelSettingBean> list = owner.getLevelList();
                        double startToken = Double.parseDouble(startTokenInput.getText().toString());
                        if (startToken == 0) {
                            showErrorToast(R.string.base_level_feasible_namber);
                            clearInputFields();
                            return true;
                        }
                        for (int j = 0; j < list.size(); j++) {
                            if (j != editIndex) {
                                TipsLevelSettingBean sizeList = list.get(j);
                                if (startToken >= sizeList.getStartAmount() && startToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }

                            }
                        }

                    }
                }
                return false;
            }
        });

        // Same checks as the start field, run on the keyboard's Done action from the end field.
        endTokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (WearUtils.isEmpty(endTokenInput.getText().toString())) {
                        showErrorToast(R.string.base_level_feasible_namber);
                        return true;
                    }
                    if (!WearUtils.isEmpty(startTokenInput.getText().toString())) {
                        double startToken = Double.parseDouble(startTokenInput.getText().toString());
                        double endToken = Double.parseDouble(endTokenInput.getText().toString());
                        if (startToken == 0 || endToken == 0) {
                            showErrorToast(R.string.base_level_feasible_namber);
                            clearInputFields();
                            return true;
                        }
                        if (startToken > endToken) {
                            double temp = startToken;
                            startToken = endToken;
                            endToken = temp;
                        }
                        List<TipsLevelSettingBean> list = owner.getLevelList();
                        for (int j = 0; j < list.size(); j++) {
                            if (j != editIndex) {
                                TipsLevelSettingBean sizeList = list.get(j);
                                if (startToken >= sizeList.getStartAmount() && startToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }
                                if (endToken >= sizeList.getStartAmount() && endToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }
                                if (startToken <= sizeList.getStartAmount() && endToken >= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }

                            }
                        }
                    } else {
                        // With only the end filled, just that value is tested against each other
                        // level's range.
                        List<TipsLevelSettingBean> list = owner.getLevelList();
                        double endToken = Double.parseDouble(endTokenInput.getText().toString());
                        if (endToken == 0) {
                            showErrorToast(R.string.base_level_feasible_namber);
                            clearInputFields();
                            return true;
                        }
                        for (int j = 0; j < list.size(); j++) {
                            if (j != editIndex) {
                                TipsLevelSettingBean sizeList = list.get(j);
                                if (endToken >= sizeList.getStartAmount() && endToken <= sizeList.getEndAmount()) {
                                    showErrorToast(R.string.base_level_feasible_namber);
                                    clearInputFields();
                                    return true;
                                }

                            }
                        }

                    }
                }
                return false;
            }
        });

        vibrationLabels.add("");
        vibrationLabels.add("");
        vibrationLabels.add("");
        vibrationLabels.add("");

        vibrationSeekbar.initData(vibrationLabels);

        // Colours the label of the chosen step with basic_level_color and the other three with
        // basic_level_text_color.
        vibrationSeekbar.setResponseOnTouch(new CustomSeekbar.ResponseOnTouch() {
            @Override
            public void onTouchResponse(int thumbPosition) {
                switch (thumbPosition) {
                    case 0:
                        vibration1Text.setTextColor(context.getResources().getColor(R.color.basic_level_color));
                        vibration2Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration3Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration4Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        break;
                    case 1:
                        vibration1Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration2Text.setTextColor(context.getResources().getColor(R.color.basic_level_color));
                        vibration3Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration4Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        break;
                    case 2:
                        vibration1Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration2Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration3Text.setTextColor(context.getResources().getColor(R.color.basic_level_color));
                        vibration4Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        break;
                    case 3:
                        vibration1Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration2Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration3Text.setTextColor(context.getResources().getColor(R.color.basic_level_text_color));
                        vibration4Text.setTextColor(context.getResources().getColor(R.color.basic_level_color));
                        break;
                }
            }
        });

        // Each label tap moves the seekbar to its step, 0 to 3 in label order.
        vibration1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationSeekbar.setProgress(0);
            }
        });
        vibration2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationSeekbar.setProgress(1);
            }
        });
        vibration3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationSeekbar.setProgress(2);
            }
        });
        vibration4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationSeekbar.setProgress(3);
            }
        });

        // Saves the level and resets the form for a new one, keeping the popup open.
        saveAndNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Messages are chosen in this order: a missing amount together with a zero
                        // reaction time, then a missing amount alone, then a zero reaction time
                        // alone. Start "5", end empty and 00:00 gives the amount-and-reaction
                        // message.
                        if ((WearUtils.isEmpty(startTokenInput.getText().toString()) || WearUtils.isEmpty(endTokenInput.getText().toString())) && (reactionMinutes == 0) && (reactionSeconds == 0)) {
                            showErrorToast(R.string.base_level_edit_amount_and_reaction);
                        } else if (WearUtils.isEmpty(startTokenInput.getText().toString()) || WearUtils.isEmpty(endTokenInput.getText().toString())) {
                            showErrorToast(R.string.base_level_edit_amount);
                        } else {
                            if (reactionMinutes == 0 && reactionSeconds == 0) {
                                showErrorToast(R.string.base_level_edit_reaction);
                            } else {
                                // If currentLevel is null, the checks pass silently and nothing is
                                // saved.
                                if (currentLevel != null) {
                                    List<TipsLevelSettingBean> list = owner.getLevelList();
                                    double startToken = Double.parseDouble(startTokenInput.getText().toString());
                                    double endToken = Double.parseDouble(endTokenInput.getText().toString());
                                    // Same zero and overlap rules as the keyboard actions; on any
                                    // clash both amount fields are cleared and nothing is written.
                                    if (startToken == 0 || endToken == 0) {
                                        showErrorToast(R.string.base_level_feasible_namber);
                                        clearInputFields();
                                        return;
                                    }
                                    if (startToken > endToken) {
                                        double temp = startToken;
                                        startToken = endToken;
                                        endToken = temp;
                                    }
                                    for (int j = 0; j < list.size(); j++) {
                                        if (j != editIndex) {
                                            TipsLevelSettingBean sizeList = list.get(j);
                                            if (startToken >= sizeList.getStartAmount() && startToken <= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                clearInputFields();
                                                return;
                                            }
                                            if (endToken >= sizeList.getStartAmount() && endToken <= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                clearInputFields();
                                                return;
                                            }
                                            if (startToken <= sizeList.getStartAmount() && endToken >= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                clearInputFields();
                                                return;
                                            }
                                        }
                                    }
                                    // Values are written only after every check passes, with start
                                    // and end in ascending order after the swap.
                                    currentLevel.setStartAmount(startToken);
                                    currentLevel.setEndAmount(endToken);
                                    int reactionTime = reactionMinutes * 60 + reactionSeconds;
                                    currentLevel.setReactionTime(reactionTime);
                                    currentLevel.setVibration(vibrationSeekbar.getProgress() + 1);
                                    // A new level is appended to the list returned by
                                    // getLevelList, and the draft is dropped because it is now
                                    // saved.
                                    if (!isEditing) {
                                        editingLevel = null;
                                        owner.getLevelList().add(currentLevel);
                                    }
                                    showBasicLevelToast();

                                    // 检查level是否有变化
                                    boolean isModified = isLevelModified();
                                    // isLevelModified must run before bindLevel, because bindLevel
                                    // replaces both currentLevel and originalLevel.
                                    // bindLevel(null, -1, false) then prepares a blank new level
                                    // with editIndex -1, and its level label counts the level just
                                    // appended.
                                    if (!isModified) {
                                        // 如果没有变化，调用 notifyLevelChanged
                                        bindLevel(null, -1, false);
                                        owner.notifyLevelChanged(true);
                                    } else {
                                        // 如果有变化，调用 saveTipSettings 保存数据
                                        bindLevel(null, -1, false);
                                        owner.saveTipSettings();
                                    }


                                }
                            }

                        }
                    }
                }, 200);

            }
        });
        // Same checks and writes as save-and-next, but the popup is closed afterwards instead of
        // rebinding a new level.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((WearUtils.isEmpty(startTokenInput.getText().toString()) || WearUtils.isEmpty(endTokenInput.getText().toString())) && (reactionMinutes == 0) && (reactionSeconds == 0)) {
                            showErrorToast(R.string.base_level_edit_amount_and_reaction);
                        } else if (WearUtils.isEmpty(startTokenInput.getText().toString()) || WearUtils.isEmpty(endTokenInput.getText().toString())) {
                            showErrorToast(R.string.base_level_edit_amount);
                        } else {
                            if (reactionMinutes == 0 && reactionSeconds == 0) {
                                showErrorToast(R.string.base_level_edit_reaction);
                            } else {
                                if (currentLevel != null) {
                                    List<TipsLevelSettingBean> list = owner.getLevelList();
                                    double startToken = Double.parseDouble(startTokenInput.getText().toString());
                                    double endToken = Double.parseDouble(endTokenInput.getText().toString());
                                    if (startToken == 0 || endToken == 0) {
                                        showErrorToast(R.string.base_level_feasible_namber);
                                        clearInputFields();
                                        return;
                                    }
                                    if (startToken > endToken) {
                                        double temp = startToken;
                                        startToken = endToken;
                                        endToken = temp;
                                    }
                                    for (int j = 0; j < list.size(); j++) {
                                        if (j != editIndex) {
                                            TipsLevelSettingBean sizeList = list.get(j);
                                            // Unlike save-and-next, a range clash here shows the
                                            // error but keeps the typed amounts in the fields.
                                            if (startToken >= sizeList.getStartAmount() && startToken <= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                return;
                                            }
                                            if (endToken >= sizeList.getStartAmount() && endToken <= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                return;
                                            }
                                            if (startToken <= sizeList.getStartAmount() && endToken >= sizeList.getEndAmount()) {
                                                showErrorToast(R.string.base_level_feasible_namber);
                                                return;
                                            }
                                        }
                                    }
                                    currentLevel.setStartAmount(startToken);
                                    currentLevel.setEndAmount(endToken);
                                    int reactionTime = reactionMinutes * 60 + reactionSeconds;
                                    currentLevel.setReactionTime(reactionTime);
                                    currentLevel.setVibration(vibrationSeekbar.getProgress() + 1);
                                    if (!isEditing) {
                                        editingLevel = null;
                                        owner.getLevelList().add(currentLevel);
                                    }
                                    showBasicLevelToast();

                                    // 检查level是否有变化
                                    boolean isModified = isLevelModified();
                                    // Dismissing runs the dismiss listener, which clears
                                    // originalLevel; isModified has already been computed by then.
                                    if (!isModified) {
                                        // 如果没有变化，调用 notifyLevelChanged
                                        popupWindow.dismiss();
                                        owner.notifyLevelChanged(true);
                                    } else {
                                        // 如果有变化，调用 saveTipSettings 保存数据
                                        owner.saveTipSettings();
                                        popupWindow.dismiss();
                                    }

                                }
                            }

                        }
                    }
                }, 200);

            }
        });
        // The option lists must be filled before initTimePicker, which hands them to the picker.
        initOptionLists();
        initTimePicker();

        // Both amount fields share one filter array.
        InputFilter[] filters = {new CashierInputFilter()};
        startTokenInput.setFilters(filters);
        endTokenInput.setFilters(filters);

        popupWindow.setContentView(contentView);
        // Focusable lets the amount fields receive keyboard input. ADJUST_PAN and
        // INPUT_METHOD_NEEDED let the keyboard open over the full-screen popup.
        popupWindow.setFocusable(true);
        // A fully transparent background, so the layout's own drawing shows across the whole
        // screen.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dropping the snapshot on every close means any later isLevelModified call that
                // is not preceded by bindLevel reports a change.
                originalLevel = null;
            }
        });

    }


    /**
     * Clears only the two amount fields; the reaction time and vibration stay as picked.
     */
    private void clearInputFields() {
        startTokenInput.setText("");
        endTokenInput.setText("");
    }


    // 检查level是否有变化
    private boolean isLevelModified() {
        // With no snapshot, the level counts as changed and the save path is taken.
        if (originalLevel == null) {
            return true;
        }

        // Exact double comparison on each of the four stored values; any single difference counts
        // as a change.
        return originalLevel.getStartAmount() != currentLevel.getStartAmount() ||
                originalLevel.getEndAmount() != currentLevel.getEndAmount() ||
                originalLevel.getReactionTime() != currentLevel.getReactionTime() ||
                originalLevel.getVibration() != currentLevel.getVibration();
    }

    /**
     * Chooses the level to show, snapshots it, and pushes its values into the fields, the picker
     * state and the seekbar. Callers: show, and save-and-next to reset for a new level.
     */
    private void bindLevel(TipsLevelSettingBean currentLevel, int editPosition, boolean isEditing) {
        this.isEditing = isEditing;
        editIndex = editPosition;
        if (!isEditing) {
            // When adding, an earlier draft from the top-area tap takes priority over a blank
            // level.
            if (editingLevel != null) {
                this.currentLevel = editingLevel;
            } else {
                this.currentLevel = new TipsLevelSettingBean();
                // The very first new level with no draft starts with amount 1, so its start field
                // shows "1".
                if (editPosition == 0) {
                    this.currentLevel.setStartAmount(1);
                }
            }
        } else {
            this.currentLevel = currentLevel;
        }
        // Covers a null level passed while editing. The snapshot below is a separate bean built
        // from the four values, so later setter calls on currentLevel do not change it.
        if (this.currentLevel == null) {
            this.currentLevel = new TipsLevelSettingBean();
        }

        // 保存原始数据用于比较
        originalLevel = new TipsLevelSettingBean(this.currentLevel.getStartAmount(),
                this.currentLevel.getEndAmount(),
                this.currentLevel.getReactionTime(),
                this.currentLevel.getVibration());


        if (isEditing) {
            // Editing shows the level string followed by position + 1; adding shows the list size
            // + 1, e.g. three saved levels give 4.
            levelText.setText(owner.getString(R.string.level) + " " + (editPosition + 1));
        } else {
            levelText.setText(owner.getString(R.string.level) + " " + (owner.getLevelList().size() + 1));
        }
        // A zero amount leaves the field empty. A value that WearUtils.isInteger reports as whole
        // is shown without decimals (25.0 as "25"); others are shown as they are (12.5 as "12.5").
        if (this.currentLevel.getStartAmount() != 0) {
            if (WearUtils.isInteger(this.currentLevel.getStartAmount())) {
                startTokenInput.setText((int) this.currentLevel.getStartAmount() + "");

            } else {
                startTokenInput.setText(this.currentLevel.getStartAmount() + "");
            }
        } else {
            startTokenInput.setText("");
        }

        if (this.currentLevel.getEndAmount() != 0) {
            if (WearUtils.isInteger(this.currentLevel.getEndAmount())) {
                endTokenInput.setText((int) this.currentLevel.getEndAmount() + "");

            } else {
                endTokenInput.setText(this.currentLevel.getEndAmount() + "");
            }
        } else {
            endTokenInput.setText("");
        }
        int reactionTime = this.currentLevel.getReactionTime();
        // Splits seconds back into wheel values: 45 gives 0 and 45, 135 gives 2 and 15.
        if (reactionTime < 60) {
            reactionMinutes = 0;
            reactionSeconds = reactionTime;
            timePicker.C(0, reactionTime);
        } else {
            int minutes = reactionTime / 60;
            int seconds = reactionTime % 60;
            reactionMinutes = minutes;
            reactionSeconds = seconds;
            timePicker.C(minutes, seconds);
        }

        // Vibration 1 to 4 maps to seekbar 0 to 3; any other stored value, such as 0 on a fresh
        // bean, is shown as step 3, which a save stores as vibration 4.
        if (this.currentLevel.getVibration() <= 4 && this.currentLevel.getVibration() >= 1) {
            vibrationSeekbar.setProgress(this.currentLevel.getVibration() - 1);
        } else {
            vibrationSeekbar.setProgress(3);
        }


        // Hides save-and-next once 14 levels come before the one shown: editing position 14 hides
        // it, as does adding while the list already holds 14 levels.
        int listSzie = 0;
        if (isEditing) {
            listSzie = editPosition;
        } else {
            listSzie = owner.getLevelList().size();
        }
        if (listSzie >= 14) {
            saveAndNextText.setVisibility(View.GONE);
        } else {
            saveAndNextText.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Shows the toast_basic_level view after a successful save.
     */
    private void showBasicLevelToast() {
        View toast = LayoutInflater.from(context).inflate(R.layout.toast_basic_level, null);
        ToastUtil.showViewToast(context, toast);
    }

    /**
     * Inflates the long toast layout and puts the given string resource into its tv_error text.
     */
    private void showErrorToast(int id) {
        View toast = LayoutInflater.from(context).inflate(R.layout.toast_basic_level_long, null);
        TextView view = toast.findViewById(R.id.tv_error);
        view.setText(context.getString(id));

        ToastUtil.showViewToast(context, toast);
    }

    /**
     * Opens the form for a level: editing when isEditing is true, with editPosition as its list
     * index, or adding when it is false.
     */
    public void show(TipsLevelSettingBean currentLevel, int editPosition, boolean isEditing) {
        try {
            if (popupWindow != null) {


                // Binding happens before the popup appears, so it opens with the level's values
                // already in place.
                bindLevel(currentLevel, editPosition, isEditing);

                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                popupWindow.setAnimationStyle(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
}
