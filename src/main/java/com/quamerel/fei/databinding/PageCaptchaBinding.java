/*
 * Gives typed access to every view of the page_captcha layout: a scroll container, a divider, two
 * image layers, a text input, a slider, several texts, a nested ConstraintLayout and an included
 * Cloudflare WebView section. bind checks the ids one at a time in a fixed order and stops at the
 * first absent view. The included section is handed to FragmentCloudflareWebViewBinding.bind, so
 * that binding's own checks run inside this one. Both inflate overloads create the view tree and
 * then delegate to bind, and the result exposes each view as a final field.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.slider.Slider;

public final class PageCaptchaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView captchaChallenge;

  @NonNull
  public final MaterialDivider captchaImageDivider;

  /**
   * This is a nested binding, not a view; its getRoot is the root of the included layout found
   * under id cloudflare.
   */
  @NonNull
  public final FragmentCloudflareWebViewBinding cloudflare;

  @NonNull
  public final ImageView customCaptchaBackground;

  @NonNull
  public final ImageView customCaptchaForeground;

  @NonNull
  public final EditText customCaptchaInput;

  @NonNull
  public final TextView customCaptchaInsightMessage;

  @NonNull
  public final ConstraintLayout customCaptchaLayout;

  @NonNull
  public final TextView customCaptchaMessage;

  @NonNull
  public final Slider customCaptchaSlider;

  @NonNull
  public final TextView customCaptchaSliderInsight;

  private PageCaptchaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView captchaChallenge, @NonNull MaterialDivider captchaImageDivider,
      @NonNull FragmentCloudflareWebViewBinding cloudflare,
      @NonNull ImageView customCaptchaBackground, @NonNull ImageView customCaptchaForeground,
      @NonNull EditText customCaptchaInput, @NonNull TextView customCaptchaInsightMessage,
      @NonNull ConstraintLayout customCaptchaLayout, @NonNull TextView customCaptchaMessage,
      @NonNull Slider customCaptchaSlider, @NonNull TextView customCaptchaSliderInsight) {
    this.rootView = rootView;
    this.captchaChallenge = captchaChallenge;
    this.captchaImageDivider = captchaImageDivider;
    this.cloudflare = cloudflare;
    this.customCaptchaBackground = customCaptchaBackground;
    this.customCaptchaForeground = customCaptchaForeground;
    this.customCaptchaInput = customCaptchaInput;
    this.customCaptchaInsightMessage = customCaptchaInsightMessage;
    this.customCaptchaLayout = customCaptchaLayout;
    this.customCaptchaMessage = customCaptchaMessage;
    this.customCaptchaSlider = customCaptchaSlider;
    this.customCaptchaSliderInsight = customCaptchaSliderInsight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout params from a container
    // until someone adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attachment happens by hand below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.page_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageCaptchaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, which is reported below.
    int id;
    missingId: {
      id = R.id.captcha_challenge;
      ScrollView captchaChallenge = ViewBindings.findChildViewById(rootView, id);
      if (captchaChallenge == null) {
        break missingId;
      }

      id = R.id.captcha_image_divider;
      MaterialDivider captchaImageDivider = ViewBindings.findChildViewById(rootView, id);
      if (captchaImageDivider == null) {
        break missingId;
      }

      id = R.id.cloudflare;
      // This is fetched as a plain View because the type of the included root is checked only when
      // the nested bind casts it to ConstraintLayout.
      View cloudflare = ViewBindings.findChildViewById(rootView, id);
      if (cloudflare == null) {
        break missingId;
      }
      // A failure inside the nested bind is thrown from there with its own id and does not pass
      // through the missingId block. For example, a web_view missing under the include is reported
      // as web_view, not as cloudflare.
      FragmentCloudflareWebViewBinding bindingCloudflare = FragmentCloudflareWebViewBinding.bind(cloudflare);

      id = R.id.custom_captcha_background;
      ImageView customCaptchaBackground = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaBackground == null) {
        break missingId;
      }

      id = R.id.custom_captcha_foreground;
      ImageView customCaptchaForeground = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaForeground == null) {
        break missingId;
      }

      id = R.id.custom_captcha_input;
      EditText customCaptchaInput = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaInput == null) {
        break missingId;
      }

      id = R.id.custom_captcha_insight_message;
      TextView customCaptchaInsightMessage = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaInsightMessage == null) {
        break missingId;
      }

      id = R.id.custom_captcha_layout;
      // This is a child layout found by id, separate from the root layout that getRoot returns.
      ConstraintLayout customCaptchaLayout = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaLayout == null) {
        break missingId;
      }

      id = R.id.custom_captcha_message;
      TextView customCaptchaMessage = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaMessage == null) {
        break missingId;
      }

      id = R.id.custom_captcha_slider;
      Slider customCaptchaSlider = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaSlider == null) {
        break missingId;
      }

      id = R.id.custom_captcha_slider_insight;
      TextView customCaptchaSliderInsight = ViewBindings.findChildViewById(rootView, id);
      if (customCaptchaSliderInsight == null) {
        break missingId;
      }

      // The root is cast only after every child has been found. If all ids exist but the root is
      // not a ConstraintLayout, a ClassCastException is thrown instead of the missing-view error.
      return new PageCaptchaBinding((ConstraintLayout) rootView, captchaChallenge,
          captchaImageDivider, bindingCloudflare, customCaptchaBackground, customCaptchaForeground,
          customCaptchaInput, customCaptchaInsightMessage, customCaptchaLayout,
          customCaptchaMessage, customCaptchaSlider, customCaptchaSliderInsight);
    }
    // id still holds the value set just before the failed lookup. For example, if
    // custom_captcha_input is absent, the views before it were all found and the message names
    // custom_captcha_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
