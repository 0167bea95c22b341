package net.garrimex.go2global.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star rating of the feedback screen.
 */
public class G2GRatingBar extends RatingBar {

    public G2GRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the number of stars chosen
     */
    public int getSelectGrade() {
        return (int) getRating();
    }
}
