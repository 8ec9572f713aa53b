/*
 * Gathers the callbacks of the API classes under test into a thread-safe queue. A test thread can
 * then wait for answers that arrive on other threads. next waits up to 10 s for each callback in
 * turn, and none checks that a second passes with no further callback.
 */
package fr.elnobex.ladepeche.api;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Listener of the tests: keeps each callback ("success"/"error" and its payload) in arrival order. */
class ApiResults implements GlobalApiListener {

    static final class Result {
        final boolean success;
        final Object payload;

        Result(boolean success, Object payload) {
            this.success = success;
            this.payload = payload;
        }
    }

    /**
     * The queue is unbounded, so a callback never blocks while adding its result.
     */
    private final BlockingQueue<Result> results = new LinkedBlockingQueue<>();

    @Override
    public void onSuccess(Object o) {
        results.add(new Result(true, o));
    }

    @Override
    public void onError(String message) {
        results.add(new Result(false, message));
    }

    Result next() throws InterruptedException {
        // poll returns null on timeout, which becomes a test failure rather than an endless wait.
        Result result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /** Fails if a further callback comes within a second. */
    void none() throws InterruptedException {
        if (results.poll(1, TimeUnit.SECONDS) != null) {
            throw new AssertionError("one callback too many");
        }
    }
}
