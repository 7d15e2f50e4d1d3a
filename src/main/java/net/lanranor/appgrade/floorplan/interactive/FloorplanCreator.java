/*
 * Custom view that draws one floor: show stores the stands and highlighted set, sets the content
 * description to the highlighted stands' names and asks for a redraw. onMeasure scales the plan's
 * coordinates so its rightmost edge fills the given width, keeping proportions for the height, and
 * onDraw draws each stand's rectangle and centred label at that scale.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import net.lanranor.AppgradeApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws one floor of the plan: each stand a rectangle in its colour (RGBA8888, as ParserFloorplan
 * gives them) with its label; highlighted stands in the event's main colour. The view's content
 * description names the highlighted stands.
 */
public class FloorplanCreator extends View {
    public static final int STREET_COLOR = 0xd6d6d6ff;

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Stand> mStands = new ArrayList<>();
    private Set<Stand> mHighlighted = new HashSet<>();
    private float mScale = 1;

    public FloorplanCreator(Context context) {
        super(context);
        mText.setTextAlign(Paint.Align.CENTER);
        // 12 is in scaled pixels: scaledDensity turns it into pixels that follow the user's font
        // size setting.
        mText.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** RGBA8888 to Android's ARGB. */
    static int argb(int rgba) {
        // Moves the low alpha byte to the top: 0x11223344 becomes 0x00112233 | 0x44000000 =
        // 0x44112233.
        return (rgba >>> 8) | (rgba << 24);
    }

    public void show(List<Stand> stands, Set<Stand> highlighted) {
        mStands = stands;
        // Both arguments are kept as given, not copied, so later changes to them reach the next
        // draw.
        mHighlighted = highlighted;
        List<String> names = new ArrayList<>();
        for (Stand stand : stands) if (highlighted.contains(stand)) names.add(stand.getExhibitorName());
        setContentDescription(TextUtils.join(", ", names));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starting at 1 keeps the scale finite and the height non-zero when the floor has no
        // stands.
        float right = 1, bottom = 1;
        for (Stand stand : mStands) {
            right = Math.max(right, stand.rect.x + stand.rect.width);
            bottom = Math.max(bottom, stand.rect.y + stand.rect.height);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The widest extent maps onto the full width: stands reaching x 200 and y 100 in a
        // 1000-pixel view give a scale of 5 and a height of 500.
        mScale = width / right;
        setMeasuredDimension(width, (int) (bottom * mScale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stand stand : mStands) {
            boolean highlighted = mHighlighted.contains(stand);
            mFill.setColor(highlighted ? AppgradeApplication.mainColor : argb(stand.color));
            float left = stand.rect.x * mScale, top = stand.rect.y * mScale;
            canvas.drawRect(left, top, left + stand.rect.width * mScale, top + stand.rect.height * mScale, mFill);
            mText.setColor(highlighted ? AppgradeApplication.mainTextColor : Color.BLACK);
            // The label is centred horizontally on the stand's centre point, which is used as the
            // text baseline.
            canvas.drawText(stand.getExhibitorName(), stand.center.x * mScale, stand.center.y * mScale, mText);
        }
    }
}
