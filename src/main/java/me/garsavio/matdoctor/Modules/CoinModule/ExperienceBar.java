package me.garsavio.matdoctor.Modules.CoinModule;

import android.content.Context;
import android.util.AttributeSet;

import me.garsavio.knowledge.widget.RateBar;

/**
 * 经验值进度条：setRate(0..1) 表示到下一级的进度。
 */
public class ExperienceBar extends RateBar {

    public ExperienceBar(Context context) {
        super(context);
    }

    public ExperienceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
