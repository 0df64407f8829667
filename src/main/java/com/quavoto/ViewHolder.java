package com.quavoto;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the saved-accounts list.
 */
class ViewHolder {
	/**
	 * Package-private fields, set and read by the list code in this package.
	 */
	ImageView imageType;
	TextView textView;
	ImageView imageView;
}
