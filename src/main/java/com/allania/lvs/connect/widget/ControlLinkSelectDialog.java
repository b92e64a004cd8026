/*
 * Shows a bottom sheet, inflated from bottom_sheet_control_toy_times, that reports which item view
 * was tapped. onCreate inflates the content and places the window at the bottom, full width with
 * no decor padding. setItemClickListener then attaches handlers to views inside it. Each handled
 * tap passes its view id to the listener and dismisses the sheet.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.WearUtils;

public class ControlLinkSelectDialog extends Dialog {

    public View contentView;

    public Context context;

    public ControlLinkSelectDialog(Context context){
        super(context,R.style.MaterialDialogSheet);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setupWindow();
    }

    public void setupWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_control_toy_times, null);
        setContentView(contentView);
        WearUtils.prepareDialog(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // Zeroing the decor padding, together with the MATCH_PARENT width, lets the sheet reach
        // the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Works only after onCreate has inflated contentView. Before that, or when the id is not in
     * the layout, the call does nothing. The listener may be null, and the tap still dismisses.
     * One listener can serve several ids because it receives the tapped id.
     */
    public void setItemClickListener(int viewId, ClickListener listener){
        if(contentView != null && contentView.findViewById(viewId) != null){
            contentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onViewClick(viewId);
                    }
                   dismiss();
                }
            });
        }

    }


    public interface ClickListener {
        void onViewClick(int viewId);
    }
}
