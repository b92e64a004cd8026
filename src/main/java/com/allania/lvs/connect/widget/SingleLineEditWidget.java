/*
 * Single-line text input shown in a CommonDialog. The constructor inflates the edit layout,
 * creates the dialog with the given title and message, shows it, and only then sets the inflated
 * view as its content, so the dialog is already visible when construction returns. The other
 * methods act on the stored views or forward listeners to the dialog, which is non-null after
 * construction.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allania.lvs.connect.R;

/***
 * 单行输入框控件
 */
public class SingleLineEditWidget {

    public Context context;
    public CommonDialog dialog = null;
    public TextView titleView;
    public EditText editText;
    public String title;
    public String message;

    public SingleLineEditWidget(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        initDialog();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setCheckListener(CommonDialog.CheckListener checkListener) {
        dialog.setCheckListener(checkListener);
    }

    public void setClickListener(CommonDialog.ClickListener clickListener) {
        dialog.setClickListener(clickListener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Changes the title TextView inside the inflated layout, not the title given to CommonDialog.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Moves the cursor to the end of the new value, so further typing appends.
     */
    public void setValue(String value) {
        editText.setText(value);
        editText.setSelection(editText.length());
    }

    public void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_edit_common_layout, null, false);
        titleView = view.findViewById(R.id.tv_title);
        editText = view.findViewById(R.id.edt_value);

        dialog = new CommonDialog(context, null, title, message, false, 250, 160,null);
        dialog.show();
        dialog.setContent(view);
    }
}
