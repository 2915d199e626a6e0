/*
 * Single-number picker form: the layout's NumberPicker is reached by its tag, its bounds and start
 * value are set through it, and an IntegerSetAction is adapted to FormDialog's map-based
 * SubmitAction. The picker's Integer is taken from the submitted map and handed on. A failure is
 * passed on without a tag, so FormDialog shows it in its error dialog rather than inline.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.widget.NumberPicker;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

public class SelectIntegerDialog extends FormDialog {

    private static final String TAG_PICKER = "picker";

    public SelectIntegerDialog(Context context, boolean clearVisible) {
        super(context, R.layout.smarty_dialog_select_integer, clearVisible);
    }

    public void setMinValue(int minValue) {
        NumberPicker picker = (NumberPicker)getView(TAG_PICKER);
        picker.setMinValue(minValue);
        // Wrapping is turned off so the wheel stops at the bounds instead of rolling from max back
        // to min.
        picker.setWrapSelectorWheel(false);
    }

    public void setMaxValue(int maxValue) {
        NumberPicker picker = (NumberPicker)getView(TAG_PICKER);
        picker.setMaxValue(maxValue);
        picker.setWrapSelectorWheel(false);
    }

    /**
     * A null value falls back to defaultInt instead of FormDialog's 0 for null; for example,
     * setValue(null, 5) shows 5.
     */
    public void setValue(Integer value, int defaultInt) {
        if(value != null) {
            setValue(TAG_PICKER, value);
        }
        else {
            setValue(TAG_PICKER, defaultInt);
        }
    }

    public interface IntegerSetAction {
        public interface CompletionHandler {
            public void integerSetSuccess(Integer value);
            public void integerSetFailed(String error);
        }

        public void setInteger(Integer value, CompletionHandler handler);
    }

    public void setIntegerSetAction(final IntegerSetAction integerSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(final Map<String, Object> values, final CompletionHandler completionHandler) {
                // After Clear this is null, because Clear submits null for every tag.
                Integer value = (Integer)values.get(TAG_PICKER);

                integerSetAction.setInteger(value, new IntegerSetAction.CompletionHandler() {
                    @Override
                    public void integerSetSuccess(Integer value) {
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void integerSetFailed(String error) {
                        completionHandler.onSubmitFailed(error, null);
                    }
                });
            }
        });
    }
}
