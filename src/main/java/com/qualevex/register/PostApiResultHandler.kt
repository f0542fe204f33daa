/*
 * Accepts a Boolean API result as a plain function; invoking it has no effect.
 */
package com.qualevex.register

object PostApiResultHandler : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {


    }
}
