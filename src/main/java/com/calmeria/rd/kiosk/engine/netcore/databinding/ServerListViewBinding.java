package com.calmeria.rd.kiosk.engine.netcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calmeria.rd.kiosk.engine.netcore.R;

/**
 * The type Server list view binding.
 */
public final class ServerListViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Country tv.
   */
  @NonNull
  public final TextView countryTv;

  /**
   * The Icon img.
   */
  @NonNull
  public final ImageView iconImg;

  /**
   * The Server item layout.
   */
  @NonNull
  public final LinearLayout serverItemLayout;

  private ServerListViewBinding(@NonNull LinearLayout rootView, @NonNull TextView countryTv,
      @NonNull ImageView iconImg, @NonNull LinearLayout serverItemLayout) {
    this.rootView = rootView;
    this.countryTv = countryTv;
    this.iconImg = iconImg;
    this.serverItemLayout = serverItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate server list view binding.
   *
   * @param inflater the inflater
   * @return the server list view binding
   */
  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate server list view binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the server list view binding
   */
  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the layout's own root comes back for bind, then
    // attaches by hand. A true flag with a null parent throws here.
    View root = inflater.inflate(R.layout.server_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind server list view binding.
   *
   * @param rootView the root view
   * @return the server list view binding
   */
  @NonNull
  public static ServerListViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the shared error path. id still holds the id
    // that was not found, so the exception names that view.
    missingId: {
      id = R.id.countryTv;
      TextView countryTv = ViewBindings.findChildViewById(rootView, id);
      if (countryTv == null) {
        break missingId;
      }

      id = R.id.iconImg;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      // The item layout is the root itself, so both fields hold the same object. A root that is
      // not a LinearLayout fails the cast.
      LinearLayout serverItemLayout = (LinearLayout) rootView;

      return new ServerListViewBinding((LinearLayout) rootView, countryTv, iconImg,
          serverItemLayout);
    }
    // getResourceName gives the "package:type/entry" form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
