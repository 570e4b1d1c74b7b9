/*
 * Nullable request fields; Server's login reads only account and password.
 */
package com.priteren.junior.api

class LoginPost {
    var domain: String? = null
    var account: String? = null
    var password: String? = null
    var device_id: Int? = null
}
