/** Stand-in for DKVideoPlayer 3.2's TitleView (not served by any registry): the app sets no title, so it stays hidden. */
package com.dueeeke.videocontroller.component;

import android.content.Context;

public class TitleView extends LabelComponent {
    public TitleView(Context context) {
        super(context);
    }

    @Override
    String textFor(int playState) {
        return null;
    }
}
