/*
 * Input filter for the owner's EditText. It snapshots the text before each edit, and after the
 * edit it restores that snapshot if the new non-empty text does not fully match the regex pattern.
 * It then moves the cursor to the end and shows errorMessage as a toast when it is set.
 */
package com.allania.lvs.connect.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.allania.lvs.connect.util.T;

public class PatternTextWatcher implements TextWatcher {

    public String errorMessage;
    public SingleLineEditWidget owner;
    public String pattern;
    public String previousText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 输入不符合规则时恢复为修改前的内容
        if (!s.toString().matches(pattern) && !"".equals(s.toString())) {
            // Example: with pattern [0-9]*, typing a after 12 gives 12a, which fails, so 12 is put
            // back. Empty text is always accepted, so the field can be cleared.
            if (!previousText.equals(s.toString())) {
                owner.editText.setText(previousText);
                owner.editText.setSelection(owner.editText.getText().toString().length());
                if (errorMessage != null) {
                    T.showShortToast(owner.editText.getContext(), errorMessage);
                }
            }
        }
    }


}
