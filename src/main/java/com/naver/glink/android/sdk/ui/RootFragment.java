/*
 * The SDK's full-screen window. It is a dialog fragment whose child fragment manager holds the tab
 * screens that TabNavigator swaps. It wires the tab buttons, close, a seek bar that sets how much
 * of the game shows through, and, when video recording is enabled, a record button with its status
 * bar. Back pops the child back stack first and closes the SDK only when that stack is empty. The
 * recorder's consent result has to come back through onActivityResult.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.record.RecordSettingsDialog;
import com.naver.glink.android.sdk.ui.record.ScreenRecorder;
import com.naver.glink.android.sdk.ui.record.VideoConfig;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;

/**
 * The SDK's root, a full-screen dialog over the game: the tab bar, a transparency bar, a record
 * control when recording is on, close, and the screens of the tabs. Back closes the top screen, and
 * the SDK when none is open.
 */
public class RootFragment extends DialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set in onCreate, before the dialog is built, so that getTheme() returns this
    // full-screen theme.
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A plain Dialog with the fragment's theme, so that back can be intercepted.
    return new Dialog(getActivity(), getTheme()) {
      @Override
      public void onBackPressed() {
        FragmentManager manager = getChildFragmentManager();
        // Screens opened inside the SDK are closed one at a time before the SDK itself.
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
        // The alpha drops as the bar moves right; for example, progress 30 gives alpha 0.7, and
        // progress 100 makes the root fully transparent.
        root.setAlpha(1f - progress / 100f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });
    View record = root.findViewById(R.id.record);
    // Without recording enabled, the button is hidden and no recorder listener is set.
    if (GlinkConfig.isUseVideoRecord()) {
      record.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          RecordSettingsDialog settings = RecordSettingsDialog.newInstance();
          settings.setListener(new RecordSettingsDialog.SettingsListener() {
            @Override
            public void onSettingsChosen(VideoConfig config) {
              ScreenRecorder.start(RootFragment.this, config);
            }
          });
          // Shown on this fragment's own manager rather than its child manager, so it does not
          // enter the tab back stack.
          settings.show(getFragmentManager(), "record");
        }
      });
      // Wired at view creation, so the bar responds to any recording started afterwards.
      listenToRecorder(root);
    } else {
      record.setVisibility(View.GONE);
    }
    return root;
  }

  /** The recording bar: its time while the screen records, and stop; then whether the file was saved. */
  private void listenToRecorder(View root) {
    final View bar = root.findViewById(R.id.record_bar);
    final TextView time = (TextView) root.findViewById(R.id.record_time);
    bar.findViewById(R.id.record_stop).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ScreenRecorder.stop();
      }
    });
    // The recorder keeps one listener, so this call replaces any earlier one.
    ScreenRecorder.getInstance().setListener(new ScreenRecorder.RecordListener() {
      @Override
      public void onStarted() {
        bar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onTick(long timeInSec) {
        // Minutes and seconds, each two digits; 125 seconds shows as 02:05.
        time.setText(String.format("%02d:%02d", timeInSec / 60, timeInSec % 60));
      }

      @Override
      public void onSaved(String path) {
        // The bar is hidden after either outcome.
        bar.setVisibility(View.GONE);
        Toast.makeText(bar.getContext(), bar.getContext().getString(R.string.glink_record_saved, path), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFailed() {
        bar.setVisibility(View.GONE);
        Toast.makeText(bar.getContext(), R.string.glink_record_failed, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /** The screen capture consent comes back here. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handed over as is; the recorder checks the request code itself.
    ScreenRecorder.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // TabNavigator must be attached to the child manager before the first tab is selected.
    TabNavigator.attach(getActivity(), getChildFragmentManager());
    TabNavigator.selectTab(Tab.Type.HOME);
  }

  public void setDimAmount(float dimAmount) {
    // Works only once the dialog exists, so it must not be called before onCreateDialog.
    getDialog().getWindow().setDimAmount(dimAmount);
  }
}
