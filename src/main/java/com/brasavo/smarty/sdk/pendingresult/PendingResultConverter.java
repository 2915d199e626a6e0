/*
 * Shows a pending result as one of another type: the converter turns the result when it comes
 * (also the null result of an error), and cancelling goes to the wrapped result.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;

public class PendingResultConverter<InputType, OutputType> implements PendingResult<OutputType> {

    public interface Converter<InputType, OutputType> {
        OutputType convert(InputType output);
    }

    private final PendingResult<InputType> pendingResult;
    private final Converter<InputType, OutputType> converter;

    public PendingResultConverter(PendingResult<InputType> pendingResult, Converter<InputType, OutputType> converter) {
        this.pendingResult = pendingResult;
        this.converter = converter;
    }

    @Override
    public void setOnFinishListener(final OnFinishListener<OutputType> listener) {
        pendingResult.setOnFinishListener(new OnFinishListener<InputType>() {
            @Override
            public void onFinish(InputType result, Error error) {
                listener.onFinish(converter.convert(result), error);
            }
        });
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        pendingResult.setOnCancelListener(listener);
    }

    @Override
    public void cancel() {
        pendingResult.cancel();
    }

    @Override
    public boolean isDone() {
        return pendingResult.isDone();
    }

    @Override
    public boolean isCancelled() {
        return pendingResult.isCancelled();
    }
}
