/*
 * Draws a horizontal strip of candidate words from a PinyinIME.DecodingInfo and turns taps on it
 * into callbacks on a CandidateTouchImpl. The first entry of the candidate list is skipped, so
 * list entry i is shown in cell i-1. onDraw lays the cells out left to right, records each cell's
 * hit rectangle in mCandRects, and stores the total width. onMeasure then reports that width, so
 * the view grows or shrinks with its content. Touches are mapped through the stored rectangles:
 * down and move post a PressTimer that highlights the touched cell, and up dispatches the word by
 * its source to the listener set by initialize and clears the highlight.
 */
package com.quavoto.inputmethod.pinyin.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavoto.inputmethod.pinyin.Environment;
import com.quavoto.inputmethod.pinyin.PinyinIME;
import com.quavoto.inputmethod.pinyin.R;
import com.quavoto.inputmethod.pinyin.UserTools;
import com.quavoto.inputmethod.pinyin.Word;
import com.quavoto.inputmethod.pinyin.enums.Candidate_source;

import java.util.Vector;

/**
 * 候选条
 */
public class NineCandidateView extends View {

    /**
     * 候选词点击回调
     */
    private CandidateTouchImpl mCvListener;
    /**
     * 内容高
     */
    private int mContentHeight;
    /**
     * 内容宽
     */
    private float mContentWidth;
    /**
     * 候选条画笔
     */
    private Paint mCandidatesPaint;
    /**
     * 候选条footNote画笔
     */
    private Paint mFootnotePaint;
    /**
     * 候选条FontMetric
     */
    private Paint.FontMetricsInt mFmiCandidates;
    /**
     * 单词最大空白
     */
    private float mCandidateMargin;

    /**
     * 单词最后一格空白额外增加值
     */
    private float mCandidateMarginExtra;

    /**
     * 正常候选词颜色
     */
    private int mNormalCandidateColor;
    /**
     * 被点击候选词颜色
     */
    private int mActiveCandidateColor;
    /**
     * 候选词字体大小
     */
    private int mCandidateTextSize;

    /**
     * 被点击的候选词在当前页的下标
     */
    private int mActiveCandInPage;
    /**
     * 是否点亮被点击词
     */
    private boolean mEnableActiveHighlight = true;
    /**
     * 按下的候选分区时使用的图片
     */
    private Drawable mActiveCellDrawable;
    /**
     * 候选分隔符使用的图片
     */
    private Drawable mSeparatorDrawable;
    /**
     * 候选条显示的文本范围
     */
    private Vector<RectF> mCandRects;
    /**
     * 候选条 候选rect
     */
    private RectF mActiveCellRect;
    /**
     * 已计算的页号，-1表示未计算
     */
    private int mPageNoCalculated = -1;
    /**
     * 定时器
     */
    private PressTimer mTimer = new PressTimer();
    /**
     * 候选词解码信息
     */
    private PinyinIME.DecodingInfo mDecInfo;
    /**
     * 联系人候选的图标
     */
    private Bitmap mContactIcon;

    /**
     * These padding fields are plain ints that start at 0; only mPaddingTop is read, as the top
     * edge of the pressed-cell highlight (plus one) and of every separator.
     */
    int mPaddingLeft;
    int mPaddingRight;
    int mPaddingTop;
    int mPaddingBottom;

    public NineCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources r = context.getResources();

        mActiveCellDrawable = r.getDrawable(R.drawable.candidate_right_press);
        mSeparatorDrawable = r.getDrawable(R.drawable.candidates_vertical_line);

        mCandidateMargin = r.getDimension(R.dimen.candidate_margin_left_right);
        mCandidateTextSize = (int) r.getDimension(R.dimen.candview_font_size);
        // Before the first measure pass getMeasuredHeight returns 0, so this starts at 0.
        mContentHeight = (int) (getMeasuredHeight() * 0.95F);

        mNormalCandidateColor = r.getColor(R.color.candidate_color);
        mActiveCandidateColor = r.getColor(R.color.active_candidate_color);

        mCandidatesPaint = new Paint();
        //开启抗锯齿
        mCandidatesPaint.setAntiAlias(true);
        //set font size
        mCandidatesPaint.setTextSize(mCandidateTextSize);

