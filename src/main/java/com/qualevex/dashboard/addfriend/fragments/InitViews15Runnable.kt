package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

internal class InitViews15Runnable(private val outer: FriendProfileFragInitViews15, val sixIsFav: Ref.ObjectRef<String>) : Runnable {
                override fun run() {
                    // sixIsFav.element is read only when run, not when constructed.
                    outer.fragment.FavSixphotoPic(sixIsFav.element)
                }
            }
