/*
 * Binds the one-to-one conversation info screen. Three views are looked up into fields of a
 * SingleConversationInfoFragment, and four rows are wired to its handlers with debounced click
 * listeners. The constructor must run first and unbind at most once; unbind nulls the fields,
 * removes the listeners and forgets the fragment.
 */
package cn.brimetec.chat.kit.conversation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.brimetec.chat.kit.R;

import com.kyleduo.switchbutton.SwitchButton;

public class SingleConversationInfoFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes a second unbind throw.
     */
    private SingleConversationInfoFragment target;

    /**
     * The four clickable rows are kept only here, since the fragment has no field for them; unbind
     * needs them to remove the listeners.
     */
    private View clearMessagesView;

    private View searchMessageView;

    private View fileRecordView;

    private View complainView;

    /**
     * Every id must exist under source, or construction throws and names the field or method that
     * needed it.
     */
    public SingleConversationInfoFragment_ViewBinding(final SingleConversationInfoFragment target,
                                                      View source) {
        this.target = target;

        View view;
        target.memberReclerView = Utils.findRequiredViewAsType(source, R.id.memberRecyclerView, "field 'memberReclerView'", RecyclerView.class);
        target.stickTopSwitchButton = Utils.findRequiredViewAsType(source, R.id.stickTopSwitchButton, "field 'stickTopSwitchButton'", SwitchButton.class);
        target.silentSwitchButton = Utils.findRequiredViewAsType(source, R.id.silentSwitchButton, "field 'silentSwitchButton'", SwitchButton.class);
        // Bound only for its click; a double tap calls clearMessage once, because the listener
        // ignores repeat taps until the main loop has moved on.
        view = Utils.findRequiredView(source, R.id.clearMessagesOptionItemView, "method 'clearMessage'");
        clearMessagesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearMessage();
            }
        });
        // The search row calls searchGroupMessage, the same handler the group screen binds for its
        // search row.
        view = Utils.findRequiredView(source, R.id.searchMessageOptionItemView, "method 'searchGroupMessage'");
        searchMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchGroupMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.fileRecordOptionItemView, "method 'fileRecord'");
        fileRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fileRecord();
            }
        });
        view = Utils.findRequiredView(source, R.id.complainOptionItemView, "method 'complain'");
        complainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener keeps the fragment reachable from the view until unbind clears it.
                target.complain();
            }
        });
    }

    @Override
    public void unbind() {
        // Nulls this.target before anything else, so a repeated call throws rather than clearing
        // fields twice.
        SingleConversationInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.memberReclerView = null;
        target.stickTopSwitchButton = null;
        target.silentSwitchButton = null;

        // Removes each listener so the views no longer hold the fragment, then drops the binding's
        // own references.
        clearMessagesView.setOnClickListener(null);
        clearMessagesView = null;
        searchMessageView.setOnClickListener(null);
        searchMessageView = null;
        fileRecordView.setOnClickListener(null);
        fileRecordView = null;
        complainView.setOnClickListener(null);
        complainView = null;
    }
}
