/*
 * A DialogFragment that shows one footnote as a single padded TextView. The anchor and background
 * colour travel in its arguments bundle, while the Footnote comes through setFootnote, which must
 * be called before the view is created because onCreateView reads its text.
 */
package org.renvaren.app.android.scripture.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renvaren.app.lib.scripture.model.Footnote;

/**
 * Shows a footnote's anchor and text on a background colour.
 */
public class FootnoteDialog extends DialogFragment {
  private Footnote footnote;

  public static FootnoteDialog newInstance(String anchor, int backgroundColor) {
    FootnoteDialog dialog = new FootnoteDialog();
    Bundle args = new Bundle();
    args.putString("anchor", anchor);
    args.putInt("backgroundColor", backgroundColor);
    dialog.setArguments(args);
    return dialog;
  }

  public void setFootnote(Footnote footnote) {
    this.footnote = footnote;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    TextView view = new TextView(getActivity());
    // 16 dp converted to px: at density 2 this gives 32.
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    view.setPadding(padding, padding, padding, padding);
    view.setBackgroundColor(getArguments().getInt("backgroundColor"));
    // Anchor, two spaces, then the text, as in "a  Or: wind from God."
    view.setText(getArguments().getString("anchor") + "  " + footnote.getText());
    return view;
  }
}
