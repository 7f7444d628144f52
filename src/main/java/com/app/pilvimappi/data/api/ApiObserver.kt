/*
 * Routes each API response to success or error by its code field, not by transport outcome.
 * Network and parsing failures still arrive through onError. Subclasses supply onApiSuccess and
 * onAuthExpired. The Disposable received in onSubscribe is kept, so the observer itself can cancel
 * the subscription.
 */
package com.app.pilvimappi.data.api

import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.exceptions.ConflictException
import com.app.pilvimappi.data.api.exceptions.RequestException
import com.app.pilvimappi.data.api.responses.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber

abstract class ApiObserver<T : Response> : Observer<Response>, Disposable
{
    private var d: Disposable? = null

    override fun isDisposed(): Boolean
    {
        // Reports false before onSubscribe has run, because d is still null then.
        return d != null && d!!.isDisposed
    }

    override fun dispose()
    {
        if (d != null)
        {
            d!!.dispose()
        }
    }

    override fun onNext(t: Response)
    {
        when (t.code)
        {
            // The cast to T is unchecked, so the Observable this observer subscribes to must emit
            // the T it is declared for.
            ResponseCode.OK -> onApiSuccess(t as T)
            ResponseCode.UNAUTHORIZED, ResponseCode.FORBIDDEN ->
            {
                // A 401 or 403 first reports an AuthException and then calls onAuthExpired, in
                // that order.
                onApiError(AuthException(t.message))
                onAuthExpired()
            }
            ResponseCode.BAD_REQUEST -> onApiError(RequestException(t.message))
            ResponseCode.CONFLICT -> onApiError(ConflictException(t.message))
            else -> onApiError(Throwable(t.message))
        }
    }

    override fun onSubscribe(d: Disposable)
    {
        this.d = d
    }

    override fun onError(e: Throwable)
    {
        onApiError(e)
    }

    override fun onComplete()
    {
    }

    abstract fun onApiSuccess(response: T)
    abstract fun onAuthExpired()
    open fun onApiError(throwable: Throwable)
    {
        Timber.e("Api exception: $throwable")
    }
}
