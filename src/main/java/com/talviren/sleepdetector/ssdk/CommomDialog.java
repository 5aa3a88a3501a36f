/*
 * Builds a confirm/cancel dialog from the dialog_commom layout and reports which button was
 * pressed to an OnCloseListener. Callers pass the content text to the constructor and set the
 * title and button labels with chained setters, then call show(). onCreate runs initView, which
 * copies each non-empty stored text onto its view. The cancel button always dismisses the dialog
 * itself, but the submit button only calls the listener, so closing on confirm is the listener's
 * job, as the static dialog helper does.
 */
package com.talviren.sleepdetector.ssdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.R;

public class CommomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Text is held here until initView runs; a null or empty value leaves the layout's own text in
     * place.
     */
    private String title,contentStr,negativeName,positiveName;
    private TextView titleTxt,contentTxt, submitTxt, cancelTxt;
    private OnCloseListener listener;
    public CommomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommomDialog(Context context, int themeResId,String str) {
        super(context, themeResId);
        this.context = context;
        contentStr=str;
    }

    public CommomDialog(Context context, int themeResId,String str,OnCloseListener listener) {
        super(context, themeResId);
        this.context = context;
        contentStr=str;
        this.listener=listener;
    }

    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Each setter only stores its value, which reaches the view in initView during onCreate, so it
     * must be called before the first show(); a later call does not update a dialog that has
     * already been created.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);

        this.setCanceledOnTouchOutside(false); // 点击外部不关闭

        initView();
    }

    /**
     * 初始化界面的确定和取消监听器
     */
    private void initView() {

        titleTxt=(TextView)findViewById(R.id.title);
        contentTxt=(TextView)findViewById(R.id.tv_content);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt=(TextView)findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        if (!TextUtils.isEmpty(contentStr))
            contentTxt.setText(contentStr);
        if (!TextUtils.isEmpty(positiveName))
            submitTxt.setText(positiveName);
        if (!TextUtils.isEmpty(negativeName))
            cancelTxt.setText(negativeName);
        if (!TextUtils.isEmpty(title))
            titleTxt.setText(title);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Confirm passes true to the listener but does not dismiss, so with no listener a
            // submit click does nothing visible.
            case R.id.submit: {
                if (listener != null) {
                    listener.onClick(this, true);
                }
            }
            break;
            // Cancel notifies the listener first and then dismisses whether or not a listener is
            // set.
            case R.id.cancel: {
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
            }
            break;

        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * Shows a one-off dialog titled Tips whose listener dismisses on confirm; cancel is dismissed
     * by onClick itself, so either button closes it.
     */
    public static void dialog(Context context, String content){
        CommomDialog commomDialog=new CommomDialog(context, R.style.mydialog,content
                ,new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm){
                    dialog.dismiss();
                }
            }
        });
        commomDialog.setTitle("Tips").show();
    }
}
