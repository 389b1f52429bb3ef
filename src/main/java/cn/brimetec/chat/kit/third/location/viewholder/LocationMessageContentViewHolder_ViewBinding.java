/*
 * Binds a location message view holder to its layout. The constructor first runs the parent
 * binding, then looks up the title text and image views. It also attaches a debounced click
 * handler on the location layout, which forwards to the holder's onClick. unbind undoes each of
 * these steps and then calls the parent's unbind.
 */
package cn.brimetec.chat.kit.third.location.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.brimetec.chat.kit.R;
import cn.brimetec.chat.kit.conversation.message.viewholder.NormalMessageContentViewHolder_ViewBinding;

public class LocationMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private LocationMessageContentViewHolder target;

  /**
   * Held so that unbind can remove the click listener that the constructor set.
   */
  private View view7f0b0392;

  public LocationMessageContentViewHolder_ViewBinding(final LocationMessageContentViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.locationTitleTextView = Utils.findRequiredViewAsType(source, R.id.locationTitleTextView, "field 'locationTitleTextView'", TextView.class);
    target.locationImageView = Utils.findRequiredViewAsType(source, R.id.locationImageView, "field 'locationImageView'", ImageView.class);
    View view;
    // Throws if the layout lacks this view, and the message names the method being bound.
    view = Utils.findRequiredView(source, R.id.locationLinearLayout, "method 'onClick'");
    view7f0b0392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocationMessageContentViewHolder target = this.target;
    // A second unbind call fails fast instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationTitleTextView = null;
    target.locationImageView = null;

    view7f0b0392.setOnClickListener(null);
    view7f0b0392 = null;

    // The parent bindings are released last, the reverse of the constructor, which binds the
    // parent first.
    super.unbind();
  }
}
