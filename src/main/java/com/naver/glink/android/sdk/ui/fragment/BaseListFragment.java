/*
 * Base class for the SDK's list fragments, built on ListFragment. It links an optional error panel
 * to onRetry and keeps the fragment registered with the EventBus singleton only between onResume
 * and onPause. It holds runWhenResumed work until the next resume and fills the list's empty view
 * with an image and a message. Error text comes from a Response or a string resource, and the
 * keyboard helpers pass the host activity to InputHelper. onPause hides the keyboard and notifies
 * TabNavigator.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.util.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseListFragment extends ListFragment implements FragmentCallback {

    /**
     * Actions waiting for the next resume. The copy-on-write list lets onResume iterate a
     * snapshot, so an add during that loop does not throw.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<>();
    private ViewGroup errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the layout has no fragment_error_view, errorView stays null and every error show or
        // hide call becomes a no-op.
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

        // Queued work runs in insertion order. Clearing afterwards ensures nothing runs twice on a
        // later resume.
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
    }

    protected void runWhenResumed(Runnable runnable) {
        // Runs at once if already resumed; otherwise it waits for the next onResume.
        if (isResumed()) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    public void postEvent(Object o) {
        EventBus.getInstance().post(o);
    }

    @Override
    public void onRetry() {}

    @Override
    public void onLoadStart() {}

    @Override
    public void onLoadEnd() {}

    /**
     * Sets the image and message of the list's empty view.
     */
    protected void showEmptyState(int drawableId, @StringRes int stringId) {
        ((ImageView) getListView().getEmptyView().findViewById(R.id.empty_image)).setImageResource(drawableId);
        ((TextView) getListView().getEmptyView().findViewById(R.id.empty_message))
                .setText(getString(stringId));
    }

    public View getEmptyContentsLayout() {
        // This needs an empty view set on the ListView: getEmptyView() returns null otherwise, and
        // this call then throws.
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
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

    public void showResponseError(Response response) {
        String message;
        // Use error message in response for display.
        if (response != null && response.hasErrorMessage()) {
            message = response.getError().errorMessage;
        } else {
            // Used when the response is null or has no error message of its own.
            message = getString(R.string.network_error);
        }
        showErrorMessage(message);
    }

    public void showErrorMessage(String message) {
        // Without an error panel in the layout, the message is silently dropped.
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
}
