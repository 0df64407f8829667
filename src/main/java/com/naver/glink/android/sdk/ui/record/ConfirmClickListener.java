/*
 * Handles the confirm button of the record settings dialog. It checks the storage write permission
 * first, and only when that is granted does it turn the two radio groups into a VideoConfig and
 * hand it to the dialog's listener. The dialog is dismissed on every path, so a missing permission
 * closes it with a toast and reports no settings.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;

import java.util.Arrays;
import java.util.List;

class ConfirmClickListener implements View.OnClickListener {

    final RecordSettingsDialog dialog;
    final RadioGroup resolutionGroup;
    final RadioGroup qualityGroup;

    ConfirmClickListener(RecordSettingsDialog instance, RadioGroup resolutionRg, RadioGroup qualityRg) {
        this.dialog = instance;
        this.resolutionGroup = resolutionRg;
        this.qualityGroup = qualityRg;
    }

    @Override
    public void onClick(View view) {
        List<String> permissions = Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        // Stops at the first missing permission, so the listener is never called in that case.
        for (String permission : permissions) {
            if (!GlinkConfig.hasPermission(dialog.getActivity(), permission)) {
                Toast.makeText(dialog.getActivity(), R.string.record_permission_error, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
        }
        if (dialog.listener != null) {
            VideoConfig config = new VideoConfig(dialog.parseResolution(resolutionGroup), dialog.parseBitrate(qualityGroup));
            dialog.listener.onSettingsChosen(config);
        }
        dialog.dismiss();
    }
}
