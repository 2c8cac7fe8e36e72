package com.calmeria.rd.kiosk.engine.netcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calmeria.rd.kiosk.engine.netcore.R;

/**
 * The type Vpn layout right navigation binding.
 */
public final class VpnLayoutRightNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Server list rv.
   */
  @NonNull
  public final RecyclerView serverListRv;

  private VpnLayoutRightNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView serverListRv) {
    this.rootView = rootView;
    this.serverListRv = serverListRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate vpn layout right navigation binding.
   *
   * @param inflater the inflater
   * @return the vpn layout right navigation binding
   */
  @NonNull
  public static VpnLayoutRightNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate vpn layout right navigation binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the vpn layout right navigation binding
   */
  @NonNull
  public static VpnLayoutRightNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind sees the layout's root. Attaching afterwards needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.vpn_layout_right_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind vpn layout right navigation binding.
   *
   * @param rootView the root view
   * @return the vpn layout right navigation binding
   */
  @NonNull
  public static VpnLayoutRightNavigationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the list view is missing, control leaves the block with this id set, and the exception
      // names it.
      id = R.id.serverListRv;
      RecyclerView serverListRv = ViewBindings.findChildViewById(rootView, id);
      if (serverListRv == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise the cast throws before any binding is returned.
      return new VpnLayoutRightNavigationBinding((LinearLayout) rootView, serverListRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
