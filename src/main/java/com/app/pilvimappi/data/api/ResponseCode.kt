/*
 * The codes ApiObserver.onNext switches on; any other code, UNKNOWN included, takes its generic
 * error branch.
 */
package com.app.pilvimappi.data.api

class ResponseCode
{
    companion object
    {
        //internal api code
        const val UNKNOWN = 0
        const val OK = 200
        const val UNAUTHORIZED = 401
        const val FORBIDDEN = 403
        const val CONFLICT = 409
        const val BAD_REQUEST = 400
    }
}
