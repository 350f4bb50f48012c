/*
 * Gives typed access to the views of the list_item_card_enlarged layout. The inflate overloads
 * create the view tree and pass its root to bind, which looks up each required child by ID and
 * then calls the private constructor. The constructor stores the root and the children in final
 * fields. If any child is missing, bind stops and throws instead of returning a partial binding,
 * so every public field of a returned instance is set.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.DataTextView;
import com.quamerel.fei.common.widgets.EnNoScrollTextView;

/**
 * An instance holds direct references to the views of one inflated card, so callers can reach them
 * without a lookup each time, as long as they keep the binding alongside its root view.
 */
public final class ListItemCardEnlargedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns this exact LinearLayout that bind
   * cast from its argument.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public view fields are final and filled only after bind has checked each lookup for null,
   * which is what backs their NonNull annotations.
   */
  @NonNull
  public final ConstraintLayout body;

  @NonNull
  public final EnNoScrollTextView comment;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView headlineBottomClickArea;

  @NonNull
  public final TextView headlineTopClickArea;

  @NonNull
  public final TextView highlightBoarder;

  @NonNull
  public final ConstraintLayout imageHolder;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final ConstraintLayout mediaImageHolder;

  @NonNull
  public final ImageView mediaImageView;

  @NonNull
  public final ProgressBar mediaProgressBar;

  @NonNull
  public final ImageView mediaVideoViewOverlay;

  @NonNull
  public final DataTextView metadataText;

  @NonNull
  public final TextView sideBoarder;

  @NonNull
  public final ImageView thumbnailImageSaveIndicator;

  @NonNull
  public final ImageView toolbar;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * its null check there.
   */
  private ListItemCardEnlargedBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout body, @NonNull EnNoScrollTextView comment,
      @NonNull ConstraintLayout content, @NonNull TextView headline,
      @NonNull TextView headlineBottomClickArea, @NonNull TextView headlineTopClickArea,
      @NonNull TextView highlightBoarder, @NonNull ConstraintLayout imageHolder,
      @NonNull TextView kicker, @NonNull ConstraintLayout mediaImageHolder,
      @NonNull ImageView mediaImageView, @NonNull ProgressBar mediaProgressBar,
      @NonNull ImageView mediaVideoViewOverlay, @NonNull DataTextView metadataText,
      @NonNull TextView sideBoarder, @NonNull ImageView thumbnailImageSaveIndicator,
      @NonNull ImageView toolbar) {
    this.rootView = rootView;
    this.body = body;
    this.comment = comment;
    this.content = content;
    this.headline = headline;
    this.headlineBottomClickArea = headlineBottomClickArea;
    this.headlineTopClickArea = headlineTopClickArea;
    this.highlightBoarder = highlightBoarder;
    this.imageHolder = imageHolder;
    this.kicker = kicker;
    this.mediaImageHolder = mediaImageHolder;
    this.mediaImageView = mediaImageView;
    this.mediaProgressBar = mediaProgressBar;
    this.mediaVideoViewOverlay = mediaVideoViewOverlay;
    this.metadataText = metadataText;
    this.sideBoarder = sideBoarder;
    this.thumbnailImageSaveIndicator = thumbnailImageSaveIndicator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCardEnlargedBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout is inflated without layout params from a container, and the
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemCardEnlargedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so the root can get layout params suited to that container, but always
    // with attach set to false. Attaching is done below instead, because inflating with attach set
    // to true would return the parent rather than the card's own root.
    View root = inflater.inflate(R.layout.list_item_card_enlarged, parent, false);
    // When attachToParent is true, parent must not be null, or the addView call below throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCardEnlargedBinding bind(@NonNull View rootView) {
    int id;
    // Each early break leaves this labeled block with id still holding the ID of the first view
    // that was not found. Control then falls through to the error below rather than reaching the
    // return.
    missingId: {
      // id is assigned before each lookup, so after a break it names exactly the view whose check
      // failed. For example, if body and comment are found but content is not, id equals
      // R.id.content when control leaves the block.
      id = R.id.body;
      // findChildViewById searches the views below rootView, and the same ID rule holds for every
      // later lookup. Fields are checked in the order listed here, so only the first missing view
      // is reported.
      ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.comment;
      EnNoScrollTextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.headline_bottom_click_area;
      TextView headlineBottomClickArea = ViewBindings.findChildViewById(rootView, id);
      if (headlineBottomClickArea == null) {
        break missingId;
      }

      id = R.id.headline_top_click_area;
      TextView headlineTopClickArea = ViewBindings.findChildViewById(rootView, id);
      if (headlineTopClickArea == null) {
        break missingId;
      }

      id = R.id.highlight_boarder;
      TextView highlightBoarder = ViewBindings.findChildViewById(rootView, id);
      if (highlightBoarder == null) {
        break missingId;
      }

      id = R.id.image_holder;
      ConstraintLayout imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      id = R.id.media_image_holder;
      ConstraintLayout mediaImageHolder = ViewBindings.findChildViewById(rootView, id);
      if (mediaImageHolder == null) {
        break missingId;
      }

      id = R.id.media_image_view;
      ImageView mediaImageView = ViewBindings.findChildViewById(rootView, id);
      if (mediaImageView == null) {
        break missingId;
      }

      id = R.id.media_progress_bar;
      ProgressBar mediaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaProgressBar == null) {
        break missingId;
      }

      id = R.id.media_video_view_overlay;
      ImageView mediaVideoViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoViewOverlay == null) {
        break missingId;
      }

      id = R.id.metadata_text;
      DataTextView metadataText = ViewBindings.findChildViewById(rootView, id);
      if (metadataText == null) {
        break missingId;
      }

      id = R.id.side_boarder;
      TextView sideBoarder = ViewBindings.findChildViewById(rootView, id);
      if (sideBoarder == null) {
        break missingId;
      }

      id = R.id.thumbnail_image_save_indicator;
      ImageView thumbnailImageSaveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageSaveIndicator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ImageView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout; any other root type throws
      // a ClassCastException at this point, after all child lookups have already succeeded.
      return new ListItemCardEnlargedBinding((LinearLayout) rootView, body, comment, content,
          headline, headlineBottomClickArea, headlineTopClickArea, highlightBoarder, imageHolder,
          kicker, mediaImageHolder, mediaImageView, mediaProgressBar, mediaVideoViewOverlay,
          metadataText, sideBoarder, thumbnailImageSaveIndicator, toolbar);
    }
    // Converts the numeric ID that was left in id into its resource name, so the error message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
