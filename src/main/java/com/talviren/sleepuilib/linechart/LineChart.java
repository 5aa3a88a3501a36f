package com.talviren.sleepuilib.linechart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talviren.sleepuilib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义折线图View
 */
public class LineChart extends View {

    /**
     * One Paint is reused and reset at the start of each frame.
     */
    private Paint mPaint = new Paint();

    private int realWidth = 0;
    private int realHeight = 0;

    private Bitmap moon;
    private Bitmap sun;

    private float bottomLabelHeight = 0;

    private float blockHeight = 0;
    private float bottomDis;

    private List<LineHisData> hisDatas;

    private int bottomBg1 = 0X11000000;
    private int bottomBg2 = 0X11FFFFFF;
    private int bottomTextColor = 0XBCFFFFFF;

    private final int[] bottomBgs = new int[]{bottomBg1, bottomBg2};

    private int wakeColor = 0XFFAAC082;//清醒时候的颜色
    private int beginColor = 0XFF84A0CF;//准备入睡的颜色
    private int lightColor = 0XFFDBA660;//浅睡眠的颜色
    private int deepColor = 0XFFC07579;//深睡眠的颜色

    /**
     * Screen y grows downward, so wakeY < beginY < lightY < deepY < zeroY. Awake cells get the
     * tallest bars and deep sleep the shortest.
     */
    private float zeroY = 0; // 零刻度的坐标
    private float wakeY = 0; // 清醒的坐标
    private float beginY = 0; // 准备入睡 的坐标
    private float lightY = 0; // 浅睡眠 的坐标
    private float deepY = 0; // 深睡眠 的坐标


