/*
 * Builds a two-choice button row inside the inherited container: a left and a right single-line
 * label, each 129dp wide and 38dp tall, at the bottom edges, with a 1dp separator of the same
 * height centered between them. A label only becomes clickable once its setter receives non-empty
 * text. Its touch listener then records down and up coordinates in one array shared by both
 * labels. A click calls onConfirm (passing that array) for the left label, or onCancel for the
 * right one, on a listener that is not declared here. Text and separator colors come from decode.
 */
package com.ixtavio.cmn.module.ui.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;

/**
* 提供左右两个文本的视图，点击后
* 分别回调 listener
*
*/
public final class DialogButtonView extends BaseView {

    /**
     * Character table read by decode; each color string is a slice of it XORed with the key given
     * at the call.
     */
    private static short[] encoded = {5611, 5631, 5630, 5631, 5629, 5631, 5629, 8790, 8721, 8780, 8768, 8780, 8768, 8768, 9541, 9477, 9474, 9474, 9556, 9474, 9554};

    /**
     * 按下和抬起时的坐标：x0, y0, x1, y1
     */
    private int[] touchPoints = new int[4];
    private TextView leftText;
    private TextView rightText;

    /**
     * 两个文本之间的分隔线
     */
    protected ImageView background;

    public DialogButtonView(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER);
        leftText.setSingleLine();
        leftText.setEllipsize(TextUtils.TruncateAt.END);
        // Color strings go through Color.parseColor, which throws IllegalArgumentException if the
        // decoded text is not a color it accepts.
        leftText.setTextColor(Color.parseColor(decode(0, 7, 5576)));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        rightText = new TextView(context);
        rightText.setGravity(Gravity.CENTER);
        rightText.setSingleLine();
        rightText.setEllipsize(TextUtils.TruncateAt.END);
        rightText.setTextColor(Color.parseColor(decode(7, 14, 8821)));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // The separator is a solid ColorDrawable that FIT_XY stretches to fill its 1dp by 38dp
        // bounds.
        background.setImageDrawable(new ColorDrawable(Color.parseColor(decode(14, 21, 9574))));

        // All three children use ALIGN_PARENT_BOTTOM and a 38dp height, so they sit on one bottom
        // row; the separator is added first, so the labels added after it draw above it where they
        // overlap.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 1.0F), DisplayUtils.dipToPx(context, 38.0F));
        backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(background, backgroundParams);

        RelativeLayout.LayoutParams leftTextTextParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 129.0F), DisplayUtils.dipToPx(context, 38.0F));
        leftTextTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftTextTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(leftText, leftTextTextParams);

        RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 129.0F), DisplayUtils.dipToPx(context, 38.0F));
        rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(rightText, rightTextParams);

    }

    public final void setRightText(String string) {
        // Null or empty text is ignored: the label keeps its previous text and gets no listeners,
        // so it never calls onCancel unless it is set once with real text. Each later call
        // replaces both listeners.
        if (!StringUtils.isNullOrEmpty(string)) {
            rightText.setText(string);
            rightText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    // Only down and up events are recorded, in coordinates relative to the touched
                    // label. Returning false in every case leaves the event to the label's own
                    // handling, so the click listener below still fires.
                    if (event.getAction() != MotionEvent.ACTION_DOWN
                            && MotionEvent.ACTION_UP != event.getAction()) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchPoints[0] = (int) event.getX();
                            touchPoints[1] = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchPoints[2] = (int) event.getX();
                            touchPoints[3] = (int) event.getY();
                            break;
                    }
                    return false;
                }
            });

            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.onCancel();
                }
            });
        }
    }

    public final void setLeftText(String string) {
        if (!StringUtils.isNullOrEmpty(string)) {
            leftText.setText(string);
            leftText.setText(string);
            leftText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN
                            && MotionEvent.ACTION_UP != event.getAction()) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchPoints[0] = (int) event.getX();
                            touchPoints[1] = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchPoints[2] = (int) event.getX();
                            touchPoints[3] = (int) event.getY();
                            break;
                    }
                    return false;
                }
            });

            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The shared array itself is passed, not a copy, so a later touch on either
                    // label changes the values the receiver sees.
                    listener.onConfirm(view, touchPoints);
                }
            });
        }
    }

    /**
     * Returns i1 - i chars, each being encoded[i + j] XORed with the key i2 and cast to char; e.g.
     * decode(0, 7, key) uses entries 0 through 6. A range past the end of the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int i, int i1, int i2) {
        char[] sb = new char[i1 - i];
        for (int j = 0; j < i1 - i; j++) {
            sb[j] = (char) (encoded[i + j] ^ i2);
        }
        return new String(sb);
    }
}
