/*
 * Shows a list of image URLs as a full-screen, swipeable dialog that opens at a given index.
 * newInstance puts the URLs and their count on fields, onCreateDialog drops the dialog when there
 * are none, onStart stretches the window over the screen, and onViewCreated wires a ViewPager
 * whose adapter builds one page per URL. Each page loads its image with Glide, gets pinch-zoom
 * from PhotoViewAttacher and toggles the shared top bar on tap. The adapter, the listeners and the
 * counter text all read the same imageUrls, imageCount and topLayout fields.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDialog extends DialogFragment {

	/**
	 * Zero-based index of the image shown first; onViewCreated falls back to 0 when it is not
	 * below imageCount.
	 */
	private int startPosition;

	List<String> imageUrls;

	/**
	 * Size of imageUrls, or 0 when newInstance got null; it is both the pager's page count and the
	 * total shown in the counter text.
	 */
	int imageCount;

	/**
	 * Top bar kept so page listeners can show or hide it; onDestroyView clears it, which is why
	 * every use checks for null.
	 */
	View topLayout;

	/**
	 * The list and position go onto fields while the arguments Bundle stays empty. A null list
	 * leaves imageCount at 0, so the dialog dismisses itself in onCreateDialog.
	 */
	public static FullImageDialog newInstance(int startPosition, List<String> imageUrls) {
		Bundle args = new Bundle();

		FullImageDialog fragment = new FullImageDialog();
		fragment.setArguments(args);

		fragment.imageUrls = imageUrls;
		if (imageUrls != null) {
			fragment.imageCount = imageUrls.size();
		}
		fragment.startPosition = startPosition;

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// A window feature must be requested before content is set on the window, so the title is
		// removed here, before any view exists.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// 이미지가 0개일 수도 있습니다.
		if (imageCount == 0) {
			dismissAllowingStateLoss();
			dialog = null;
		}

		return dialog;
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_full_image, container, false);
	}

	@Override public void onDestroyView() {
		topLayout = null;
		super.onDestroyView();
	}

	@Override public void onStart() {
		super.onStart();
		// getDialog is null when onCreateDialog returned null for an empty list.
		if (getDialog() != null) {
			WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
			// MATCH_PARENT on both sides plus FLAG_FULLSCREEN makes the viewer cover the whole
			// screen, status bar included.
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			getDialog().getWindow().setAttributes(layoutParams);
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getDialog().getWindow().setBackgroundDrawableResource(R.color.viewer_bg);
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		topLayout = view.findViewById(R.id.full_image_top_layout);
		final TextView content = (TextView) view.findViewById(R.id.full_image_title);
		// The counter is one-based: startPosition 2 with 5 images reads "3/5".
		content.setText((startPosition + 1) + "/" + imageCount);
		ViewPager pager = (ViewPager) view.findViewById(R.id.full_image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Keeps the counter in step with swipes; position 0 shows "1/N".
			@Override public void onPageSelected(int position) {
				content.setText((position + 1) + "/" + imageCount);
			}

			@Override public void onPageScrollStateChanged(int state) {

			}
		});

		view.findViewById(R.id.full_image_close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// An out-of-range start, such as 7 with 5 images, opens the first page and resets the
		// counter, which was set above to "8/5".
		if (startPosition >= imageCount) {
			pager.setCurrentItem(0);
			content.setText(1 + "/" + imageCount);
		} else {
			pager.setCurrentItem(startPosition);
		}
	}

	/**
	 * Inner class so it can read the dialog's imageUrls, imageCount and topLayout.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private ImagePagerAdapter() {
		}

		@Override public int getCount() {
			return imageCount;
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		/**
		 * Builds one page: inflates the item layout, adds it to the container, starts the Glide
		 * load and attaches zoom and tap handling. The returned view is the key that destroyItem
		 * later gets.
		 */
		@Override public Object instantiateItem(ViewGroup container, final int position) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.item_full_image, container, false);
			final ImageView imageView = view.findViewById(R.id.full_image);
			final ProgressBar progress = view.findViewById(R.id.full_image_progress);
			final View errorLoadingView = view.findViewById(R.id.viewer_error_view);

			View retryButton = view.findViewById(R.id.retry);
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

			// Shared by the first load and the retry button, so both hide the spinner and set the
			// error view the same way.
			final RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
				@Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					return onImageFailed(e, model, target, isFirstResource);
				}

				@Override public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
				                                         boolean isFromMemoryCache, boolean isFirstResource) {
					return onImageLoaded(resource, model, target, isFromMemoryCache, isFirstResource);
				}

				public boolean onImageLoaded(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					progress.setVisibility(View.GONE);
					errorLoadingView.setVisibility(View.GONE);
					// Returning false lets Glide go on and put the drawable into the ImageView
					// itself.
					return false;
				}

				public boolean onImageFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					progress.setVisibility(View.GONE);
					errorLoadingView.setVisibility(View.VISIBLE);
					// Shows the top bar when a load fails; it is null once the view has been
					// destroyed.
					if (topLayout != null) {
						topLayout.setVisibility(View.VISIBLE);
					}
					return false;
				}
			};

			// DiskCacheStrategy.SOURCE caches the downloaded original, so a retry or a revisit of
			// the page can read it from disk.
			Glide.with(FullImageDialog.this.getActivity()).load(imageUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(listener).into(imageView);

			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				// Each page keeps its own flag, starting false, so the first tap on a page shows
				// the bar and the next one hides it.
				private boolean zoomed = false;

				@Override public void onViewTap(View view, float x, float y) {

					if (topLayout != null) {
						if (zoomed) {
							topLayout.setVisibility(View.GONE);
						} else {
							topLayout.setVisibility(View.VISIBLE);
						}
						zoomed = !zoomed;
					}

				}
			});

			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Repeats this position's request with the same listener, so success hides the
					// error view and failure keeps it shown.
					Glide.with(FullImageDialog.this.getActivity()).load(imageUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(listener).into(imageView);
				}
			});
			return view;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned.
			container.removeView((View) object);
		}
	}

}
