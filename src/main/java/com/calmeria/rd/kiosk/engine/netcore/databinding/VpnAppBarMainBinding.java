package com.calmeria.rd.kiosk.engine.netcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calmeria.rd.kiosk.engine.netcore.R;

/**
 * The type Vpn app bar main binding.
 */
public final class VpnAppBarMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Container.
   */
  @NonNull
  public final FrameLayout container;

  private VpnAppBarMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate vpn app bar main binding.
   *
   * @param inflater the inflater
   * @return the vpn app bar main binding
   */
  @NonNull
  public static VpnAppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate vpn app bar main binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the vpn app bar main binding
   */
  @NonNull
  public static VpnAppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout's own root. With attachToParent true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.vpn_app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind vpn app bar main binding.
   *
   * @param rootView the root view
   * @return the vpn app bar main binding
   */
  @NonNull
  public static VpnAppBarMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the only required child. When it is absent, the break leaves its id for
      // the exception message.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root, and any other type fails here with
      // ClassCastException.
      return new VpnAppBarMainBinding((LinearLayout) rootView, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
