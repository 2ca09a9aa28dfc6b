package smm.digital.mrcedustore.libs.restclient;

/**
 * GET only enables input; only POST sends parameters and reads the response headers.
 */
public enum  RequestMethod {
    GET,POST
}
