/*
 * Holds typed references to the views of the fragment_cloudflare_web_view layout: a description
 * text, a divider and a WebView, all placed in a ConstraintLayout root. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each child by id and creates the binding
 * only when all of them are found. Callers then reach the views through the final fields instead
 * of searching for them again.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentCloudflareWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialDivider divider;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of searching
   * for a child.
   */
  @NonNull
  public final ConstraintLayout holder;

  @NonNull
  public final WebView webView;

  private FragmentCloudflareWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionText, @NonNull MaterialDivider divider,
      @NonNull ConstraintLayout holder, @NonNull WebView webView) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.divider = divider;
    this.holder = holder;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudflareWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudflareWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but the view is
    // attached by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_cloudflare_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudflareWebViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // findChildViewById searches only inside the root's children, so the holder, being the root,
      // is taken by a cast; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout holder = (ConstraintLayout) rootView;

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentCloudflareWebViewBinding((ConstraintLayout) rootView, descriptionText,
          divider, holder, webView);
    }
    // getResourceName returns the full name, such as package:id/web_view, so the message names
    // exactly which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
