package com.calmeria.rd.kiosk.engine.netcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calmeria.rd.kiosk.engine.netcore.R;

/**
 * The type Vpn tool bar binding.
 */
public final class VpnToolBarBinding implements ViewBinding {
  @NonNull
  private final androidx.appcompat.widget.Toolbar rootView;

  /**
   * The Navbar right.
   */
  @NonNull
  public final ImageButton navbarRight;

  /**
   * The Title tv.
   */
  @NonNull
  public final TextView titleTv;

  /**
   * The Toolbar.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  private VpnToolBarBinding(@NonNull androidx.appcompat.widget.Toolbar rootView,
      @NonNull ImageButton navbarRight, @NonNull TextView titleTv,
      @NonNull androidx.appcompat.widget.Toolbar toolbar) {
    this.rootView = rootView;
    this.navbarRight = navbarRight;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public androidx.appcompat.widget.Toolbar getRoot() {
    return rootView;
  }

  /**
   * Inflate vpn tool bar binding.
   *
   * @param inflater the inflater
   * @return the vpn tool bar binding
   */
  @NonNull
  public static VpnToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate vpn tool bar binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the vpn tool bar binding
   */
  @NonNull
  public static VpnToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the Toolbar root directly. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.vpn_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind vpn tool bar binding.
   *
   * @param rootView the root view
   * @return the vpn tool bar binding
   */
  @NonNull
  public static VpnToolBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in order: the button, then the title. Only the first missing one is
      // reported, because its id is left in id when the block is left.
      id = R.id.navbar_right;
      ImageButton navbarRight = ViewBindings.findChildViewById(rootView, id);
      if (navbarRight == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The toolbar field is the root itself, so both fields hold one object. A root of any other
      // type fails this cast rather than reaching the missing-view path.
      androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) rootView;

      return new VpnToolBarBinding((androidx.appcompat.widget.Toolbar) rootView, navbarRight,
          titleTv, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
