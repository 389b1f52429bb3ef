/** Stand-in for DKVideoPlayer 3.2's RenderViewFactory (not served by any registry): makes a VideoView's render view. */
package com.dueeeke.videoplayer.render;

import android.content.Context;

public abstract class RenderViewFactory {
    public abstract IRenderView createRenderView(Context context);
}
