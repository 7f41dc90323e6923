/*
 * Small working replacement for the swipe-back library (com.liuguangqiang.swipeback, not served):
 * the edges a swipe may start from; the app drags from the top.
 */
package com.liuguangqiang.swipeback;

public class SwipeBackLayout
{
    public enum DragEdge
    {
        /**
         * The library also has LEFT, RIGHT and BOTTOM.
         */
        TOP
    }
}
