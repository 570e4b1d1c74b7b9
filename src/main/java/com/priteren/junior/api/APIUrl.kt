package com.priteren.junior.api

class APIUrl
{
    // The JVM system property api.domain points the app at another server, such as a local one.
    var domain: String = System.getProperty("api.domain", "api-server.example")
}
