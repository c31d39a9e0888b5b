// Stands in for the tld flower-recognition SDK's OnRecognizeListener (com.tld.company.upload).
package com.tld.company.upload

import com.tld.company.http.InvocationError

interface OnRecognizeListener<T> {
    fun onSuccess(result: T)
    fun onFail(error: InvocationError)
}
