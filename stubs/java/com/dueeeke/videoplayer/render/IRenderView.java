/** Stand-in for DKVideoPlayer 3.2's IRenderView (not served by any registry): the surface a VideoView shows. */
package com.dueeeke.videoplayer.render;

import android.view.View;

public interface IRenderView {
    /** The view that VideoView puts beneath its controller while a video is loaded. */
    View getView();
}
