/*
 * Shows a settings sheet at the bottom of the screen where the user picks a recording resolution
 * and quality. onCreateDialog and onStart shape the window. onViewCreated wires the buttons to
 * ConfirmClickListener and CancelClickListener, and the confirm path uses parseResolution and
 * parseBitrate to build a VideoConfig for the SettingsListener. The listener is a plain field set
 * through setListener, so it is lost when the system recreates the fragment.
 */
package com.naver.glink.android.sdk.ui.record;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.DisplayHelper;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;

public class RecordSettingsDialog extends DialogFragment {

    public interface SettingsListener {
        void onSettingsChosen(VideoConfig config);
    }

    SettingsListener listener;

    /**
     * Maps the checked resolution button id to a VideoConfig width constant. An unmatched id,
     * including -1 when nothing is checked, falls through to the last return.
     */
    final int parseResolution(RadioGroup rg) {
        int buttonId = rg.getCheckedRadioButtonId();
        if (buttonId == R.id.rb_resolution_360) {
            return VideoConfig.RESOLUTION_360;
        } else if (buttonId == R.id.rb_resolution_480) {
            return VideoConfig.RESOLUTION_480;
        } else if (buttonId == R.id.rb_resolution_720) {
            return VideoConfig.RESOLUTION_720;
        }
        return VideoConfig.BITRATE_MEDIUM;
    }

    /**
     * Maps the checked quality button to one of the three bitrate constants. Nothing checked (-1)
     * or an unknown id gives BITRATE_MEDIUM, which VideoConfig then scales by width.
     */
    int parseBitrate(RadioGroup rg) {
        int buttonId = rg.getCheckedRadioButtonId();
        if (buttonId == R.id.rb_quality_low) {
            return VideoConfig.BITRATE_LOW;
        } else if (buttonId == R.id.rb_quality_std) {
            return VideoConfig.BITRATE_MEDIUM;
        } else if (buttonId == R.id.rb_quality_high) {
            return VideoConfig.BITRATE_HIGH;
        }
        return VideoConfig.BITRATE_MEDIUM;
    }

    /**
     * Creates the fragment with an empty arguments bundle; the caller must still call setListener.
     */
    public static RecordSettingsDialog newInstance() {
        Bundle args = new Bundle();
        RecordSettingsDialog fragment = new RecordSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is taken first so its window can request the no-title feature before
        // DialogFragment sets the content, because requestFeature throws once content has been
        // added.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.widget_record_setting_layout, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, after the dialog is shown, to anchor the window at the bottom across
        // the full width with its height following the content, and to give it the sheet
        // animation.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View confirmBtn = view.findViewById(R.id.record_setting_ok);
        View cancelBtn = view.findViewById(R.id.record_setting_cancel);
        RadioGroup qualityRg = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        RadioGroup resolutionRg = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);
        confirmBtn.setOnClickListener(new ConfirmClickListener(this, resolutionRg, qualityRg));
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        // VideoConfig.getEncodeSize reads this screen size, so the permission dialog is shown when
        // none is available.
        if (DisplayHelper.getScreenSize() == null) {
            GlinkConfig.showPermissionDialog(getActivity());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After a system recreation the listener field is empty, so a restored dialog has no one
        // to report to and is closed.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }
}
