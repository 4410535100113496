/*
 * A page view that fills its parent, inflates the subclass's layout into itself and then lets the
 * subclass look up its views. Subclasses supply the layout id through getInflateView and
 * optionally override initViews.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * One page of a page screen (BasePageActivity): inflates its layout into itself, then finds its views.
 */
public abstract class BasePage extends RelativeLayout {
    public BasePage(Context context) {
        this(context, null);
    }

    public BasePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The view is attached to this layout, so the layout's root becomes a child of the page.
        LayoutInflater.from(context).inflate(getInflateView(), this, true);
        // This runs inside the constructor, before any subclass field initializers, so initViews
        // must not rely on them.
        initViews();
    }

    public abstract int getInflateView();

    public void initViews() {
    }
}
