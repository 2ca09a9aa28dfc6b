package smm.digital.mrcedustore.libs.restclient;

/**
 * GET sends the parameters in the query string, POST in the body; both read the response headers.
 */
public enum  RequestMethod {
    GET,POST
}
