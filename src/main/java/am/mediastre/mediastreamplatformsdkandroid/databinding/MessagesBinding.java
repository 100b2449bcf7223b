/*
 * Binds a message layout: a RelativeLayout root with a dismiss ImageButton and a TextView for the
 * message. bind looks up the button, takes the root itself as messageLayout, and then looks up the
 * text view. inflate builds the layout detached and attaches it only on request before binding.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MessagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton messageDismissButton;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final RelativeLayout messageLayout;

  @NonNull
  public final TextView messageTextView;

  private MessagesBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton messageDismissButton, @NonNull RelativeLayout messageLayout,
      @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.messageDismissButton = messageDismissButton;
    this.messageLayout = messageLayout;
    this.messageTextView = messageTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_dismiss_button;
      ImageButton messageDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (messageDismissButton == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing button is reported first, and a root of
      // the wrong type throws ClassCastException only after the dismiss button was found.
      RelativeLayout messageLayout = (RelativeLayout) rootView;

      id = R.id.message_text_view;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      return new MessagesBinding((RelativeLayout) rootView, messageDismissButton, messageLayout,
          messageTextView);
    }
    // Names either message_dismiss_button or message_text_view, depending on which lookup broke
    // out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
