/*
 * Lays out a row of equally sized items in a clipped viewport and scrolls them by touch through an
 * Android Scroller, whose final position is the shared scroll state. setBounds must run first; it
 * sets the viewport and starts the scroller at the origin. onPressed records the start point,
 * onDragMove moves the content once a press has lasted past 300 ms, and onFling otherwise starts
 * an animated scroll. draw advances the animation, clamps the position and calls the subclass's
 * drawItem for visible items, and hitTest maps a touch back to a row and column.
 */
package com.calriLia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Scroller;

public abstract class ScrollPanel {


    //需要显示总行列数
    private int itemCount;
    //滚动类
    private final Scroller scroller;
    //按下时间
    private long downTime;

    //1: 沿X方向排列滚动, 0: 沿Y方向排列滚动
    private final int orientation;
    //当前滚动位置
    private int currentX;
    /**
     * Screen position of item 0 at the last draw, which hitTest also reads.
     */
    private int currentY;
    //绘制区域
    private int originX;
    private int originY;
    private int totalWidth;
    private int totalHeight;

    //每行列绘制的宽高
    private int itemWidth;
    private int itemHeight;
    //开始拖动屏幕点
    private int downX;
    private int downY;
    /**
     * Scroller final position at press time, so that a drag offsets from it.
     */
    private int startScrollX;
    private int startScrollY;
    private Rect viewport;
    /**
     * Set once a press turns into a drag, which stops onFling from also scrolling.
     */
    private boolean dragging;

    public ScrollPanel(Context ctx, int numItems) {
        scroller = new Scroller(ctx);
        itemCount = numItems;
        // Fixed here, so only the horizontal branches run.
        orientation = 1;
    }

    public void onPressed(float x, float y) {
        dragging = false;
        downTime = System.currentTimeMillis();
        downX = (int) x;
        downY = (int) y;
        // Starting from the final position lets a new press continue from where an unfinished
        // animation would stop.
        startScrollX = scroller.getFinalX();
        startScrollY = scroller.getFinalY();
    }

    public final void setItemCount(int count) {
        itemCount = count;
    }

    public final void setBounds(int x, int y, int w, int h, int itemWidth, int itemHeight) {
        originX = x;
        originY = y;
        totalWidth = w;
        totalHeight = h;
        viewport = new Rect(x, y, x + w, y + h);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // Item 0 starts at the viewport's left edge.
        scroller.setFinalX(x);
        scroller.setFinalY(y);
    }

    public abstract void drawItem(int index, int x, int y, Canvas g);

    public final void draw(Canvas g) {
        // computeScrollOffset advances a running animation; when none is running, the final
        // position is used.
        if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
            currentY = scroller.getCurrY();
        } else {
            currentX = scroller.getFinalX();
            currentY = scroller.getFinalY();
        }
        g.save();
        g.clipRect(viewport);

        // Example: origin 0, width 300 and five items of 100 keep currentX between -200 and 0, so
        // -250 becomes -200.
        if (orientation == 1) {
            // This clamps so the content never leaves a gap. If the content is narrower than the
            // panel, the first check pins it at the origin.
            if (currentX + itemWidth * itemCount < originX + totalWidth) {
                currentX = Math.min(originX, originX + totalWidth - itemWidth * itemCount);
                scroller.setFinalX(currentX);
            } else if (currentX > originX) {
                currentX = originX;
                scroller.setFinalX(currentX);
            }
        } else {
            if (currentY + itemHeight * itemCount < originY + totalHeight) {
                currentY = Math.min(originY, originY + totalHeight - itemHeight * itemCount);
                scroller.setFinalY(currentY);
            } else if (currentY > originY) {
                currentY = originY;
                scroller.setFinalY(currentY);
            }
        }
        int y = currentY, x = currentX;
        for (int i = 0; i < itemCount; i++) {
            if (orientation == 1) {
                x = currentX + itemWidth * i;
                // Skips items that lie fully outside the viewport.
                if (x + itemWidth < originX || x > originX + totalWidth) {
                    continue;
                }
            } else if (orientation == 0) {
                y = currentY + itemHeight * i;
                if (y + itemHeight < originY || y > originY + totalHeight) {
                    continue;
                }
            }
            drawItem(i, x, y, g);
        }
        g.restore();
    }

    public final int getOriginX() {
        return originX;
    }

    public void onDragMove(float x, float y) {
        // Only presses held longer than 300 ms drag, and the content then follows the finger one
        // to one from the press point.
        long dt = System.currentTimeMillis() - downTime;
        if (dt > 300) {
            dragging = true;
            scroller.setFinalX(startScrollX + ((orientation == 1)
                    ? ((int) x - downX)
                    : 0));
            scroller.setFinalY(startScrollY + ((orientation == 0)
                    ? ((int) y - downY)
                    : 0));
        }
    }

    public final void scrollBy(int size) {
        // Animates over 500 ms by size pixels along the scroll axis, starting from the final
        // position.
        scroller.startScroll(
                scroller.getFinalX(), scroller.getFinalY(),
                (orientation == 1) ? size : 0,
                (orientation == 0) ? size : 0,
                500
        );
    }

    public final int[] hitTest(int x, int y) {
        // Returns {row, column} from the last drawn position, capped at the last item, or null
        // outside the viewport; itemWidth and itemHeight must be nonzero. Example: currentX -200,
        // x 50 and itemWidth 100 give column 2.
        if (viewport.contains(x, y)) {
            if (orientation == 0) {
                int row = (y - currentY) / itemHeight;
                return new int[]{row >= itemCount ? itemCount - 1 : row,
                    (x - originX) / itemWidth};
            } else if (orientation == 1) {
                int col = (x - currentX) / itemWidth;
                col = (col >= itemCount ? itemCount - 1 : col);
                return new int[]{(y - originY) / itemHeight, col};
            }
        }
        return null;
    }

    public final int getOriginY() {
        return originY;
    }

    public void onFling(float x, float y) {
        if (!dragging) {
            // A quick swipe scrolls twice the finger travel over one second.
            scroller.startScroll(
                    scroller.getFinalX(), scroller.getFinalY(),
                    (orientation == 1) ? ((int) x - downX) * 2 : 0,
                    (orientation == 0) ? ((int) y - downY) * 2 : 0,
                    1000
            );
        }
    }

    public final int getTotalWidth() {
        return totalWidth;
    }

    public final int getTotalHeight() {
        return totalHeight;
    }
}
