package me.welretor.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

/**
 * A dialog with one multi-line text field. When the user taps the done button with some text in
 * the field, onTextCollected gets the text; cancel or an empty field collects nothing.
 */
public class TextCollector {

    private final Context mContext;
    private EditText mEditText;

    public TextCollector(Context context) {
        mContext = context;
    }

    public void show(int title, int done, int cancel) {
        // A new field is made for each dialog, so no text carries over. mEditText always refers to
        // the field of the most recently shown dialog.
        mEditText = new EditText(mContext);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditText.setMinLines(3);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(mEditText)
                .setPositiveButton(done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = mEditText.getText().toString();
                        // Text made only of spaces or line breaks counts as empty. Other text is
                        // passed on untrimmed.
                        if (StringUtils.isNotBlank(text)) {
                            onTextCollected(text);
                        }
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * Does nothing by default; subclasses override it to receive the text.
     */
    protected void onTextCollected(String text) {
    }
}
