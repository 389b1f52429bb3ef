/** Stand-in for DKVideoPlayer 3.2's CompleteView (not served by any registry): the stand-in player decodes nothing, so a video never completes and this stays hidden. */
package com.dueeeke.videocontroller.component;

import android.content.Context;

public class CompleteView extends LabelComponent {
    public CompleteView(Context context) {
        super(context);
    }

    @Override
    String textFor(int playState) {
        return null;
    }
}
