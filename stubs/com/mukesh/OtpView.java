package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for OtpView (not served here): a digit field drawn as one box per digit, each box
 * showing the digit typed in it. The layout's {@code app:itemCount} sets the number of digits
 * (4 when absent, as in the library).
 */
public class OtpView extends AppCompatEditText {

    private final int itemCount;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemCount = readItemCount(attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Only itemCount is read here, matched by its name alone; the library also reads item width,
     * spacing, radius, line colour and view type, which this stub ignores.
     */
    private static int readItemCount(AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("itemCount".equals(attrs.getAttributeName(i))) return attrs.getAttributeIntValue(i, 4);
        }
        return 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Boxes are a fixed 48dp square with quarter-size gaps, where the library takes them from
        // itemWidth, itemHeight and itemSpacing.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        int spacing = size / 4;
        setMeasuredDimension(resolveSize(itemCount * size + (itemCount - 1) * spacing, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = boxPaint.getStrokeWidth();
        float spacing = getWidth() / (itemCount * 5f - 1);
        float size = Math.min(spacing * 4, getHeight() - stroke);
        CharSequence text = getText() != null ? getText() : "";
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < itemCount; i++) {
            float left = i * (spacing * 5);
            box.set(left + stroke / 2, stroke / 2, left + size - stroke / 2, size - stroke / 2);
            canvas.drawRoundRect(box, stroke * 2, stroke * 2, boxPaint);
            if (i < text.length()) {
                float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
            }
        }
    }
}
