/*
 * Holds four fixed integer device codes, 1 through 4, as instance properties.
 */
package com.priteren.junior.api

class Device {
    val 寶盒 = 1
    val Android = 2
    val IOS = 3
    val Web = 4
}
