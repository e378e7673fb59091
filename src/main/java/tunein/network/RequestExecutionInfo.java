package tunein.network;

/**
 * How a request was carried out; handed to RequestListener.Simple's callbacks.
 */
public class RequestExecutionInfo {
}
