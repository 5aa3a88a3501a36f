/*
 * Shows a dialog with three buttons whose labels come from the constructor and whose clicks are
 * forwarded to one callback interface. The theme id is used both as the dialog style and as the
 * window animation resource. onCreate calls initDialog to inflate the layout, set labels and
 * listeners, keep the dialog open on outside touches and size the window to half the screen width.
 * The callback must be set through setClicklistener before any button is pressed, since clicks
 * call it directly.
 */
package com.talviren.sleepdetector.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talviren.sleepdetector.R;

public class MenuDialog extends Dialog {
    private Context mContext;
    private String mTopText;
    private String mMiddleText;
    private String mBottomText;
    private ClickListenerInterface clickListenerInterface;
    private int mTheme;

    /**
     * One method per button, called for the top, middle and bottom button respectively.
     */
    public interface ClickListenerInterface {

        void TopButton();

        void MiddleButton();

        void BottomButton();

    }

    public MenuDialog(Context context, int themeResId, String topText, String middleText, String bottomText) {
        super(context, themeResId);
        mContext = context;
        mTheme = themeResId;
        mTopText = topText;
        mMiddleText = middleText;
        mBottomText = bottomText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    /**
     * Runs from onCreate, so the content view and window size are set before the dialog is first
     * shown.
     */
    public void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.memu_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Button topButton = (Button) view.findViewById(R.id.topButton);
        Button middleButton = (Button) view.findViewById(R.id.middleButton);
        Button bottomButton = (Button) view.findViewById(R.id.bottomButton);

        topButton.setText(mTopText);
        middleButton.setText(mMiddleText);
        bottomButton.setText(mBottomText);

        // Each button gets its own listener instance, but all of them dispatch by view id to the
        // same callback.
        topButton.setOnClickListener(new clickListener());
        middleButton.setOnClickListener(new clickListener());
        bottomButton.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(mTheme);  //添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        //获取屏幕宽度
        DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();
        int width = outMetrics.widthPixels;
        // Only the width is changed; on a screen 1080 pixels wide the dialog becomes 540 pixels
        // wide.
        lp.width = (int) (0.5 * width);   //宽度为屏幕宽度的0.5
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(MenuDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Routes a click to the callback method matching the clicked button's id; any other id is
     * ignored.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.topButton:
                    clickListenerInterface.TopButton();
                    break;
                case R.id.middleButton:
                    clickListenerInterface.MiddleButton();
                    break;
                case R.id.bottomButton:
                    clickListenerInterface.BottomButton();
                    break;
            }
        }
    }
}
