/*
 * Shows the write form for the draft passed in its arguments: when the view is made it requests
 * the form, copies the menu name, subject and body into the views, and shows the first attachment
 * page. Picked images and videos are added to the draft and shown on its last page. Saving copies
 * the subject and body into the draft and checks it, then uploads each unuploaded attachment in
 * turn, each success starting the next upload, and posts the article when none remain. The loaded
 * form is kept for the menu chooser, and failures of the load or the post go through fail.
 */
package com.naver.glink.android.sdk.ui.write;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.DialogHelper;
import com.naver.glink.android.sdk.ui.fragment.BaseFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The write screen of an article draft: a new article, or a change to one. It loads the write
 * form, takes the menu, subject, text and attachments (four a page), uploads the new attachments,
 * then posts the article and closes.
 */
public class ArticleWriteFragment extends BaseFragment {
  /**
   * Bundle key of the WritingArticle parcel that onViewCreated reads back.
   */
  static final String ARG_ARTICLE = "com.naver.glink.ARG_ARTICLE";
  /**
   * Request codes for the picker, told apart again in onActivityResult.
   */
  private static final int REQUEST_IMAGE = 1;
  private static final int REQUEST_VIDEO = 2;

  /**
   * When null, load and post errors show as a message dialog instead.
   */
  WriteArticleListener writeListener;
  private WritingArticle article;
  /**
   * The loaded write form; null until the form request succeeds, and chooseMenu does nothing until
   * then.
   */
  private Responses.WriteArticleResponse form;
  /**
   * Index of the attachment page shown, kept between 0 and page count minus one by showPage.
   */
  private int page;
  private Button menu;
  private EditText subject;
  private EditText text;
  private ViewGroup attachments;
  private TextView pageText;

  /** Hears a failed load or save of the draft. */
  public interface WriteArticleListener {
    void onError(Responses.WriteArticleResponse response, VolleyError error);
  }

  /** Posted once an article is saved. */
  public static class ArticleWrittenEvent {}

