package com.priteren.junior.api

class APIUrl
{
    var domain: String = "api-server.example"
}
