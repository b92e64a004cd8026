// Stand-in for DSBridge (not served by any reachable registry): how a native method registered
// on a DWebView hands its result back to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Finishes the call without a value. */
    void complete();

    /** Finishes the call with a value. */
    void complete(T value);
}
