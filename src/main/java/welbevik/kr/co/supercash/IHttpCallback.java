package welbevik.kr.co.supercash;

/**
 * Result of an HttpManager request: the response text and the request code given to the send
 * call. It is called on the request's own thread, so implementers hand it on to a Handler.
 */
public interface IHttpCallback {

    void onJsonResult_HTTP(String result, int requestCode);
}
