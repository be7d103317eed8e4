package fusion.mj.communal.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FragmentActivity whose content is a single FrameLayout that holds the fragments.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private static final String KEY_CONTAINER_ID = "fusion_container_id";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the same id across re-creation so restored fragments find their container.
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, 0);
        }
        if (containerId == 0) {
            containerId = View.generateViewId();
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);
        initContent();
        initListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    /**
     * Id of the fragment container view.
     */
    public int getContainerId() {
        return containerId;
    }

    protected abstract void initContent();

    protected abstract void initListeners();
}
