/*
 * An Rx filter that rejects empty or whitespace-only text and lets everything else through.
 */
package com.qualevex.dashboard

import io.reactivex.functions.Predicate

object NonBlankPredicate : Predicate<CharSequence> {

    override fun test(it: CharSequence) = !it.isBlank()
}
