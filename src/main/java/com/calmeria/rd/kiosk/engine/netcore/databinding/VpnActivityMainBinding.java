package com.calmeria.rd.kiosk.engine.netcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calmeria.rd.kiosk.engine.netcore.R;
import com.google.android.material.navigation.NavigationView;

/**
 * The type Vpn activity main binding.
 */
public final class VpnActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The Drawer layout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * The Nav view right.
   */
  @NonNull
  public final NavigationView navViewRight;

  private VpnActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navViewRight) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navViewRight = navViewRight;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate vpn activity main binding.
   *
   * @param inflater the inflater
   * @return the vpn activity main binding
   */
  @NonNull
  public static VpnActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate vpn activity main binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the vpn activity main binding
   */
  @NonNull
  public static VpnActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives the DrawerLayout itself. Attaching requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.vpn_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind vpn activity main binding.
   *
   * @param rootView the root view
   * @return the vpn activity main binding
   */
  @NonNull
  public static VpnActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a DrawerLayout throws
      // ClassCastException, never the missing-view exception. drawerLayout and rootView are the
      // same object.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // This is the only id that can be reported as missing.
      id = R.id.nav_view_right;
      NavigationView navViewRight = ViewBindings.findChildViewById(rootView, id);
      if (navViewRight == null) {
        break missingId;
      }

      return new VpnActivityMainBinding((DrawerLayout) rootView, drawerLayout, navViewRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
