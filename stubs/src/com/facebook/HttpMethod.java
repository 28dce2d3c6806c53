// Stand-in for the Facebook SDK Graph HTTP methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
