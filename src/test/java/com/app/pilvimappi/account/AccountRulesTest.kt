/*
 * Checks the account rules that hold without any screen: the email and PIN validators, how
 * ApiObserver turns response codes into callbacks and exceptions, the session kept by AuthRepo and
 * UserRepo, and what the repos get back from the test backend. The backend tests go through
 * AccountTest.call, which blocks until the observer gets either the response or the Throwable and
 * hands it back as a plain value. Each case then checks that value's type or fields. storedSession
 * expects the store to be empty when it starts.
 */
package com.app.pilvimappi.account

import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.exceptions.ConflictException
import com.app.pilvimappi.data.api.exceptions.RequestException
import com.app.pilvimappi.data.api.responses.GetAllReceiptsResponse
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.isValidEmail
import com.app.pilvimappi.isValidPIN
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.ReceiptRepo
import com.app.pilvimappi.repo.UserRepo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class AccountRulesTest : AccountTest() {

    @Test
    fun emailAndPinRules() {
        // A plus tag in the local part is accepted.
        assertTrue("ann.lee+1@mail.example".isValidEmail())
        // The rejected cases are empty, blank, no at sign, no domain, no local part, and a domain
        // without a dot. The input itself is the assert message, so a failure names it.
        listOf("", " ", "ann", "ann@", "@mail.example", "ann@mail").forEach { assertFalse(it, it.isValidEmail()) }
        // Four to six digits pass, and leading zeros count as digits.
        listOf("1234", "0012", "123456").forEach { assertTrue(it, it.isValidPIN()) }
        // Three or seven digits fail, and so do letters, a sign and spaces; "0000" fails even
        // though it is four digits.
        listOf("", "123", "1234567", "0000", "12a4", "-123", "    ").forEach { assertFalse(it, it.isValidPIN()) }
    }

    @Test
    fun apiObserverMapsCodesToExceptions() {
        val seen = mutableListOf<Any>()
        // Each callback appends what it got, so the list records both the order of the calls and
        // their kind.
        val observer = object : ApiObserver<Response>() {
            override fun onApiSuccess(response: Response) { seen += response.code }
            override fun onApiError(throwable: Throwable) { seen += throwable.javaClass to throwable.message }
            override fun onAuthExpired() { seen += "expired" }
        }
        listOf(200, 400, 401, 403, 409, 500).forEach {
            // Gson builds a bare Response from JSON, and onNext is called directly, so no network
            // is involved.
            observer.onNext(Gson().fromJson("""{"code":$it,"message":"m$it"}""", Response::class.java))
        }
        observer.onError(IOException("down"))
        // 200 reaches onApiSuccess with its code. 400 becomes RequestException and 409 becomes
        // ConflictException. Both 401 and 403 give an AuthException followed by onAuthExpired, so
        // each adds two entries. 500 arrives as a plain Throwable carrying the server message, and
        // the IOException passes through unchanged.
        assertEquals(listOf(200, RequestException::class.java to "m400", AuthException::class.java to "m401", "expired",
                AuthException::class.java to "m403", "expired", ConflictException::class.java to "m409",
                Throwable::class.java to "m500", IOException::class.java to "down"), seen)
    }

    @Test
    fun storedSession() {
        assertNull(AuthRepo().retrieveToken())
        assertNull(UserRepo().retrieveUser())
        // With nothing stored, the safe flag reads true.
        assertTrue(AuthRepo().retrieveSafe())
        AuthRepo().saveToken("t")
        AuthRepo().saveSafe(false)
        UserRepo().saveUser(User(7, "Ann Lee", "ann@mail.example"))
        assertEquals("t", AuthRepo().retrieveToken())
        assertFalse(AuthRepo().retrieveSafe())
        assertEquals(User(7, "Ann Lee", "ann@mail.example"), UserRepo().retrieveUser())
        AuthRepo().removeToken()
        AuthRepo().removeSafe()
        assertNull(AuthRepo().retrieveToken())
        // After removal the flag reads true again, just as it does before anything is saved.
        assertTrue(AuthRepo().retrieveSafe())
    }

    @Test
    fun reposGetEachBackendAnswer() {
        // A random address keeps each run clear of accounts left in the backend.
        val email = email()
        // A blank PIN is refused by the backend with RequestException.
        assertTrue(call<RegisterResponse> { UserRepo().signUpWithEmail("Ann", email, " ", null, it) } is RequestException)
        val facebook = { call<RegisterResponse> { UserRepo().signUpWithFacebook("Fay", email, "fb-$email", "fb-token", null, it) } }
        val user = facebook() as RegisterResponse
        // Signing up again with the same Facebook data returns an equal response rather than a
        // conflict.
        assertEquals(user, facebook())

        val receipts = ReceiptRepo()
        fun add(currency: String, price: String) =
            call<Response> { receipts.add(currency, price, null, "1", "card", "travel", "r.pdf", null, user.id, user.token, it) }
        assertTrue(add("", "0") is RequestException)
        (0..11).forEach { assertEquals(200, (add("EUR", "$it") as Response).code) }
        fun page(offset: Long, token: String = user.token) = call<GetAllReceiptsResponse> { receipts.getAll(token, offset, it) }
        val first = (page(0) as GetAllReceiptsResponse).receipts
        // The first page holds ten receipts, oldest first.
        assertEquals((0..9).map { "$it" }, first.map { it.price })
        // createdOn uses the form "yyyy-MM-dd HH:mm:ss".
        assertTrue(first[0].createdOn.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        // The offset is the id of the last receipt already seen, not a count, so this second page
        // holds the remaining two receipts.
        assertEquals(listOf("10", "11"), (page(first.last().id) as GetAllReceiptsResponse).receipts.map { it.price })
        // A token the backend does not know gives an AuthException.
        assertTrue(page(0, "wrong") is AuthException)
    }
}
