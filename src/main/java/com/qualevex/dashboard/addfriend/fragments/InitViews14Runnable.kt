package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

internal class InitViews14Runnable(private val outer: InitViews14, val sixIsFav: Ref.ObjectRef<String>) : Runnable {
                override fun run() {
                    // sixIsFav.element is read only when run, after the delay.
                    outer.fragment.FavSixphotoPic(sixIsFav.element)
                }
            }
