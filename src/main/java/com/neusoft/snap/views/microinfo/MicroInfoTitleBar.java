/*
 * Title bar that shows a tenant name and a back icon and, for the "group" tenant type, a drop-down
 * menu. initViews inflates the bar into itself and, only for the "group" type, registers itself as
 * the click listener of the menu area and builds a MicroInfoMenuView. A click on that area toggles
 * between showMenu and hideMenu according to menuExpanded. The popup is created on the first show
 * and reused after that. Its dismiss listener resets the flag and the arrow icon, so the state
 * stays right however the popup closes. release dismisses the popup and drops the icons and the
 * menu.
 */
package com.neusoft.snap.views.microinfo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.UserPreferences;
import com.yongchun.library.utils.ScreenUtils;

/**
 * 服务号标题栏
 */
public class MicroInfoTitleBar extends RelativeLayout implements View.OnClickListener {
    private Context context;

    //图标icon
    private ImageView menuIcon;

    private LinearLayout menuLayout;

    private TextView nameTextView;

    //弹出menu的背景
    private BitmapDrawable popupBackground;

    //弹出显示界面
    private PopupWindow popupWindow;

    private MicroInfoMenuView menuView;

    //menu展开的标示
    private boolean menuExpanded;

    private ImageView backIcon;

    /**
     * With a null context nothing is inflated and every view field stays null; the public setters
     * then do nothing because they check for null.
     */
    public MicroInfoTitleBar(Context context) {
        super(context);
        if (context == null) {
            return;
        }
        this.context = context;
        initViews();
    }

    public MicroInfoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context == null) {
            return;
        }
        this.context = context;
        initViews();
    }

    /**
     * 初始化标题栏相关的view
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.microinfo_title_bar, this);
        menuLayout = (LinearLayout) findViewById(R.id.microinfo_title_bar_menu_layout);
        nameTextView = (TextView) findViewById(R.id.microinfo_title_bar_name_textview);
        menuIcon = (ImageView) findViewById(R.id.microinfo_title_bar_menu_icon);
        backIcon = (ImageView) findViewById(R.id.microinfo_title_bar_back_icon);
        // The tenant type is read once here, so the click listener and menuView stay as built even
        // if the type changes later; onClick reads it again and ignores an empty or "enterprise"
        // type.
        if (TextUtils.equals("group", UserPreferences.getInstance().getSassTenantType())) {
            menuLayout.setOnClickListener(this);
            //初始化对应的menuView
            menuView = new MicroInfoMenuView(context);
        }
    }

    /**
     * 创建对应的popupWindow
     */
    private void createPopupWindow() {
        // The popup is half as wide as the value ScreenUtils.getScreenWidth(context) returns.
        final int width = ScreenUtils.getScreenWidth(context) / 2;
        // menuView is non-null here until release, because the menu area's click listener, the
        // only route to showMenu, is set together with it in initViews.
        popupWindow = new PopupWindow(menuView.getMenuLayout(), width, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        //设置点击外部可以消失的popupWindow
        popupWindow.setFocusable(true);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it, which fires
        // the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        //popupWindow需要设置这个背景，点击外部才会消失
        popupBackground = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(popupBackground);
        //设置popupWindow的动画
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //popupwindow消失的时候监听事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting here rather than in hideMenu covers every way the popup closes,
                // including outside touches, so the next click shows the menu again.
                menuExpanded = false;
                menuIcon.setBackgroundResource(R.drawable.arrow_down);
            }
        });
    }

    /**
     * menuIcon展开menu的时候将menu显示出来
     */
    private void showMenu() {
        if (popupWindow == null) {
            createPopupWindow();
        }
        if (popupWindow != null) {
            // The popup is placed at the window's top center. The y offset is the menu layout's
            // height plus ScreenUtils.dip2px(context, 30), which puts the popup below the bar.
            popupWindow.showAtLocation(menuLayout, Gravity.TOP | Gravity.CENTER, 0, menuLayout
                    .getHeight() + ScreenUtils.dip2px(context, 30));
        }
        // Set after showing; a later dismissal reverses the flag and arrow through the listener
        // set in createPopupWindow.
        menuExpanded = true;
        menuIcon.setBackgroundResource(R.drawable.arrow_up);
    }

    /**
     * menuIcon折叠的时候隐藏menu
     */
    private void hideMenu() {
        // Only dismisses: the flag and arrow are reset by the dismiss listener. With no popup
        // created yet it does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示返回主页按钮
     */
    public void showBackIcon() {
        if (backIcon != null) {
            backIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏返回主页按钮
     */
    public void hideBackIcon() {
        if (backIcon != null) {
            backIcon.setVisibility(GONE);
        }
    }

    /**
     * 设置后退按钮的监听
     *
     * @param listener
     */
    public void setBackIconClickListener(OnClickListener listener) {
        if (backIcon != null) {
            backIcon.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题栏名字
     *
     * @param name
     */
    public void setTenantName(String name) {
        if (nameTextView != null) {
            nameTextView.setText(name);
        }
    }

    /**
     * 设置标题栏名字字体颜色
     *
     * @param color
     */
    public void setTenantNameTextColor(int color) {
        if (nameTextView != null) {
            nameTextView.setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // initViews wires only the menu area to this listener, so the default branch runs only if
        // some other view registers this bar.
        switch (v.getId()) {
            case R.id.microinfo_title_bar_menu_layout: {
                String sassTenantType = UserPreferences.getInstance().getSassTenantType();
                //类型为空或者是企业形式的，不处理
                if (TextUtils.isEmpty(sassTenantType) || TextUtils.equals("enterprise",
                        sassTenantType)) {
                    return;
                }
                //隐藏menuIcon的时候按钮处于不可点击状态
                if (menuIcon.getVisibility() != VISIBLE) {
                    return;
                }
                //没有展开的时候显示menu
                if (!menuExpanded) {
                    showMenu();
                } else {
                    hideMenu();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public MicroInfoMenuView getMenuView() {
        return menuView;
    }

    /**
     * 释放UI资源
     */
    public void release() {
        // The popup is dismissed before menuIcon is cleared, because the dismiss listener still
        // sets the icon's background.
        hideMenu();
        if (menuIcon != null) {
            menuIcon.setBackgroundDrawable(null);
            menuIcon = null;
        }
        // menuView.release empties the layout that the popup used as its content.
        if (menuView != null) {
            menuView.release();
            menuView = null;
        }
        if (backIcon != null) {
            backIcon.setBackgroundDrawable(null);
            backIcon = null;
        }
        // nameTextView and menuLayout are still held after release.
        popupWindow = null;
    }
}
