package mobi.valterex.sdk;

import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Receives a request's outcome and hands it to a thread waiting in get(). A failure comes out of
 * get() as an ExecutionException whose cause is the HttpRequestError.
 */
public class BlockingRequestFuture<T> implements Future<T>, ResponseCallbacks.SuccessListener<T>,
        ResponseCallbacks.FailureListener {

    /**
     * The wrapped Volley future does the waiting; this class only adapts the SDK's callbacks to
     * it.
     */
    private final RequestFuture<T> future = RequestFuture.newFuture();

    /**
     * Private, so every instance comes from newFuture().
     */
    private BlockingRequestFuture() {
    }

    public static <T> BlockingRequestFuture<T> newFuture() {
        return new BlockingRequestFuture<T>();
    }

    @Override
    public void onSuccess(T response) {
        future.onResponse(response);
    }

    @Override
    public void onFailure(HttpRequestError error) {
        future.onErrorResponse(error);
    }

    /**
     * Blocks until the outcome arrives, so it must not run on the thread that delivers it (the
     * main thread).
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Like get(), but throws TimeoutException when no outcome arrives in time; on the
        // delivering thread it would wait out the whole timeout.
        return future.get(timeout, unit);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }
}