        // Cached metrics for the paint's current text size; the draw loop uses bottom to extend
        // each hit rectangle below the view.
        mFmiCandidates = mCandidatesPaint.getFontMetricsInt();

        mFootnotePaint = new Paint();
        mFootnotePaint.setAntiAlias(true);
        mFootnotePaint.setColor(r.getColor(R.color.footnote_color));

        mActiveCellRect = new RectF();

        //候选条显示的文本范围
        mCandRects = new Vector<RectF>();

        BitmapDrawable bdIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.contact_icon);
        mContactIcon = bdIcon.getBitmap();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度默认取屏幕宽的1.1倍，绘制后改用内容宽度
        float w;
        // Before any draw has produced a content width, the view asks for 1.1 times the screen
        // width, for example 1188 px on a 1080 px screen.
        w = (float) (Environment.getInstance().getScreenWidth() * 1.1);
        // Once onDraw has stored a nonzero content width, that width is used instead, so the strip
        // can be wider or narrower than the screen.
        if (mContentWidth != w && mContentWidth != 0)
            w = mContentWidth;
        setMeasuredDimension((int) w, getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec));
    }

    public void initialize(CandidateTouchImpl cvListener) {
        this.mCvListener = cvListener;
    }


    /**
     * A null argument is ignored, which keeps the previous candidates on screen.
     */
    public void setDecodingInfo(PinyinIME.DecodingInfo decInfo) {
        if (null != decInfo) {
            mDecInfo = decInfo;
            mPageNoCalculated = -1;
            // New candidates start with no highlighted cell until a touch or showPage turns it on
            // again.
            mEnableActiveHighlight = false;
            invalidate();
        }
    }

    public int getActiveCandidatePosInPage() {
        return mActiveCandInPage;
    }

    /**
     * 显示候选页
     *
     * @param activeCandInPage        活跃页
     * @param enableActiveHighlight   是否可以活跃
     */
    public void showPage(int activeCandInPage, boolean enableActiveHighlight) {

        // Without decoding info there is nothing to draw, so neither the index nor the highlight
        // flag is updated.
        if (null == mDecInfo) return;

        // The index counts cells, so it is one less than the index of the word in mCandidatesList.
        mActiveCandInPage = activeCandInPage;

        if (mEnableActiveHighlight != enableActiveHighlight) {
            mEnableActiveHighlight = enableActiveHighlight;
        }
        invalidate();
    }

    public void enableActiveHighlight(boolean enableActiveHighlight) {
        if (enableActiveHighlight != mEnableActiveHighlight) {
            mEnableActiveHighlight = enableActiveHighlight;
            invalidate();
        }
    }

    /**
     * 图内容大小被改变
     */
    private void onSizeChanged() {
        // Recomputes the text size so that glyphs fill about two thirds of 95% of the view height.
        mContentHeight = (int) (getMeasuredHeight() * 0.95F);

        int fontSize = 1;
        mCandidatesPaint.setTextSize(fontSize);
        mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
        // Raises the size one step at a time until the metrics' height reaches the target; with a
        // measured height of 100 the content height is 95 and the target is 95*2/3 = 63.
        while (mFmiCandidates.bottom - mFmiCandidates.top < mContentHeight
                * 2 / 3) {
            fontSize++;
            mCandidatesPaint.setTextSize(fontSize);
            mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
        }

        // The paint keeps the fitted size in both branches; only the branch without decoding info
        // also stores it in mCandidateTextSize.
        if (null == mDecInfo) {
            mCandidateTextSize = fontSize;
            mCandidatesPaint.setTextSize(mCandidateTextSize);
            mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
        } else {
            // With candidates present, this resets the calculated page, turns off the highlight
            // and redraws.
            setDecodingInfo(mDecInfo);
        }

        mActiveCandInPage = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (null == mDecInfo || mDecInfo.isCandidatesListEmpty())
            return;

        int candCount = mDecInfo.mCandidatesList.size();

        // Hit rectangles are rebuilt from scratch on every draw, so they always match the last
        // drawn layout.
        mCandRects.removeAllElements();

        float xPos = 0;
        float yPos;

        int viewHeight;

        viewHeight = getMeasuredHeight();

        // Starts at 1 because list entry 0 is not shown; cell i-1 holds entry i, and the up
        // handler adds 1 back.
        for (int i = 1; i < candCount; i++) {

            // 单词

            Word candItem = mDecInfo.mCandidatesList.get(i);
            String cand = candItem.getsHanz();

            cand = UserTools.cutContactCandidate(cand);

            float candidate_width = mCandidatesPaint.measureText(cand);

            // Each cell is the text width plus two margins on each side; with 60 px of text and a
            // 10 px margin the cell is 100 px wide.
            float currentItemWidth = candidate_width + mCandidateMargin * 4;

            if (mActiveCandInPage == i - 1 && mEnableActiveHighlight) {
                if (candItem.getSource() == Candidate_source.CONTACT.value) {
                    // A contact cell's highlight also covers the icon area, two icon widths wider
                    // than the text cell.
                    mActiveCellRect.set(xPos, mPaddingTop + 1, xPos + currentItemWidth + mContactIcon.getWidth() * 2, viewHeight);
                } else {
                    mActiveCellRect.set(xPos, mPaddingTop + 1, xPos + currentItemWidth, viewHeight);
                }
                mActiveCellDrawable.setBounds((int) mActiveCellRect.left, (int) mActiveCellRect.top, (int) mActiveCellRect.right,
                        (int) mActiveCellRect.bottom);
                mActiveCellDrawable.draw(canvas);
            }


            if (mActiveCandInPage == i - 1 && mEnableActiveHighlight) {
                mCandidatesPaint.setColor(mActiveCandidateColor);
            } else {
                mCandidatesPaint.setColor(mNormalCandidateColor);
            }


            // The list was cleared before the loop, and the loop adds at most candCount-1
            // rectangles, so this adds one rectangle per cell.
            if (mCandRects.size() < candCount) {

                mCandRects.add(new RectF());
                RectF r = mCandRects.elementAt(mCandRects.size() - 1);

                // The rectangle overlaps its neighbours by one pixel on each side and reaches
                // below the view, so touches on a shared edge or the bottom row still hit a cell.
                r.set(xPos - 1, 0, xPos + currentItemWidth + 1, mFmiCandidates.bottom + viewHeight);
            }


            candidate_width = mCandidatesPaint.measureText(cand);
            // Centres the text in its cell; the offset equals two margins, 20 px in the example
            // above.
            float x = currentItemWidth / 2 - candidate_width / 2;

            // The baseline sits at two thirds of the view height.
            yPos = viewHeight * 2 / 3;
            //绘制候选词
            canvas.drawText(cand, xPos + x, yPos, mCandidatesPaint);

            if (candItem.getSource() == Candidate_source.CONTACT.value) {

                // The contact icon is drawn right after the text at a quarter of the height, and
                // the next cell starts two icon widths further right.
                canvas.drawBitmap(mContactIcon, xPos + x + candidate_width, viewHeight / 4, mCandidatesPaint);
                xPos += mContactIcon.getWidth() * 2;
            }

            xPos += currentItemWidth;


            // A separator closes every cell, including the last one.
            drawVerticalSeparator(canvas, xPos, viewHeight);
        }

        //图宽有可能变了
        if (mContentWidth != xPos) {
            // Storing the new width and requesting layout makes onMeasure report the real content
            // width on the next pass.
            mContentWidth = xPos;
            requestLayout();
        }
    }

    private float drawVerticalSeparator(Canvas canvas, float xPos, float yPos) {

        mSeparatorDrawable.setBounds((int) xPos, mPaddingTop, (int) xPos
                + mSeparatorDrawable.getIntrinsicWidth(), (int) yPos);
        mSeparatorDrawable.draw(canvas);

        // The returned width is not added to xPos by the caller, so each separator is drawn over
        // the start of the next cell.
        return mSeparatorDrawable.getIntrinsicWidth();
    }

    /**
     * 位置映射
     */
    private int mapToItemInPage(int x, int y) {
        // Returns a cell index that matches the drawing order; the caller adds 1 to get the list
        // index.
        int candRectCount = mCandRects.size();
        int retVal = -1;

        // The first rect that strictly contains the point wins. A point at or beyond the measured
        // width, within the last rect's vertical span, yields the last cell. Anything else yields -1.
        for (int i = 0; i < candRectCount; i++) {
            RectF r = mCandRects.elementAt(i);

            if (r.left < x && r.right > x && r.top < y && r.bottom > y)
                return i;

            if (-1 == retVal) {

                int nMeasuredWidth = getMeasuredWidth();
                RectF lastRect = mCandRects.elementAt(mCandRects.size() - 1);

                if (nMeasuredWidth <= x && lastRect.top < y && lastRect.bottom > y)
                    return mCandRects.size() - 1;
            }
        }

        return retVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouchEventReal(event);
        // Every event is reported as consumed, so this view receives the full gesture, including
        // move and up.
        return true;
    }

    public boolean onTouchEventReal(MotionEvent event) {
        if (null == mDecInfo || mDecInfo.isCandidatesListEmpty())
            return true;

        int x = (int) event.getX();
        int y = (int) event.getY();

        int activeCandInPage;

        switch (event.getAction()) {

            // Down only starts the highlight timer; nothing is committed until the finger is
            // lifted.
            case MotionEvent.ACTION_DOWN:
                activeCandInPage = mapToItemInPage(x, y);
                if (activeCandInPage >= 0) {
                    // With a zero delay, the handler runs the highlight as its next message
                    // instead of inside this touch callback.
                    mTimer.startTimer(0, activeCandInPage);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                activeCandInPage = mapToItemInPage(x, y);
                // A new highlight is posted only when the finger crosses into a different cell, so
                // moving within one cell does not repost the timer.
                if (activeCandInPage >= 0
                        && activeCandInPage != mTimer.getActiveCandOfPageToShow()) {
                    mTimer.startTimer(0, activeCandInPage);
                }

                break;
            case MotionEvent.ACTION_UP:
                activeCandInPage = mapToItemInPage(x, y);
                if (activeCandInPage >= 0) {
                    invalidate();

                    // Adds 1 because cell indexes skip list entry 0.
                    Word word = mDecInfo.mCandidatesList.get(activeCandInPage + 1);
                    int source = word.getSource();
                    // Base and user words are reported with their cell index, while date, time and
                    // contact words are reported with this view; any source not listed falls
                    // through to the user-word callback.
                    if (source == Candidate_source.BASE.value) {
                        mCvListener.onTouchFromBaseWord(activeCandInPage, word, true);

                    } else if (source == Candidate_source.DATE.value || source == Candidate_source.TIME.value) {
                        mCvListener.onTouchFromDateWord(this, word, true);
                    } else if (source == Candidate_source.CONTACT.value) {
                        mCvListener.onTouchFromContactWord(this, word, true);
                    } else {
                        mCvListener.onTouchFromUserWord(activeCandInPage, word);
                    }
                }
                // The highlight is cleared after every up, whether or not a cell was hit.
                enableActiveHighlight(false);
                break;

            // The cancel case is last, so it does not fall through into any other case.
            case MotionEvent.ACTION_CANCEL:
                enableActiveHighlight(false);
        }

        return true;
    }

    /*滑动候选词选词定时器*/

    private class PressTimer extends Handler implements Runnable {

        /**
         * Set when a highlight is posted and cleared when it runs or is removed, so removeTimer
         * only removes callbacks that are still waiting.
         */
        private boolean mTimerPending = false;

        /**
         * The cell to highlight when the posted run fires; the move handler compares against it to
         * skip reposting the same cell.
         */
        private int mActiveCandOfPage;

        public PressTimer() {
        }

        public void startTimer(long delay, int activeCandOfPage) {
            // mTimer refers to this same instance, so any highlight still waiting is dropped
            // before a new one is posted.
            mTimer.removeTimer();
            this.postDelayed(this, delay);
            mTimerPending = true;
            mActiveCandOfPage = activeCandOfPage;
        }

        public int getActiveCandOfPageToShow() {
            return mActiveCandOfPage;
        }

        public boolean removeTimer() {
            if (mTimerPending) {
                mTimerPending = false;
                this.removeCallbacks(this);
                return true;
            }

            return false;
        }

        public boolean isPending() {
            return mTimerPending;
        }

        @Override
        public void run() {
            // Runs on the looper of the thread that created the view and highlights the stored
            // cell.
            showPage(mActiveCandOfPage, true);
            invalidate();
            mTimerPending = false;
        }
    }

}
