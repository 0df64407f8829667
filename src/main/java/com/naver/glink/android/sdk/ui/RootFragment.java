package com.naver.glink.android.sdk.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;

/**
 * The SDK's root, a full-screen dialog over the game: the tab bar, a transparency bar, close, and
 * the screens of the tabs. Back closes the top screen, and the SDK when none is open.
 */
public class RootFragment extends DialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new Dialog(getActivity(), getTheme()) {
      @Override
      public void onBackPressed() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
          manager.popBackStack();
        } else {
          Glink.stop(getActivity());
        }
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.glink_root, container, false);
    root.findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TabNavigator.selectTab(Tab.Type.HOME);
      }
    });
    root.findViewById(R.id.tab_profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TabNavigator.selectTab(Tab.Type.PROFILE);
      }
    });
    root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Glink.stop(getActivity());
      }
    });
    // The further right, the more of the game shows through.
    ((SeekBar) root.findViewById(R.id.transparent_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        root.setAlpha(1f - progress / 100f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    TabNavigator.attach(getActivity(), getChildFragmentManager());
    TabNavigator.selectTab(Tab.Type.HOME);
  }

  public void setDimAmount(float dimAmount) {
    getDialog().getWindow().setDimAmount(dimAmount);
  }
}
