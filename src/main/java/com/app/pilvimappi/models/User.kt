/*
 * Immutable user record; UserRepo stores it as a Gson JSON string in shared preferences.
 */
package com.app.pilvimappi.models

data class User(val id: Long, val name: String, val email: String)
