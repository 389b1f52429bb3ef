/*
 * Binds the group conversation info screen's views from a layout onto fields of a
 * GroupConversationInfoFragment, and routes taps on ten of them to the fragment's handler methods.
 * The constructor does every lookup at once and fails fast if an id is missing or has the wrong
 * type. unbind reverses that work: it nulls the fragment's fields, removes the listeners and
 * forgets the fragment. The constructor must run first and unbind at most once. The binding keeps
 * its own reference to each clickable view, so it can remove listeners even from rows the fragment
 * has no field for.
 */
package cn.brimetec.chat.kit.conversation;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.brimetec.chat.kit.R;
import cn.brimetec.chat.kit.widget.OptionItemView;

import com.kyleduo.switchbutton.SwitchButton;

public class GroupConversationInfoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private GroupConversationInfoFragment target;

  /**
   * Each of these View fields holds a clickable view so unbind can remove the listener the
   * constructor set; the clear, search and file record rows have no fragment field, so these are
   * the only references to them.
   */
  private View groupNameView;

  private View groupQRCodeView;

  private View groupNoticeView;

  private View groupManageView;

  private View showAllMemberView;

  private View myGroupNickNameView;

  private View quitView;

  private View clearMessagesView;

  private View searchMessageView;

  private View fileRecordView;

  /**
   * source is the root searched for every id; a missing id throws during construction, with the
   * description string naming the field or method that needed it, instead of leaving a null to
   * fail later.
   */
  public GroupConversationInfoFragment_ViewBinding(final GroupConversationInfoFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable element: found once, cast into the fragment field, saved in a
    // binding field, then given its listener.
    View view;
    // Lookup and type check in one call; it throws if the id is absent or the view is not a
    // ProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.contentNestedScrollView = Utils.findRequiredViewAsType(source, R.id.contentNestedScrollView, "field 'contentNestedScrollView'", NestedScrollView.class);
    target.groupLinearLayout_0 = Utils.findRequiredViewAsType(source, R.id.groupLinearLayout_0, "field 'groupLinearLayout_0'", LinearLayout.class);
    // The description names both the field and the handler, so a missing id is reported against
    // both.
    view = Utils.findRequiredView(source, R.id.groupNameOptionItemView, "field 'groupNameOptionItemView' and method 'updateGroupName'");
    // Throws if the found view is not an OptionItemView, so a layout that changes this row's type
    // fails here.
    target.groupNameOptionItemView = Utils.castView(view, R.id.groupNameOptionItemView, "field 'groupNameOptionItemView'", OptionItemView.class);
    groupNameView = view;
    // The debouncing listener ignores a further tap on any debounced view until the main loop has
    // moved on, so a fast double tap calls updateGroupName once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener holds target, so the fragment stays reachable from this view
        // until unbind removes the listener.
        target.updateGroupName();
      }
    });
    view = Utils.findRequiredView(source, R.id.groupQRCodeOptionItemView, "field 'groupQRCodeOptionItemView' and method 'showGroupQRCode'");
    target.groupQRCodeOptionItemView = Utils.castView(view, R.id.groupQRCodeOptionItemView, "field 'groupQRCodeOptionItemView'", OptionItemView.class);
    groupQRCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGroupQRCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.groupNoticeLinearLayout, "field 'noticeLinearLayout' and method 'updateGroupNotice'");
    target.noticeLinearLayout = Utils.castView(view, R.id.groupNoticeLinearLayout, "field 'noticeLinearLayout'", LinearLayout.class);
    groupNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateGroupNotice();
      }
    });
    target.noticeTextView = Utils.findRequiredViewAsType(source, R.id.groupNoticeTextView, "field 'noticeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.groupManageOptionItemView, "field 'groupManageOptionItemView' and method 'manageGroup'");
    target.groupManageOptionItemView = Utils.castView(view, R.id.groupManageOptionItemView, "field 'groupManageOptionItemView'", OptionItemView.class);
    groupManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageGroup();
      }
    });
    // Bound as a plain View with no cast and no listener; only the field is cleared in unbind.
    target.groupManageDividerLine = Utils.findRequiredView(source, R.id.groupManageDividerLine, "field 'groupManageDividerLine'");
    view = Utils.findRequiredView(source, R.id.showAllMemberButton, "field 'showAllGroupMemberButton' and method 'showAllGroupMember'");
    target.showAllGroupMemberButton = Utils.castView(view, R.id.showAllMemberButton, "field 'showAllGroupMemberButton'", Button.class);
    showAllMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAllGroupMember();
      }
    });
    target.groupLinearLayout_1 = Utils.findRequiredViewAsType(source, R.id.groupLinearLayout_1, "field 'groupLinearLayout_1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.myGroupNickNameOptionItemView, "field 'myGroupNickNameOptionItemView' and method 'updateMyGroupAlias'");
    target.myGroupNickNameOptionItemView = Utils.castView(view, R.id.myGroupNickNameOptionItemView, "field 'myGroupNickNameOptionItemView'", OptionItemView.class);
    myGroupNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateMyGroupAlias();
      }
    });
    // The fragment field is filled from the showGroupMemberAliasSwitchButton id and must be a
    // SwitchButton.
    target.showGroupMemberNickNameSwitchButton = Utils.findRequiredViewAsType(source, R.id.showGroupMemberAliasSwitchButton, "field 'showGroupMemberNickNameSwitchButton'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.quitButton, "field 'quitGroupButton' and method 'quitGroup'");
    // Cast as TextView, so any TextView subclass in the layout passes.
    target.quitGroupButton = Utils.castView(view, R.id.quitButton, "field 'quitGroupButton'", TextView.class);
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quitGroup();
      }
    });
    target.markGroupLinearLayout = Utils.findRequiredViewAsType(source, R.id.markGroupLinearLayout, "field 'markGroupLinearLayout'", LinearLayout.class);
    target.markGroupSwitchButton = Utils.findRequiredViewAsType(source, R.id.markGroupSwitchButton, "field 'markGroupSwitchButton'", SwitchButton.class);
    target.memberReclerView = Utils.findRequiredViewAsType(source, R.id.memberRecyclerView, "field 'memberReclerView'", RecyclerView.class);
    target.stickTopSwitchButton = Utils.findRequiredViewAsType(source, R.id.stickTopSwitchButton, "field 'stickTopSwitchButton'", SwitchButton.class);
    target.silentSwitchButton = Utils.findRequiredViewAsType(source, R.id.silentSwitchButton, "field 'silentSwitchButton'", SwitchButton.class);
    // Bound for its click only: no fragment field is assigned, so clearMessagesView is the only
    // handle unbind has for removing this listener.
    view = Utils.findRequiredView(source, R.id.clearMessagesOptionItemView, "method 'clearMessage'");
    clearMessagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMessage();
      }
    });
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
  }

  /**
   * Copies target to a local and nulls the field before clearing anything, so a second call hits
   * the null check and throws.
   */
  @Override
  public void unbind() {
    GroupConversationInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned; after this the fragment holds no reference to
    // these views and must not use them.
    target.progressBar = null;
    target.contentNestedScrollView = null;
    target.groupLinearLayout_0 = null;
    target.groupNameOptionItemView = null;
    target.groupQRCodeOptionItemView = null;
    target.noticeLinearLayout = null;
    target.noticeTextView = null;
    target.groupManageOptionItemView = null;
    target.groupManageDividerLine = null;
    target.showAllGroupMemberButton = null;
    target.groupLinearLayout_1 = null;
    target.myGroupNickNameOptionItemView = null;
    target.showGroupMemberNickNameSwitchButton = null;
    target.quitGroupButton = null;
    target.markGroupLinearLayout = null;
    target.markGroupSwitchButton = null;
    target.memberReclerView = null;
    target.stickTopSwitchButton = null;
    target.silentSwitchButton = null;

    // Each listener is removed because it holds the fragment; each stored view is then nulled, so
    // the binding keeps neither views nor fragment.
    groupNameView.setOnClickListener(null);
    groupNameView = null;
    groupQRCodeView.setOnClickListener(null);
    groupQRCodeView = null;
    groupNoticeView.setOnClickListener(null);
    groupNoticeView = null;
    groupManageView.setOnClickListener(null);
    groupManageView = null;
    showAllMemberView.setOnClickListener(null);
    showAllMemberView = null;
    myGroupNickNameView.setOnClickListener(null);
    myGroupNickNameView = null;
    quitView.setOnClickListener(null);
    quitView = null;
    clearMessagesView.setOnClickListener(null);
    clearMessagesView = null;
    searchMessageView.setOnClickListener(null);
    searchMessageView = null;
    fileRecordView.setOnClickListener(null);
    fileRecordView = null;
  }
}
