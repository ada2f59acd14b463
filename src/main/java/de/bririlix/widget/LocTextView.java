/*
 * A text view whose text comes from a localization key through the injected Localizer, either read
 * from the key attribute when inflated or set later. The text is parsed as HTML, and when
 * hideIfEmpty is set an empty lookup hides the view. In the layout editor the raw key is shown
 * instead.
 */
package de.bririlix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.helper.Localizer;

import java.util.IllegalFormatException;

public class LocTextView extends AppCompatTextView {

  Localizer localizer;
  private boolean hideIfEmpty;

  public LocTextView(Context context) {
    super(context);
    // This constructor only injects; it reads no attributes, so hideIfEmpty stays false and no key
    // is applied.
    App.getComponent().inject(this);
  }

  public LocTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public LocTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    App.getComponent().inject(this);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LocTextView);
    // The indices 1 and 0 follow the attribute order in the LocTextView styleable array.
    String key = a.getString(1);
    hideIfEmpty = a.getBoolean(0, false);
    a.recycle();
    if (key != null) {
      setKey(key);
    }
  }

  public void setKey(String key) {
    // In the layout editor, injection is skipped, so the raw key is shown in place of the lookup.
    if (isInEditMode()) {
      setText(key);
    } else {
      String text = localizer.getString(key);
      setText(Html.fromHtml(text));
      // The view is only ever hidden here; a later non-empty text does not make it visible again.
      if (hideIfEmpty && TextUtils.isEmpty(text)) {
        setVisibility(GONE);
      }
    }
  }

  public void setFormattedKey(String key, Object... params) {
    if (isInEditMode()) {
      setText(key);
    } else {
      String text;
      try {
        text = localizer.format(key, params);
      } catch (IllegalFormatException e) {
        text = localizer.getString(key);
      }
      setText(Html.fromHtml(text));
      if (hideIfEmpty && TextUtils.isEmpty(text)) {
        setVisibility(GONE);
      }
    }
  }
}
