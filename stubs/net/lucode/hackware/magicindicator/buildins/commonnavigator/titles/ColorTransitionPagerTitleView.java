// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served by the registry):
// a text tab title whose colour blends between normal and selected as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(leavePercent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) ARGB.evaluate(enterPercent, mNormalColor, mSelectedColor));
    }
}
