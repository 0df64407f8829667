/*
 * Base class for the SDK's plain fragments. It links an optional error panel in the layout to
 * onRetry. It keeps the fragment registered with the EventBus singleton only from onResume to
 * onPause. It also holds work passed to runWhenResumed until the next resume. Error text comes
 * from a Response or a string resource and is shown in that panel, and the keyboard helpers pass
 * the host activity to InputHelper. onPause hides the keyboard and tells TabNavigator before the
 * fragment leaves the foreground.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseFragment extends Fragment implements FragmentCallback {

    private ViewGroup errorView;
    /**
     * Actions waiting for the next resume. Being copy-on-write, the onResume loop walks a
     * snapshot, so adding an action during that loop does not throw.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error panel is optional. If the layout lacks fragment_error_view, errorView stays
        // null and every show or hide error call below does nothing.
        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        if (errorView != null) {
            errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();

        EventBus.getInstance().unregister(this);
        TabNavigator.onFragmentPaused();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getInstance().register(this);

        // Queued actions run in the order they were added, and null entries are skipped. The queue
        // is then emptied so each action runs only once.
        for (Runnable action : pendingActions) {
            if (action != null) {
                action.run();
            }
        }
        pendingActions.clear();
    }

    protected void runWhenResumed(Runnable runnable) {
        // Example: a call made while paused is queued and runs at the next onResume, while a call
        // made while resumed runs at once on the calling thread.
        if (isResumed()) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onRetry() {}

    public void postEvent(Object payload) {
        EventBus.getInstance().post(payload);
    }

    @Override
    public void onLoadStart() {}

    @Override
    public void onLoadEnd() {}

    public void showResponseError(Response response) {
        showErrorMessage(getResponseErrorMessage(response));
    }

    /**
     * A null response, or one without an error message, falls back to the network_error string.
     */
    public String getResponseErrorMessage(Response response) {
        // Use error message in response for display.
        if (response != null && response.hasErrorMessage()) {
            return response.getError().errorMessage;
        } else {
            return getString(R.string.network_error);
        }
    }

    public void showErrorMessage(String message) {
        if (errorView != null) {
            ((TextView) errorView.findViewById(R.id.message)).setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorRes(@StringRes int resId) {
        showErrorMessage(getString(resId));
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void openVideo(String videoUrl) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("com.naver.glink.ARG_VIDEO_URL", videoUrl);
        // getActivity() is used without a null check, so this needs the fragment attached to an
        // activity.
        getActivity().startActivity(intent);
    }

    public EditText getFocusedEditText() {
        return InputHelper.getFocusedEditText(getActivity());
    }

    public void hideKeyboard() {
        InputHelper.hideKeyboard(getActivity());
    }

    public void hideKeyboardFor(EditText editText) {
        InputHelper.hideSoftInput(getActivity(), editText);
    }

}
