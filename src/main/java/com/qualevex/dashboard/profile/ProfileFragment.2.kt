package com.qualevex.dashboard.profile

import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.utils.CircleTransform
import com.qualevex.utils.changes
import com.squareup.picasso.Picasso
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Profile screen. It also receives rewarded video ad and Play Billing purchase callbacks.
 */
class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {

    private var rootView: View? = null
    private var editedBmp: Bitmap? = null

    /**
     * Fills the profile views from user. Unqualified names inside run refer to User's members. If
     * rootView is null, every lookup is skipped and nothing changes.
     */
    private fun refreshData(user: User) {
        user.run {

            // A locally held bitmap wins over imgURL, so a refresh never replaces it with the
            // remote image. A null or blank URL falls back to the bundled placeholder asset.
            if (editedBmp == null) {
                rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.let { view ->
                    Picasso.get()
                        .load(if (imgURL.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else {
                            imgURL
                        })
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(view)
                }
            } else {
                rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.let { view ->
                    view.setImageBitmap(editedBmp)
                }
            }

            rootView?.findViewById<TextView>(R.id.tvFriendName)?.let { view ->
                view.text = userName
            }

            // bio must be non-null here, or !! throws. An empty bio hides the view instead of
            // leaving an empty gap.
            if (bio!!.isNotEmpty()) {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.visibility = TextView.VISIBLE
                }
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.text = bio
                }
            } else {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.visibility = TextView.GONE
                }
            }

            rootView?.findViewById<TextView>(R.id.tvFameRankVal)?.let { view ->
                view.text = rank
            }

            rootView?.findViewById<TextView>(R.id.tvPointsVal)?.let { view ->
                view.text = points
            }

            rootView?.findViewById<TextView>(R.id.tvWorthVal)?.let { view ->
                view.text = worth
            }

            rootView?.findViewById<TextView>(R.id.tvWorthVal)?.let { view ->
                view.text = worth
            }

            // Shows the points left to the next multiple of 1000 and the next rank. For points
            // "2350" and rank "4" this reads "650 points needed for rank 5". An exact multiple
            // such as "3000" shows 1000, not 0. A non-numeric rank counts as 0, giving rank 1.
            // points must parse as an Int, or toInt() throws.
            rootView?.findViewById<TextView>(R.id.txtPointsUpdate)?.let { view ->
                view.text =
                    Html.fromHtml(
                        "<b>" + (1000 - points.toInt() % 1000) + "</b> points needed for rank <b>" + ((rank?.toIntOrNull()
                            ?: 0) + 1) + "</b>"
                    )

            }

            // Any gender other than MALE or FEMALE hides the background ring.
            if (gender == Gender.MALE) {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.VISIBLE
                }
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.setImageResource(R.drawable.ic_profile_blue_box)
                }
            } else if (gender == Gender.FEMALE) {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.VISIBLE
                }
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.setImageResource(R.drawable.ic_profile_box_4)
                }
            } else {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.GONE
                }
            }

            // A missing or non-numeric approachability shows as 0.
            rootView?.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
                ?.let { it.setProgress(approachability?.toFloatOrNull() ?: 0f) }

            // Only user drags reach updateApproachability, so the setProgress call above does not
            // echo back. Debounce sends one value 300 ms after dragging stops, and observeOn
            // returns that value to the main thread because RxJava's timed debounce emits on the
            // computation scheduler.
            rootView?.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
                ?.changes()
                ?.filter { event -> event.fromUser }
                ?.debounce(300, TimeUnit.MILLISECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { progress ->
                    updateApproachability(progress.progress)
                }

            // validHours holding "m" is read as minutes ("30m" gives "30 minutes"). Anything else
            // is read as hours ("5h" gives "5 hours"). With neither letter, substringBefore
            // returns the whole string, so "5" also gives "5 hours".
            if (activatedDoublePoints != null) {
                if (activatedDoublePoints!!.isActivated == "true") {
                    rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                        view.text = (if (activatedDoublePoints?.validHours?.contains("m") == true) {
                            activatedDoublePoints?.validHours?.substringBefore(
                                "m"
                            )?.plus(" minutes")
                        } else {
                            activatedDoublePoints?.validHours?.substringBefore(
                                "h"
                            )?.plus(" hours")
                        })
                    }

                    rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                        view.isChecked = true
                    }

                    rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                        view.text = getString(R.string.double_points)
                    }

                } else {
                    // Both the inactive and the absent cases clear the switch and text explicitly,
                    // so a state from an earlier refresh does not carry over.
                    rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                        view.isChecked = false
                    }
                    rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                        view.text = "Not Activated"
                    }
                    rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                        view.text = getString(R.string.double_points)
                    }

                }
            } else {
                rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                    view.isChecked = false
                }
                rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                    view.text = "Not Activated"
                }
                rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                    view.text = getString(R.string.double_points)
                }
            }

            // A non-blank ranksAdded is put before the duration, so ranksAdded "2" with validHours
            // "3h" gives "2 ranks 3 hours".
            if (activatedHigherFame != null) {
                if (activatedHigherFame!!.isActivated == "true") {
                    rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                        view.text = (if (activatedHigherFame?.ranksAdded.isNullOrBlank()) {
                            ""
                        } else {
                            "${activatedHigherFame?.ranksAdded} ranks "
                        } + (if (activatedHigherFame?.validHours?.contains(
                                "m"
                            ) == true
                        )
                            activatedHigherFame?.validHours?.substringBefore(
                                "m"
                            )?.plus(" minutes")
                        else {
                            activatedHigherFame?.validHours?.substringBefore(
                                "h"
                            )?.plus(" hours")
                        }))
                    }

                    rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                        view.isChecked = true
                    }

                    rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                        view.text = getString(R.string.higher_fame)
                    }

                } else {
                    rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                        view.isChecked = false
                    }
                    rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                        view.text = "Not Activated"
                    }
                    rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                        view.text = getString(R.string.higher_fame)
                    }

                }
            } else {
                rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                    view.isChecked = false
                }
                rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                    view.text = "Not Activated"
                }
                rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                    view.text = getString(R.string.higher_fame)
                }
            }

            rootView?.findViewById<TextView>(R.id.tvSocialboosts)?.let { view ->
                view.text = getString(R.string.social_boosts)
            }

        }
    }

}
