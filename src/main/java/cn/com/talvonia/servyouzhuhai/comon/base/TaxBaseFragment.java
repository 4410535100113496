/*
 * Gives the app's fragments shared plumbing. Subclasses inflate through the four-argument
 * onCreateView and fill in betweenCreateView. UI requests go up to the host activity when it
 * implements IViewBase, and screen changes go through SwitchController. EventBus registration
 * follows the fragment's create and destroy, not its view.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.baseframework.base.mvp.define.IViewBase;
import com.app.baseframework.base.mvp.imp.SYBaseActivity;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.util.activityswitch.SwitchController;
import com.app.baseframework.view.toast.ToastTools;

import org.simple.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates the layout given to onCreateView and hands the root to
 * betweenCreateView, routes clicks, is registered on EventBus for its whole life (its @Subscriber methods receive
 * posts), and shows loading, toasts and dialogs through its screen.
 */
public class TaxBaseFragment extends Fragment implements View.OnClickListener, IViewBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with onDestroy, not with the view. Subscribers therefore still
        // get posts while the view is gone, for example on the back stack.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This is not a framework override: because of the extra layoutRes, a subclass calls it from
     * its own onCreateView. Inflating with attach false leaves adding the root to the container to
     * the fragment manager.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutRes) {
        View rootView = inflater.inflate(layoutRes, container, false);
        betweenCreateView(rootView);
        return rootView;
    }

    /**
     * Called with the inflated root before onCreateView returns it.
     */
    public void betweenCreateView(View rootView) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void iShowLoading(boolean isShow) {
        Activity activity = getActivity();
        // When the fragment is detached, or the host does not implement IViewBase, nothing is
        // shown.
        if (activity instanceof IViewBase) {
            ((IViewBase) activity).iShowLoading(isShow);
        }
    }

    @Override
    public void iShowToast(String msg) {
        // Toasts do not need the activity, so they still work while the fragment is detached.
        ToastTools.showToast(msg);
    }

    @Override
    public void iShowToast(int resId) {
        ToastTools.showToast(resId);
    }

    @Override
    public void iShowDialog(Object msg) {
        Activity activity = getActivity();
        if (activity instanceof IViewBase) {
            ((IViewBase) activity).iShowDialog(msg);
        }
    }

    @Override
    public void openActivity(AcSwitchBean bean) {
        // A bean with no context takes the host activity. When the fragment is detached, the bean
        // is passed on without one.
        if (bean.getContext() == null && getActivity() != null) {
            bean.addContext(getActivity());
        }
        SwitchController.switchActivity(bean);
    }

    @Override
    public void finishActivity(AcFinishBean bean) {
        Activity activity = getActivity();
        // SYBaseActivity applies the bean itself. Any other activity is simply finished, and the
        // bean is ignored.
        if (activity instanceof SYBaseActivity) {
            ((SYBaseActivity) activity).finishActivity(bean);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
