/*
 * Declares two string keys visible only inside this file.
 */
package com.qualevex.dashboard.sideview

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
