/*
 * Fills two description text views from the banned_generating_link format strings, each with one
 * tappable, colored phrase. It extends NewCommonDialog, supplies its layout through getLayoutId
 * and adds the span setup after the base initView. Tapping the terms phrase or the here phrase
 * calls the matching OnTextClickListener method when a listener is set, then dismisses the dialog.
 */
package com.allania.lvs.connect.widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.allania.lvs.connect.R;

public class ControlLinkBanDialog extends NewCommonDialog {

    @BindView(R.id.tv_des1)
    public TextView                tvDes1;
    @BindView(R.id.tv_des2)
    public TextView                tvDes2;
    public OnTextClickListener     listener;

    @Override
    public void initView() {
        // The base initView runs first so its setup is finished before tvDes1 and tvDes2 are
        // written.
        super.initView();
        setupTermsText();
        setupClickableText();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_control_link_ban;
    }

    public final void setupTermsText(){
        String terms_and_conditions = context.getString(R.string.terms_and_conditions);
        String banned_generating_link_des1 = String.format(context.getString(R.string.banned_generating_link_des1), terms_and_conditions);
        // The phrase is found with indexOf after formatting, so the format string must produce
        // text that contains it. Otherwise indexOf returns -1 and setSpan throws. For example, a
        // phrase of length 5 found at index 12 gets both spans over 12 to 17.
        int high_light_start = banned_generating_link_des1.indexOf(terms_and_conditions);
        SpannableStringBuilder ss2 = new SpannableStringBuilder(banned_generating_link_des1);
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.buttom_select_background));
        // The color span and the click span cover the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside them.
        ss2.setSpan(span, high_light_start, high_light_start + terms_and_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Dismisses even when no listener is set.
                if(listener != null)
                    listener.onClickTerms();
                dismiss();
            }

            // The empty override drops ClickableSpan's default underline and link color, so only
            // the ForegroundColorSpan color shows.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }

        }, high_light_start, high_light_start + terms_and_conditions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the phrase would
        // not respond. The transparent highlight hides the press highlight.
        tvDes1.setMovementMethod(new LinkMovementMethod());
        tvDes1.setText(ss2);
        tvDes1.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    /**
     * Same steps as setupTermsText for the second line, using the clickable_here phrase and
     * onClickHere.
     */
    public final void setupClickableText(){
        String clickable = context.getString(R.string.clickable_here);
        String banned_generating_link_des2 = String.format(context.getString(R.string.banned_generating_link_des2), clickable);
        int high_light_start = banned_generating_link_des2.indexOf(clickable);
        SpannableStringBuilder ss2 = new SpannableStringBuilder(banned_generating_link_des2);
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.buttom_select_background));
        ss2.setSpan(span, high_light_start, high_light_start + clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(listener != null)
                    listener.onClickHere();
                dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        }, high_light_start, high_light_start + clickable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDes2.setMovementMethod(new LinkMovementMethod());
        tvDes2.setText(ss2);
        tvDes2.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    /**
     * Read at tap time, so it can be set before or after the dialog is shown.
     */
    public void setOnTextClickListener(OnTextClickListener listener){
        this.listener = listener;
    }

    public interface OnTextClickListener{
        void onClickHere();
        void onClickTerms();
    }
}