  public static ArticleWriteFragment newInstance(WritingArticle article) {
    ArticleWriteFragment fragment = new ArticleWriteFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_ARTICLE, article);
    fragment.setArguments(args);
    return fragment;
  }

  public void setWriteListener(WriteArticleListener writeListener) {
    this.writeListener = writeListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_article_write, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The draft set by newInstance; every later step edits this object.
    article = getArguments().getParcelable(ARG_ARTICLE);
    menu = (Button) view.findViewById(R.id.write_menu);
    subject = (EditText) view.findViewById(R.id.write_subject);
    text = (EditText) view.findViewById(R.id.write_text);
    attachments = (ViewGroup) view.findViewById(R.id.write_attachments);
    pageText = (TextView) view.findViewById(R.id.write_page);
    View.OnClickListener clicks = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.write_cancel) {
          FragmentStack.handleBackPress(getActivity());
        } else if (id == R.id.write_menu) {
          chooseMenu();
        } else if (id == R.id.write_save) {
          save();
        } else if (id == R.id.write_add_image || id == R.id.write_add_video) {
          boolean image = id == R.id.write_add_image;
          startActivityForResult(new Intent(Intent.ACTION_PICK).setType(image ? "image/*" : "video/*"),
              image ? REQUEST_IMAGE : REQUEST_VIDEO);
        } else {
          // Only write_prev and write_next reach this branch: next adds one, prev subtracts one,
          // and showPage clamps the result.
          showPage(page + (id == R.id.write_next ? 1 : -1));
        }
      }
    };
    // All seven buttons share one listener, which branches on the view id.
    for (int id : new int[] {R.id.write_cancel, R.id.write_menu, R.id.write_save, R.id.write_add_image,
        R.id.write_add_video, R.id.write_prev, R.id.write_next}) {
      view.findViewById(id).setOnClickListener(clicks);
    }
    Requests.writeFormRequest(article).execute(getActivity(), new RequestListener<Responses.WriteArticleResponse>(true) {
      @Override
      public void onSuccess(Responses.WriteArticleResponse response) {
        form = response;
        // The draft is updated from the response first, so the views below show the updated
        // values.
        article.updateFromResponse(response);
        Menu chosen = response.getMenu(article.getMenuId());
        // A menu id that the form does not list shows the choose-menu prompt instead of a name.
        menu.setText(chosen == null ? getString(R.string.glink_choose_menu) : chosen.getMenuName());
        subject.setText(article.getSubject());
        // firstText inserts an empty Text at index 0 when the draft has none.
        text.setText(firstText().getText());
        showPage(0);
      }

      @Override
      public void onFailure(Responses.WriteArticleResponse response, VolleyError error) {
        fail(response, error);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled picks and results without a URI are ignored.
    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      // Any request code other than REQUEST_IMAGE is taken as a video.
      article.addContent(requestCode == REQUEST_IMAGE ? new WritingArticle.Image(data.getData())
          : new WritingArticle.Video(data.getData()));
      // Shows the last page; showPage clamps, so a page count of 0 still gives page 0.
      showPage(article.getPageCount() - 1);
    }
  }

  private void chooseMenu() {
    if (form == null) {
      return;
    }
    // names follows form.menus by index, so the dialog's which picks the matching menu.
    final String[] names = new String[form.menus.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = form.menus.get(i).getMenuName();
    }
    new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        article.setMenuId(form.menus.get(which).getMenuId());
        menu.setText(names[which]);
      }
    }).show();
  }

  /** The body: the draft's first Text, made first if it has none. */
  private WritingArticle.Text firstText() {
    // The first Text in content order is the body; later Texts are never edited here.
    for (WritingArticle.Content content : article.getContents()) {
      if (content instanceof WritingArticle.Text) {
        return (WritingArticle.Text) content;
      }
    }
    WritingArticle.Text body = new WritingArticle.Text("");
    // Inserted at index 0 so later calls find and edit this same object.
    article.getContents().add(0, body);
    return body;
  }

  private void showPage(int index) {
    // Clamps into 0 to page count minus one, with the lower bound winning: index 3 with 2 pages
    // gives 1, and any index with 0 pages gives max(0, -1) = 0.
    page = Math.max(0, Math.min(index, article.getPageCount() - 1));
    // The rows are rebuilt from scratch on every call, deletes included.
    attachments.removeAllViews();
    for (final WritingArticle.Attachment attachment : article.getPageAttachments(page)) {
      View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_write_attachment, attachments, false);
      // The row's label is the add-image or add-video string, followed by the URI's last path
      // segment when there is a URI.
      Uri uri = uri(attachment);
      ((TextView) row.findViewById(R.id.attachment_name)).setText(getString(attachment instanceof WritingArticle.Image
          ? R.string.glink_add_image : R.string.glink_add_video) + (uri == null ? "" : " " + uri.getLastPathSegment()));
      row.findViewById(R.id.attachment_delete).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The same index is shown again and clamped down if the page is gone: deleting the only
          // item of page 2 of 2 gives min(1, 0) = 0, the first page.
          article.removeContent(attachment);
          showPage(page);
        }
      });
      attachments.addView(row);
    }
    // The label is one-based, so index 0 of 3 pages shows 1/3; it is empty when there are no
    // pages.
    pageText.setText(article.getPageCount() == 0 ? "" : (page + 1) + "/" + article.getPageCount());
  }

  private static Uri uri(WritingArticle.Attachment attachment) {
    // Every attachment must be an Image or a Video; anything else fails the cast to Video.
    return attachment instanceof WritingArticle.Image ? ((WritingArticle.Image) attachment).uri
        : ((WritingArticle.Video) attachment).uri;
  }

  /** Takes the form into the draft and checks it, then uploads and posts it. */
  private void save() {
    // The views are copied into the draft before the check, so the check sees the user's edits.
    article.setSubject(subject.getText().toString());
    firstText().setText(text.getText().toString());
    String error = article.getSaveErrorMessage();
    if (error != null) {
      DialogHelper.showMessage(getFragmentManager(), error);
    } else {
      uploadAndPost();
    }
  }

  /** Uploads the draft's new attachments one by one, then posts it. */
  private void uploadAndPost() {
    // Each upload's success stores its response and calls this method again, which asks the draft
    // for the list anew; the post starts once it is empty.
    List<WritingArticle.Attachment> unuploaded = article.getUnuploadedAttachments();
    if (unuploaded.isEmpty()) {
      post();
      return;
    }
    WritingArticle.Attachment attachment = unuploaded.get(0);
    try {
      // The whole file is read into memory before the request is made.
      byte[] file = read(uri(attachment));
      if (attachment instanceof WritingArticle.Image) {
        upload(Requests.attachImageRequest(file), attachment);
      } else {
        upload(Requests.attachMovieRequest(file), attachment);
      }
    } catch (IOException e) {
      // A read failure ends the chain with the network-error message; attachments already uploaded
      // keep their responses.
      DialogHelper.showMessage(getFragmentManager(), getString(R.string.network_error));
    }
  }

  private byte[] read(Uri uri) throws IOException {
    InputStream in = getActivity().getContentResolver().openInputStream(uri);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Reads until read returns a count of zero or less; InputStream returns -1 at the end.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      // Closed in finally, so a failed read still closes the stream.
      in.close();
    }
  }

  private <T extends Response> void upload(Request<T> request, final WritingArticle.Attachment attachment) {
    request.execute(getActivity(), new RequestListener<T>(true) {
      @Override
      public void onSuccess(T response) {
        // Stores the upload's result on the attachment, then continues the chain with the next
        // one.
        attachment.setResponse(response);
        uploadAndPost();
      }

      @Override
      public void onFailure(T response, VolleyError error) {
        // An upload failure shows its message and ends the chain, so the article is not posted.
        DialogHelper.showMessage(getFragmentManager(), getResponseErrorMessage(response));
      }
    });
  }

  private void post() {
    Requests.saveArticleRequest(article).execute(getActivity(), new RequestListener<Responses.WriteArticleResponse>(true) {
      @Override
      public void onSuccess(Responses.WriteArticleResponse response) {
        // Subscribers hear of the saved article before the screen is closed.
        postEvent(new ArticleWrittenEvent());
        FragmentStack.handleBackPress(getActivity());
      }

      @Override
      public void onFailure(Responses.WriteArticleResponse response, VolleyError error) {
        fail(response, error);
      }
    });
  }

  /** A failed load or save goes to the listener; with none, its message shows. */
  private void fail(Responses.WriteArticleResponse response, VolleyError error) {
    // Load and post failures both end here; upload and read failures show their own message
    // instead.
    if (writeListener != null) {
      writeListener.onError(response, error);
    } else {
      DialogHelper.showMessage(getFragmentManager(), getResponseErrorMessage(response));
    }
  }
}
