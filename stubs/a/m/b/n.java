// Stand-in for an obfuscated support library's pull-to-refresh layout, which no registry serves under
// this name: it holds one child, and a pull down while enabled and the child is at its top calls the listener.
package a.m.b;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class n extends ViewGroup {
    public interface a {
        void a();
    }

    private a listener;
    private boolean refreshing;
    private float pullStartY = -1;
    private final float pullDistance;

    public n(Context context) {
        super(context);
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(a listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return isEnabled();
    }

    private boolean pulled(MotionEvent event) {
        View child = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean atTop = child == null || !child.canScrollVertically(-1);
                pullStartY = isEnabled() && !refreshing && atTop ? event.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 || event.getY() - pullStartY < pullDistance) {
                    return false;
                }
                pullStartY = -1;
                refreshing = true;
                if (listener != null) {
                    listener.a();
                }
                return true;
            default:
                pullStartY = -1;
                return false;
        }
    }
}
