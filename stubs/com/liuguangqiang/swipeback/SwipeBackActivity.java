/*
 * Small working replacement for the swipe-back library (com.liuguangqiang.swipeback, not served):
 * a drag that starts at the drag edge and moves inward past a quarter of the window finishes the
 * activity.
 */
package com.liuguangqiang.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends AppCompatActivity
{
    private static final int EDGE_DP = 24;
    private SwipeBackLayout.DragEdge dragEdge = SwipeBackLayout.DragEdge.TOP;
    private float startY = -1;

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge)
    {
        this.dragEdge = dragEdge;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            boolean atEdge = dragEdge == SwipeBackLayout.DragEdge.TOP
                    && ev.getY() <= EDGE_DP * getResources().getDisplayMetrics().density;
            startY = atEdge ? ev.getY() : -1;
        }
        else if (startY >= 0 && ev.getY() - startY > getWindow().getDecorView().getHeight() / 4f)
        {
            startY = -1;
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
