/*
 * Generic form dialog whose fields are any views in an inflated layout that carry a String tag;
 * values are read and written by tag, so subclasses only supply a layout and a SubmitAction. OK
 * gathers every tagged view's value into a map, Clear submits the same keys all set to null, and
 * Cancel just closes. While the SubmitAction runs, a non-cancelable progress dialog is shown
 * through dialogPresenter. On success the form closes; on failure the error goes inline onto the
 * tagged EditText or into an error dialog.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormDialog extends AlertDialog {
    private static final Logger logger = LoggerFactory.getLogger(FormDialog.class);

    /**
     * Work triggered by OK or Clear; an implementation must eventually call one of the handler
     * methods, or the non-cancelable progress dialog stays open.
     */
    public interface SubmitAction
    {
        interface CompletionHandler
        {
            void onSubmitSuccess();
            /**
             * tag names the field at fault; when it maps to a tagged EditText the message is shown
             * on that field, otherwise (including a null tag) in the error dialog.
             */
            void onSubmitFailed(String error, String tag);
        }

        void submit(Map<String, Object> values, CompletionHandler completionHandler);
    }

    private ViewGroup mainView;
    /**
     * Tag string to view, filled once in the constructor; its keys decide which entries
     * getValues() and onClearClick() submit.
     */
    private Map<String, View> taggedViews;

    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;
    /**
     * Both the progress and the error dialog are shown through it, and every completion path and
     * dismiss() call its dismiss().
     */
    private DialogPresenter dialogPresenter;

    public FormDialog(Context context, int layoutId, boolean clearVisible)
    {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to that new FrameLayout and returns
        // the FrameLayout, so mainView wraps the layout and the layout's root gets its layout
        // params from it.
        mainView = (ViewGroup)layoutInflater.inflate(layoutId, new FrameLayout(context));
        taggedViews = findTaggedViews(mainView);

        // Every tagged EditText gets a watcher that clears its inline error once its text changes.
        for(View view : taggedViews.values())
        {
            if(view != null && view instanceof EditText)
                setupClearErrorWhenTextChanged((EditText)view);
        }

        dialogPresenter = new DialogPresenter();

        // Not cancelable, so the user cannot close it while a SubmitAction is still pending.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getContext().getString(R.string.smarty__common__dialog__text_sending));
        progressDialog.setCancelable(false);

        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getContext());
        errorDialogBuilder.setTitle(getContext().getString(R.string.smarty__common__dialog__title_error));
        // A null listener means OK only closes the error dialog, leaving the form open for a
        // correction.
        errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
        errorDialog = errorDialogBuilder.create();

        setView(mainView);
        setupDialogButtons(clearVisible);
    }

    private Map<String, View> findTaggedViews(ViewGroup parent)
    {
        return findTaggedViews(parent, new HashMap<String, View>());
    }


    /**
     * Depth-first walk of the whole tree that stores every view whose tag is a String; a
     * ViewGroup's descendants are visited before the group's own tag is stored. When two views
     * share a tag, the one visited later wins: a nested view tagged "a" is replaced by a later
     * sibling also tagged "a". Views tagged with non-String objects are ignored.
     */
    private Map<String, View> findTaggedViews(ViewGroup parent, Map<String, View> views)
    {
        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; ++i)
        {
            View child = parent.getChildAt(i);

            if(child instanceof ViewGroup)
            {
                views.putAll(findTaggedViews((ViewGroup) child, views));
            }

            Object taggedViewTag = child.getTag();
            if(taggedViewTag != null && taggedViewTag instanceof String)
                views.put((String)taggedViewTag, child);
        }

        return views;
    }

    private void setupClearErrorWhenTextChanged(final EditText inputText) {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setText from setValue, so an old error never
                // stays on edited text.
                inputText.setError(null);
            }
        });
    }

    private void setupDialogButtons(boolean clearVisible) {
        // The buttons are registered here with empty listeners only so that getButton finds them
        // in onShow, where their real handlers are attached.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The Clear button is added only when clearVisible is true, and onShow checks the same
        // flag so both stay in step.
        if(clearVisible) {
            setButton(BUTTON_NEUTRAL, getContext().getString(R.string.smarty__common__dialog__button_clear), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        // Button listeners are replaced once shown so that clicks don't auto-dismiss the dialog
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                FormDialog.this.getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are read at click time, so edits made up to the press are
                        // included.
                        onSubmitClick();
                    }
                });

                FormDialog.this.getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClick();
                    }
                });

                if(clearVisible) {
                    FormDialog.this.getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClearClick();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Closes any progress or error dialog shown through dialogPresenter before the form
        // itself, so none is left open; Cancel, a successful submit and a missing action all end
        // here.
        dialogPresenter.dismiss();

        super.dismiss();
    }

    private void onSubmitClick() {
        submit(getValues());
    }

    private void onClearClick() {
        // Every known tag is sent with a null value, so the SubmitAction sees the same keys as for
        // OK, all null.
        Map<String, Object> emptyValues = new HashMap<>();
        for(String tag : taggedViews.keySet()) {
            emptyValues.put(tag, null);
        }

        submit(emptyValues);
    }

    private void onCancelClick() {
        dismiss();
    }


    /**
     * Inline display needs an EditText under the tag; any other view type, an unknown tag or a
     * null tag falls back to the shared error dialog, whose message is replaced each time.
     */
    private void presentError(String error, String tag) {
        View view = taggedViews.get(tag);
        if(view != null && view instanceof EditText) {
            EditText editText = (EditText)view;

            editText.requestFocus();
            editText.setError(error);
        }
        else {
            errorDialog.setMessage(error);
            dialogPresenter.show(errorDialog);
        }
    }

    private SubmitAction submitAction;

    /**
     * The progress dialog is shown before the action is called, and each completion path first
     * dismisses what dialogPresenter shows. Success then closes the form, while failure keeps it
     * open with the error presented.
     */
    private void submit(Map<String, Object> values) {
        if(submitAction != null) {
            dialogPresenter.show(progressDialog);

            submitAction.submit(values, new SubmitAction.CompletionHandler() {
                @Override
                public void onSubmitSuccess() {
                    dialogPresenter.dismiss();
                    dismiss();
                }

                @Override
                public void onSubmitFailed(String error, String tag) {
                    dialogPresenter.dismiss();
                    presentError(error, tag);
                }
            });
        } else {
            // With no action nothing can be submitted, so the form is closed after logging.
            logger.error("Submit action is null");
            dismiss();
        }
    }

    /**
     * Values keep the views' own types: String from text views, Integer from a checked list
     * position or a NumberPicker, and null when nothing can be read.
     */
    private Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<>();

        for(String  tag : taggedViews.keySet()) {
            values.put(tag, getValue(tag));
        }

        return values;
    }

    public void setValues(Map<String, Object> values) {
        for(Map.Entry<String, Object> entry : values.entrySet()) {
            setValue(entry.getKey(), entry.getValue());
        }
    }

    private Object getValue(String tag) {
        if(taggedViews.containsKey(tag)) {
            View view = taggedViews.get(tag);
            if(view != null) {
                // EditText is a TextView, so this branch reads EditText fields too.
                if(view instanceof TextView) {
                    return ((TextView)view).getText().toString();
                }
                else if(view instanceof EditText) {
                    return ((EditText)view).getText().toString();
                }
                else if (view instanceof AbsListView) {
                    AbsListView absListView = (AbsListView)view;
                    // No checked row gives null rather than INVALID_POSITION, matching the null
                    // that setValue accepts to clear the choice.
                    if (absListView.getCheckedItemPosition() == AdapterView.INVALID_POSITION) {
                        return null;
                    }
                    else {
                        return absListView.getCheckedItemPosition();
                    }
                }
                else if(view instanceof NumberPicker) {
                    return ((NumberPicker)view).getValue();
                }
                else {
                    logger.error("Get value failed. Unsupported view type. tag: {}, type: {}", tag, view.getClass().getName());
                }
            }
            else  {
                logger.error("Get value failed. View under tag is null. tag: {}", tag);
            }
        }
        else  {
            logger.error("Get value failed. View with tag doesn't exist. tag: {}", tag);
        }

        return null;
    }

    /**
     * Wrong value types and unknown or null views are logged and ignored, leaving the view
     * unchanged.
     */
    public void setValue(String tag, Object value) {
        if(taggedViews.containsKey(tag)) {
            View view = taggedViews.get(tag);
            if(view != null) {
                // EditText is tested before TextView because it is a subclass; only this branch
                // also moves the cursor to the end of the new text.
                if(view instanceof EditText) {

                    if (value != null && !(value instanceof String)) {
                        logger.error("Set value failed. Invalid value type. Expected String, is {}", value.getClass().getName());
                        return;
                    }

                    String strValue = (String) value;
                    EditText editText = ((EditText) view);
                    // A null value empties the field.
                    editText.setText(strValue);
                    editText.setSelection(editText.getText().length());
                }
                else if(view instanceof TextView) {
                    if (value != null && !(value instanceof String)) {
                        logger.error("Set value failed. Invalid value type. Expected String, is {}", value.getClass().getName());
                        return;
                    }

                    String strValue = (String) value;
                    ((TextView)view).setText(strValue);
                }
                else if(view instanceof AbsListView) {
                    if (value != null && !(value instanceof Integer)) {
                        logger.error("Set value failed. Invalid value type. Expected Integer, is {}", value.getClass().getName());
                        return;
                    }

                    Integer intValue = (Integer) value;
                    AbsListView absListView = (AbsListView) view;
                    // Choices are cleared first, so null leaves no row checked and a number checks
                    // only that row; for example, 2 checks the third row and scrolls to it.
                    absListView.clearChoices();
                    if (intValue != null) {
                        absListView.setItemChecked(intValue, true);
                        absListView.setSelection(intValue);
                    }
                }
                else if(view instanceof NumberPicker) {
                    if (value != null && !(value instanceof Integer)) {
                        logger.error("Set value failed. Invalid value type. Expected Integer, is {}", value.getClass().getName());
                        return;
                    }

                    Integer intValue = (Integer) value;
                    NumberPicker numberPicker = (NumberPicker) view;
                    if (intValue != null) {
                        numberPicker.setValue(intValue);
                    }
                    else {
                        // NumberPicker has no empty state, so null is replaced by 0.
                        numberPicker.setValue(0);
                        logger.warn("Can't set null for NumberPicker. Setting to 0.");
                    }
                }
                else {
                    logger.error("Set value failed. Unsupported view type. tag: {}, type: {}", tag, view.getClass().getName());
                }
            }
            else  {
                logger.error("Set value failed. View under tag is null. tag: {}", tag);
            }
        }
        else  {
            logger.error("Set value failed. View with tag doesn't exist. tag: {}", tag);
        }
    }

    /**
     * Returns null for an unknown tag; subclasses cast the result to the view type they expect
     * from their layout.
     */
    public View getView(String tag) {
        return taggedViews.get(tag);
    }

    public SubmitAction getSubmitAction() { return submitAction; }
    /**
     * Can be replaced at any time; submit() uses whichever action is set when a button is pressed.
     */
    public void setSubmitAction(SubmitAction submitAction) { this.submitAction = submitAction; }
}
