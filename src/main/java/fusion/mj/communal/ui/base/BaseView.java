package fusion.mj.communal.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Builds a view tree in code on a white RelativeLayout root.
 * The constructor creates the root and then calls {@link #initView()}, so subclass
 * fields are not yet initialised by their own initialisers when initView() runs.
 */
public abstract class BaseView {

    private final Context hostContext;
    private final RelativeLayout rootLayout;

    public BaseView(Context context) {
        this.hostContext = context;
        this.rootLayout = new RelativeLayout(context);
        this.rootLayout.setBackgroundColor(Color.WHITE);
        int padding = dp2px(10);
        this.rootLayout.setPadding(padding, padding, padding, padding);
        initView();
    }

    /**
     * Adds the child views to {@link #getRootLayout()}.
     */
    protected abstract void initView();

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * The view to hand to setContentView.
     */
    public View getContentView() {
        return rootLayout;
    }

    public Context getHostContext() {
        return hostContext;
    }

    public Context getContext() {
        return hostContext;
    }

    public int dp2px(int dp) {
        float density = hostContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public int generateViewId() {
        return View.generateViewId();
    }
}
