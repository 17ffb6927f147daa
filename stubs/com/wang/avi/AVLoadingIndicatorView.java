// Stand-in for AVLoadingIndicatorView (com.wang.avi): a plain View used from XML as a loading indicator;
// smoothToShow()/smoothToHide() only change its visibility.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) { super(context); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void smoothToShow() { setVisibility(VISIBLE); }

    public void smoothToHide() { setVisibility(GONE); }
}
