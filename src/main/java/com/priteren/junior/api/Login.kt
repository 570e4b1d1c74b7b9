/*
 * Nullable fields named as the login reply's JSON keys.
 */
package com.priteren.junior.api

class Login {
    var message: String? = null
    var user_id: String? = null
    var token: String? = null
}
