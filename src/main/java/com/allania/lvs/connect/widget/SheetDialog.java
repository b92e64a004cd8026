/*
 * Bottom sheet dialog that fills its frame in one of two modes, chosen once in onCreate. In the
 * first mode it shows a prebuilt custom view whose item views dismiss the dialog and report their
 * integer tag to itemListener. In the second it inflates a layout from layoutId whose child views
 * can be wired by id. createSheetItems builds the views for the first mode from a title and
 * labels. customWidth, customHeight and cancelListener are read only when setupContent runs, so
 * they must be set before the dialog is first shown.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.List;

public class SheetDialog extends Dialog {

    /**
     * When non-null, setupContent shows this view with its itemViews and ignores layoutId.
     */
    public View customView;
    public List<View> itemViews;

    public Context context;
    public int layoutId;
    /**
     * Used only when both customWidth and customHeight are non-zero; for example, 300 by 0 falls
     * back to full width and wrap-content height.
     */
    public int customWidth = 0;
    public int customHeight = 0;

    /**
     * Inflated from layoutId in setupContent. It stays null before onCreate and in custom-view
     * mode, so findViewInContent then returns null and setOnClickListenerById does nothing.
     */
    public View contentView;

    public SheetItemOnClicklistener itemListener;

    //通过layout id创建
    public SheetDialog(Context context, int layoutId) {
        super(context, R.style.MaterialDialogSheet);
        this.context = context;
        this.layoutId = layoutId;
    }


    //直接给contentView的方法:直接传入已有view
    public SheetDialog(Context context, View customView, List<View> itemViews, SheetItemOnClicklistener listener) {
        super(context, R.style.MaterialDialogSheet);
        this.context = context;
        this.customView = customView;
        this.itemViews = itemViews;
        this.itemListener = listener;
    }

    /**
     * 通过文字列表创建itemViews,主要作为itemViews的构造方法
     *
     * @param context:上下文引用
     * @param title:上部标题,为空表示跳过创建
     * @param items:按钮列表,为null表示跳过创建
     * @return List<View>:创建成功的view列表,包括最顶部的inflate后的View,用于加入到custom中
     */
    public static List<View> createSheetItems(Context context, String title, List<String> items) {
        // Example: title T with items A and B gives the layout T, line, A, line, B, and returns
        // the list base, T tagged 999, A tagged 0, B tagged 1.
        List<View> views = new ArrayList<View>();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout;
        View base;
        //取出自带Layout:"最上层Layout"
        base = inflater.inflate(R.layout.sheet_content_base, null);
        views.add(base);

        layout = (LinearLayout) base.findViewById(R.id.sheet_content);

        if (!WearUtils.isEmpty(title)) {

            View itemBase = inflater.inflate(R.layout.sheet_item_base, null);
            layout.addView(itemBase);
            View lineBase = inflater.inflate(R.layout.sheet_line_base, null);
            layout.addView(lineBase);

            Button item = (Button) itemBase.findViewById(R.id.sheet_item);
            item.setTag(999);//TODO 标题的tag可能有冲突,先用999
            item.setText(title);
            views.add(item);
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String button = items.get(i);
                View itemBase = inflater.inflate(R.layout.sheet_item_base, null);
                layout.addView(itemBase);
                // A separator follows every item except the last.
                if (i < items.size() - 1) {
                    View lineBase = inflater.inflate(R.layout.sheet_line_base, null);
                    layout.addView(lineBase);
                }

                Button item = (Button) itemBase.findViewById(R.id.sheet_item);
                // The tag is the item's position in items, which itemListener later receives.
                item.setTag(i);
                item.setText(button);
                views.add(item);
            }
        }

        return views;
    }

    public View findViewInContent(int resId) {
        if (contentView != null) {
            return contentView.findViewById(resId);
        }
        return null;
    }

    /**
     * Called from onCreate. After setting the root layout, it docks the window at the bottom,
     * clears the decor padding and widens the window to match its parent.
     */
    public void setupContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View base = inflater.inflate(R.layout.sheet_dialog, null);

        setContentView(base);

        WearUtils.setupDialog(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        FrameLayout contentFram = (FrameLayout) base.findViewById(R.id.sheet_content);
        if (customView != null) {
            contentFram.addView(customView, new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Each item dismisses the dialog before reporting, and its tag is cast to Integer, so
            // every view in itemViews needs an Integer tag.
            if (itemViews.size() > 0) {
                for (View item : itemViews) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SheetDialog.this.dismiss();
                            if (itemListener != null) {
                                itemListener.onItemClick((Integer) view.getTag());
                            }
                        }
                    });
                }
            }
        } else {
            contentView = inflater.inflate(layoutId, null);

            if (customWidth != 0 && customHeight != 0) {
                contentFram.addView(contentView, new LinearLayout.LayoutParams
                        (customWidth, customHeight));
            } else {
                contentFram.addView(contentView, new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        }


        //除弹出框外的透明区域也可以取消
        base.findViewById(R.id.sheet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetDialog.this.dismiss();
            }
        });

        // With no cancelListener, the back key and outside touches can cancel the dialog. With one
        // set, both are turned off, and a click on the outer area goes to cancelListener,
        // replacing the dismiss listener set just above.
        boolean cancel = cancelListener == null;
        setCanceledOnTouchOutside(cancel);
        setCancelable(cancel);

        if (!cancel) {
            base.findViewById(R.id.sheet_layout).setOnClickListener(cancelListener);
        }

    }

    /**
     * The wrapper passes resId to the listener and then dismisses the dialog. It only takes effect
     * once contentView exists, that is, after the dialog has been shown in layoutId mode.
     */
    public void setOnClickListenerById(int resId, ClickListener listener) {
        if (contentView != null) {
            if (contentView.findViewById(resId) != null) {
                contentView.findViewById(resId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick2(resId);
                        }
                        SheetDialog.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Read only by setupContent, so assign it before the dialog is first shown.
     */
    public View.OnClickListener cancelListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setupContent();
    }

    /**
     * objId carries a view resource id from setOnClickListenerById, or the index an
     * IndexClickListener holds.
     */
    public interface ClickListener {
        void onClick2(int objId);
    }

    /**
     * tag is the clicked item's Integer tag, such as an index from createSheetItems or 999 for its
     * title.
     */
    public interface SheetItemOnClicklistener {
        void onItemClick(int tag);
    }
}
