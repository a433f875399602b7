/*
 * Cache-first loader for one request id. execute returns cached data at once and starts a
 * background server check, or, on a cache miss, fetches from the server synchronously. Subclasses
 * provide the cache reads and writes and the server fetch. A static set shared by every instance
 * ensures each request id gets at most one background check per process, because ids are never
 * removed from the set.
 */
package ru.jalbetor.catalog.commons;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.http.client.ClientProtocolException;

import ru.jalbetor.catalog.server.BaseRequester;
import ru.jalbetor.catalog.utils.BackgroundHandler;
import ru.jalbetor.catalog.utils.L;

public abstract class CachedRequest<T> {
    /**
     * Shared by every CachedRequest. An id added here stays for the life of the process, which
     * blocks any later background check for it.
     */
    private static Set<String> checkRequests = new ConcurrentSkipListSet<>();
    private OnModifiedCallback<T> mCallback;
    private String requestId;

    public CachedRequest(String requestId, OnModifiedCallback<T> callback) {
        this.requestId = requestId;
        this.mCallback = callback;
    }

    /**
     * Any exception, from the cache or the server, is logged and turns into a null result.
     */
    public T execute() {
        try {
            T data = getFromCache();
            if (data == null) {
                return getFromServer(true);
            } else {
                checkIfModified();
                return data;
            }
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }

    private void checkIfModified() {
        // The contains check and the add are separate steps, so two threads arriving together can
        // both pass before either adds the id.
        if (hasCheckRequest(requestId)) {
            return;
        }
        addCheckRequest(requestId);
        BackgroundHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback gets new data only when the fetch succeeds. A
                    // ClientProtocolException is logged as "not modified", and the callback is not
                    // called.
                    mCallback.onModified(getFromServer(false));
                } catch (ClientProtocolException e) {
                    L.e("Request with id " + requestId + " not modified");
                } catch (Exception e) {
                    L.e(e);
                }
            }
        });
    }

    private T getFromServer(boolean checkModified) throws Exception {
        // The tag is saved only after storeToCache has finished, so a failure while fetching or
        // storing leaves the earlier saved tag untouched.
        DataFacade.OnLastModifyImpl tag = new DataFacade.OnLastModifyImpl(checkModified);
        T data = getFromServer(tag);
        storeToCache(data);
        tag.save();
        return data;
    }

    protected abstract T getFromCache();

    protected abstract T getFromServer(BaseRequester.OnLastModifyUrl tag) throws Exception;

    protected abstract void storeToCache(T data);

    private void addCheckRequest(String requestId) {
        checkRequests.add(requestId);
    }

    private boolean hasCheckRequest(String requestId) {
        return checkRequests.contains(requestId);
    }

    public interface OnModifiedCallback<T> {
        void onModified(T data);
    }
}
