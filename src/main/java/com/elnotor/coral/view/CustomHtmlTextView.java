/*
 * Renders an HTML string, replacing each link span with a CoralURLSpan and loading inline images
 * as its own Html.ImageGetter. An image found in the API client's image cache is used at once.
 * Otherwise an empty drawable is returned and filled later by a Volley image request. When the
 * request succeeds, the text is set again so the image is laid out, and the bitmap is put into the
 * cache on a background thread.
 */
package com.elnotor.coral.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.CustomTextView;

public class CustomHtmlTextView extends CustomTextView implements Html.ImageGetter {

	private final String TAG = this.getClass().getSimpleName();

	public CustomHtmlTextView(Context context) {
		super(context);
		this.initialize(null, 0);
	}

	public CustomHtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize(attrs, 0);
	}

	public CustomHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize(attrs, defStyle);
	}

	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {

	}

	/**
	 * Html.fromHtml calls getDrawable for each image tag while parsing. When the result has
	 * neither links nor images, the original string rather than the parsed text is set.
	 */
	public void setHtmlString(String htmlString) {
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(
				Html.fromHtml(htmlString, this, null));
		URLSpan[] underlines = strBuilder.getSpans(0, strBuilder.length(),
				URLSpan.class);
		ImageSpan[] image = strBuilder.getSpans(0, strBuilder.length(),
				ImageSpan.class);
		if (underlines.length > 0 || image.length > 0) {
			for (URLSpan span : underlines) {
				// Start, end and flags are read before removeSpan, since a removed span no longer
				// has positions.
				int start = strBuilder.getSpanStart(span);
				int end = strBuilder.getSpanEnd(span);
				int flags = strBuilder.getSpanFlags(span);
				CoralURLSpan myActivityLauncher = new CoralURLSpan(span);
				strBuilder.removeSpan(span);
				strBuilder.setSpan(myActivityLauncher, start, end, flags);
			}
			this.setText(strBuilder);
			this.setLinksClickable(true);
			// LinkMovementMethod passes taps on to the ClickableSpans set above.
			this.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			this.setText(htmlString);
			this.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
	}

	@Override
	public Drawable getDrawable(String url) {
		// A LevelListDrawable with no level draws nothing and has zero bounds until a bitmap is
		// added.
		LevelListDrawable drawable = new LevelListDrawable();
		url = CoralAPIClient.getInstance().checkUrl(url);
		Bitmap bitmap = CoralAPIClient.getInstance().getImageCache()
				.getBitmap(url);
		if (bitmap != null) {
			Drawable d0 = new BitmapDrawable(bitmap);
			drawable.addLevel(0, 0, d0);
			// Bounds use the bitmap's pixel size, e.g. a 300x200 bitmap gives (0, 0, 300, 200).
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		} else {
			final String finalUrl = url;
			final LevelListDrawable finalDrawable = drawable;
			// Max width and height 0 mean no scaling, and RGB_565 decodes without alpha; on error
			// the drawable stays empty.
			ImageRequest request = new ImageRequest(url,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								Drawable bitmapDrawable = new BitmapDrawable(response);
								finalDrawable.addLevel(0, 0, bitmapDrawable);
								finalDrawable.setBounds(0, 0, response
										.getWidth(), response.getHeight());
								final Bitmap finalResponse = response;
								// Re-setting the same text makes the view lay it out again with
								// the drawable's new bounds, since the span holds this same
								// drawable object.
								CustomHtmlTextView.this.setText(CustomHtmlTextView.this
										.getText());
								// The cache write runs off the main thread; the null parameters
								// passed to execute are not read.
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... params) {
										CoralAPIClient
												.getInstance()
												.getImageCache()
												.putBitmap(finalUrl,
														finalResponse);
										return null;
									}
								}.execute(new Void[] { null, null, null });
							}
						}
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			CoralAPIClient.getInstance().getRequestQueue().add(request);
		}
		return drawable;
	}
}
