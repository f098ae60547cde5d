/*
 * Shows a centered dialog with the R.style.mydialog theme. Its content is either a view the caller
 * supplies or the inflated dialog_lucky_common layout, which has a title, a message and two
 * buttons. setDialogContent must run before the click-listener setters, because those look up the
 * buttons in contentView and do nothing while it is null. Both content setters size the window to
 * 80% of the display width after the view is set.
 */
package com.obritor.paipaidianjoy.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obritor.paipaidianjoy.R;

public final class CommonDialog extends Dialog {
    /**
     * The activity supplies the inflater and the window manager used to measure the display.
     */
    private Activity activity;
    /**
     * Set only by setDialogContent; the listener setters search this view for the buttons.
     */
    private View contentView;
    private Window window = null;

    public CommonDialog(Activity activity) {
        super(activity, R.style.mydialog);
        this.activity = activity;
    }

    /**
     * 设置对话框的布局属性
     */
    private void applyLayoutParams() {
        // The window is cached in a field, and its current attributes are changed and written
        // back.
        window = getWindow();

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        double factor = 0.8d;
        // For example, a display 1080 pixels wide gives a dialog 864 pixels wide; the height is
        // left as the window's attributes had it.
        lp.width = (int) (d.getWidth() * factor);
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * 为对话框的左端的按钮设置点击事件监听器
     */
    public final void setLeftClickListener(View.OnClickListener listener) {
        if (contentView != null) {
            // 左按钮
            Button btnLeft = (Button) contentView.findViewById(R.id.dialog_btn_Left);
            btnLeft.setOnClickListener(listener);
        }
    }

    /**
     * 设置自定义的view为对话框的内容
     *
     * @param view 新的对话框内容视图
     */
    public final void setCustomView(View view) {
        // This does not update contentView, so the listener setters keep acting on the layout
        // setDialogContent last inflated, or do nothing if it never ran.
        setContentView(view);
        // 设置对话框的布局属性
        applyLayoutParams();
    }

    /**
     * 设置对话框的内容<BR>
     * 传进的参数，如果不要用到，就填入null
     *
     * @param strTitle 对话框的标题
     * @param strMsg   内容部分
     * @param strLeft  对话框左边的按钮
     * @param strRight 对话框右边的按钮
     */
    public final void setDialogContent(String strTitle, String strMsg, String strLeft, String strRight) {
        LayoutInflater popupInflater = LayoutInflater.from(activity);
        View view = popupInflater.inflate(R.layout.dialog_lucky_common, null);
        // Stored so the listener setters find this layout's buttons. A later setCustomView leaves
        // it pointing here.
        contentView = view;

        // 标题
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        // Each null argument hides its view with GONE, so the view takes no space. For example, a
        // null strLeft leaves only the right button showing.
        if (null != strTitle) {
            title.setText(strTitle);
        } else {
            title.setVisibility(View.GONE);
        }

        // 内容
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        if (null != strMsg) {
            msg.setText(strMsg);
        } else {
            msg.setVisibility(View.GONE);
        }

        // 左按钮
        Button btnLeft = (Button) view.findViewById(R.id.dialog_btn_Left);
        if (null != strLeft) {
            btnLeft.setText(strLeft);
        } else {
            btnLeft.setVisibility(View.GONE);
        }

        // 右按钮
        Button btnRight = (Button) view.findViewById(R.id.dialog_btn_Right);
        if (null != strRight) {
            btnRight.setText(strRight);
        } else {
            btnRight.setVisibility(View.GONE);
        }

        // Layout params are applied only after the content view is set, the same order as in
        // setCustomView.
        setContentView(view);

        // 设置对话框的布局属性
        applyLayoutParams();
    }

    /**
     * 为对话框的右端的按钮设置点击事件监听器
     */
    public final void setRightClickListener(View.OnClickListener listener) {
        if (contentView != null) {
            // 右按钮
            Button btnRight = (Button) contentView.findViewById(R.id.dialog_btn_Right);
            btnRight.setOnClickListener(listener);
        }
    }

}
