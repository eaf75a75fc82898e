// Stand-in for Google Play services' Task. The stand-ins here finish their work before they return
// a Task, so every Task is already complete and a listener is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final Exception exception;

    Task(Exception exception) {
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
