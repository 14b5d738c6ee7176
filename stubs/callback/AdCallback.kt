// Stand-in for the ads helper's result callback (the ad service is not rebuilt).
package callback

interface AdCallback<T> {
    fun onResult(result: T)
    fun onFailed(errorMsg: String)
}
