/*
 * Builds a permission notice in code inside BaseView's root layout: a centered title, a detail
 * paragraph below it and a full-width button below that. initView creates the three views and
 * keeps the two text views in fields so that setTips can later replace their default text. Button
 * clicks go through onClick to whichever Callback setTips stored last. setTips writes into views
 * that initView creates, so initView has to have run first.
 */
package fusion.mj.communal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseView;
import fusion.mj.communal.ui.base.DrawableUtils;

/**
 * Package-private, so only code in this dialog package can create the view or implement its
 * Callback.
 */
class PermissionTipView extends BaseView implements View.OnClickListener {

    private TextView titleText;
    private TextView detailText;

    /**
     * Set only by setTips; while it is null, pressing the button does nothing.
     */
    private Callback callback;

    public PermissionTipView(Context context) {
        super(context);
    }

    /**
     * A null or empty title or detail keeps the default text from initView, but the callback is
     * always replaced, so passing null clears an earlier one.
     */
    public void setTips(String title,String detail,Callback callback) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(detail)) {
            detailText.setText(detail);
        }
        this.callback = callback;
    }

    @Override
    protected void initView() {
        titleText = new TextView(getContext());
        // The generated id is what the detail text's BELOW rule refers to; without it the two
        // views would overlap.
        titleText.setId(generateViewId());
        titleText.setText("已禁用权限，请手动授予");
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParam.setMargins(dp2px(20),dp2px(20),dp2px(20),dp2px(20));

        getRootLayout().addView(titleText, titleTextParam);

        detailText = new TextView(getContext());
        detailText.setId(generateViewId());
        detailText.setTextColor(Color.BLACK);
        detailText.setText("存储、设备信息权限已禁用，需前往设置开启,才能正常体验游戏，若有疑问，请联系客服QQ123456789");
        RelativeLayout.LayoutParams detailTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are plain pixel values passed as they are, while the title's margins go
        // through dp2px.
        detailTextParam.setMargins(30,20,30,20);
        detailTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailTextParam.addRule(RelativeLayout.BELOW,titleText.getId());

        getRootLayout().addView(detailText, detailTextParam);

        Button button = new Button(getContext());
        styleButton(button);
        button.setOnClickListener(this);
        button.setText("Go to Setting");
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        buttonParams.addRule(RelativeLayout.BELOW,detailText.getId());
        // Spacing comes from the button's own minimum height with integer division: a 96 px
        // minimum gives 48 px above and 32 px below.
        buttonParams.topMargin = button.getMinimumHeight() / 2;
        buttonParams.bottomMargin = button.getMinimumHeight() / 3;

        getRootLayout().addView(button,buttonParams);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onAction();
        }
    }

    private void styleButton(Button button) {
        button.setTextColor(Color.WHITE);
        button.setBackground(DrawableUtils.createButtonBackground());
    }

    /**
     * The only hook for the settings button; onClick calls onAction once per press.
     */
    interface Callback{
        void onAction();
    }
}
