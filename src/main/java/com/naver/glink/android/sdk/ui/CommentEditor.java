/*
 * A dialog for entering a comment's text and saving it. open() attaches it to the activity under a
 * named back-stack entry, and hide() pops that entry. Saving copies the input into the Comment and
 * sends saveCommentRequest. On success the editor hides itself and posts a CommentSavedEvent on
 * the EventBus. On failure it shows a toast and stays open.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.util.EventBus;

/**
 * The comment input of an article: a new comment, a reply, or a change. Saving posts a
 * CommentSavedEvent. It stands on the activity's back stack while open.
 */
public class CommentEditor extends DialogFragment {
  /**
   * Used both as the fragment tag and as the back-stack name, so hide() can pop exactly this
   * entry.
   */
  static final String BACK_STACK = "com.naver.glink.COMMENT_BACK_STACK";

  /**
   * Must be set by open() before the view is created, since onCreateView reads its content.
   */
  Comment comment;
  /**
   * Set by open(); hide() and save() use it for the fragment manager and for toasts.
   */
  private Activity activity;

  /** The saved comment and the server's answer, which the article page takes. */
  public static class CommentSavedEvent {
    public final Comment comment;
    public final Responses.CommentSaveResponse response;

    CommentSavedEvent(Comment comment, Responses.CommentSaveResponse response) {
      this.comment = comment;
      this.response = response;
    }
  }

  public static CommentEditor newInstance() {
    return new CommentEditor();
  }

  public void open(Activity activity, Comment comment, Responses.ArticleMetaDataResponse meta) {
    this.activity = activity;
    this.comment = comment;
    // A second open() on an editor already added only swaps the comment, without adding the
    // fragment again.
    if (!isAdded()) {
      activity.getFragmentManager().beginTransaction().add(this, BACK_STACK).addToBackStack(BACK_STACK).commit();
    }
  }

  public void hide() {
    if (isAdded()) {
      // Inclusive pop removes the editor's own entry, and the editor with it.
      activity.getFragmentManager().popBackStack(BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.comment_editor, container, false);
    final EditText input = (EditText) view.findViewById(R.id.comment_input);
    // The text is the comment's each time the editor opens, not the last one's.
    input.setSaveEnabled(false);
    input.setText(comment.getContent());
    view.findViewById(R.id.comment_save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is written into the Comment before sending, so the saved event carries what was
        // posted.
        comment.setContent(input.getText().toString());
        save(comment);
      }
    });
    return view;
  }

  private void save(final Comment saved) {
    Requests.saveCommentRequest(saved).execute(activity, new RequestListener<Responses.CommentSaveResponse>(true) {
      @Override
      public void onSuccess(Responses.CommentSaveResponse response) {
        // Hidden before posting, so subscribers see the editor already closed.
        hide();
        EventBus.getInstance().post(new CommentSavedEvent(saved, response));
      }

      @Override
      public void onFailure(Responses.CommentSaveResponse response, VolleyError error) {
        // The response is null on network or parse failure; then, or when no message came back, a
        // generic network error is shown.
        Toast.makeText(activity, response != null && response.hasErrorMessage() ? response.getError().errorMessage
            : activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
      }
    });
  }
}