    private RectF mRectF = new RectF();

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public LineChart(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see #View(Context, AttributeSet, int)
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @see #View(Context, AttributeSet)
     */
    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute or style resource. This constructor of View allows
     * subclasses to use their own base style when they are inflating.
     * <p/>
     * When determining the final value of a particular attribute, there are four
     * inputs that come into play:
     * <ol>
     * <li> Any attribute values in the given AttributeSet.
     * <li> The style resource specified in the AttributeSet (named "style").
     * <li> The default style specified by <var>defStyle</var>.
     * <li> The base values in this theme.
     * </ol>
     * <p/>
     * Each of these inputs is considered in-order, with the first listed taking
     * precedence over the following ones. In other words, if in the
     * AttributeSet you have supplied <code>&lt;Button * textColor="#ff000000"&gt;</code>
     * , then the button's text will <em>always</em> be black, regardless of
     * what is specified in any of the styles.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     * @see #View(Context, AttributeSet, int)
     */
    public LineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Converts dp to pixels, rounding to nearest.
     */
    protected int dip2px(float f) {
        return (int) (getResources().getDisplayMetrics().density * f + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        //获得控件的最大宽
        int width = MeasureSpec.getMode(widthMeasureSpec);
        // A width or height that is not EXACTLY falls back to 320dp by 160dp.
        if (width != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(320), MeasureSpec.EXACTLY);
        }
        if (sizeHeightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(160), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, realHeight 480 gives bottomLabelHeight 60 (integer division), bottomDis 20
        // and blockHeight 460/3 ≈ 153.3. wakeY then lands exactly on the top padding edge, and
        // beginY sits half a block above lightY.
        realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        //计算出图表底部标在的高度
        bottomLabelHeight = realHeight / 8;

        //计算出图标底部间距
        bottomDis = bottomLabelHeight / 3;

        //计算出每一个色块的高度
        blockHeight = (float) (realHeight - bottomDis) / (float) 3;

        zeroY = getHeight() - getPaddingBottom() - bottomDis;
        deepY = zeroY - blockHeight;
        lightY = deepY - blockHeight;
        wakeY = lightY - blockHeight;
        beginY = lightY - blockHeight / 2;
    }


    public void setHisDatas(List<LineHisData> hisDatas) {
        // The list is kept by reference. Both bitmaps are decoded again on every call.
        this.hisDatas = hisDatas;
        moon = BitmapFactory.decodeResource(getResources(), R.drawable.moon);
        sun = BitmapFactory.decodeResource(getResources(), R.drawable.sun);
        resetAnimation();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden view draws nothing, not even the background from super.onDraw.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        super.onDraw(canvas);
        mPaint.reset();
        mPaint.setAntiAlias(true);

        // Replaces an empty list with placeholder data, but only in the layout editor.
        generateDefData();

        if (hisDatas == null || hisDatas.isEmpty()) {
            return;
        }



        // Cells from all non-null entries are flattened in order. Each cell becomes one
        // equal-width column.
        List<LineHisCell> cellHolderList = new ArrayList<>() ;
        for (int i = 0 ; i < hisDatas.size() ; i ++){//先把数据装到一个列表里面，方便后续渲染
            if(hisDatas.get(i) == null){
                continue;
            }
            for(int j = 0 ; hisDatas.get(i).getHisCells() != null && j <  hisDatas.get(i).getHisCells().size() ; j ++){
                if(hisDatas.get(i).getHisCells() == null || hisDatas.get(i).getHisCells().isEmpty()){
                    continue;
                }

                cellHolderList.add(hisDatas.get(i).getHisCells().get(j));
            }
        }

        int colums = cellHolderList.size();
        // For example, 7 entries × 12 cells = 84 columns; across 840px that is 10px each. With no
        // cells the width is infinite, but the loop below does not run.
        float unitReact = realWidth / (float)colums ;
        float startLeft = getPaddingLeft();

        for(int i = 0 ; i < colums ;i++){

            LineHisCell hisCell = cellHolderList.get(i);
            if(hisCell == null){
                continue;
            }
            int time = hisCell.getTime();
            // A cell whose time is outside 0..11 is skipped, but it keeps its column slot, so a
            // gap is left.
            if(time < 0 || time > 11){
                continue;
            }
            int color = 0;
            float value = 0;
            // Any status other than 0..3 maps to zeroY and is not drawn, because of the check
            // below.
            int status = hisCell.getValue();
            if(status == 0){//清醒
                value = wakeY;
                color = wakeColor;
            }else if(status == 1){//准备入睡
                value = beginY;
                color = beginColor;
            }else if(status == 2){//浅睡眠
                value = lightY;
                color = lightColor;
            }else if(status == 3){//深睡眠
                value = deepY;
                color = deepColor;
            }else{//其它
                value = zeroY;
                color = Color.TRANSPARENT;
            }

            // Each bar runs from its status height down to the zero line.
            if(value != zeroY){
                mRectF.set(startLeft + i * unitReact , value , startLeft + (i + 1) * unitReact , zeroY);
                mPaint.setColor(color);
                canvas.drawRect(mRectF, mPaint);
            }
        }

    }


    /**
     * Returns null when the list is null or the index is out of range.
     */
    private LineHisData getData(int index){
        LineHisData hisData = null;

        if(hisDatas == null){

        }else if(index < 0 || index >= hisDatas.size()){

        }else{
            hisData = hisDatas.get(index);
        }

        return hisData;

    }

    /**
     * Shrinks the size in steps of 1 until the text fits widthLimit or the size reaches 5. The
     * paint is left at the returned size.
     */
    private float measureText(String str , float textSize , float widthLimit){
        mPaint.setTextSize(textSize);

        while(mPaint.measureText(str) > widthLimit && textSize > 5){
            textSize -= 1;
            mPaint.setTextSize(textSize);
        }

        return textSize;

    }

    /**
     * 当没有数据的时候产生大概的数据，主要用于在Android Studio中显示大概的效果
     *
     */
    private void generateDefData(){
        // Only acts in edit mode with a null or empty list; every other path returns.
        if(isInEditMode()){
            if(hisDatas == null || hisDatas.size() == 0){

            }else{
                if(hisDatas == null){

                }else{
                    return ;
                }
            }

        }else{
            return ;
        }


        hisDatas = new ArrayList<>();

        String[] names = new String[]{"11","12","01","23","03","04","05"};

        for(int i = 0 ; i < names.length ;i++){
            LineHisData data = new LineHisData();
            data.setName(names[i]);

            List<LineHisCell> cellList = new ArrayList<>();
            for(int j = 0 ; j < 12 ; j ++){
                LineHisCell cell = new LineHisCell();
                cell.setTime(j);
                // Values 0..2 only, so the preview never shows deep sleep.
                cell.setValue((int)(Math.random() * 3));
                cellList.add(cell);
            }
            data.setHisCells(cellList);
            hisDatas.add(data);
        }

    }

    /**
     * There is no reveal animation here; this only triggers a redraw.
     */
    private void resetAnimation() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            resetAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            resetAnimation();
        }
    }
}
