// Stands in for the tld flower-recognition SDK's InvocationError (com.tld.company.http): why a recognition failed.
package com.tld.company.http

class InvocationError(val message: String)
