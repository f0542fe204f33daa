/*
 * Handles taps on the third of six photo thumbnails in FriendProfileFrag. It mirrors the
 * second-photo listener but reads sixphotos_three_position and expects photo_position "3". One tap
 * displays the photo and marks it seen. A second tap in a row also toggles the favourite through
 * FavSixphotoPic, deferred via ThirdPhotoFavRunnable when favouriting. Shared fragment fields
 * carry the tap counters, the current image id and the selected slot between listeners.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.qualevex.R
import com.qualevex.utils.CircleTransform
import com.squareup.picasso.Picasso
import com.varunest.sparkbutton.SparkButton
import kotlin.jvm.internal.Ref

internal class ThirdPhotoClickListener(val fragment: FriendProfileFrag) : View.OnClickListener{

        override fun onClick(view: View?) {
            // The hint text is hidden on any tap; a null rootView or a missing view makes the ?.
            // chain do nothing.
            fragment.rootView?.findViewById<TextView>(R.id.tv_tap_view_text)?.visibility = View.GONE
            // Clearing every other counter ties the double tap to this photo: tapping third,
            // second, third leaves onclick_count_third at 1, since SecondPhotoClickListener zeroes
            // it.
            fragment.onclick_count_first = 0
            fragment.onclick_count_second = 0
            fragment.onclick_count_fourth = 0
            fragment.onclick_count_fifth = 0
            fragment.onclick_count_sixth = 0
            // sixphotos must be non-null or !! throws; with an empty list only sixphotos_image_id
            // is cleared.
            if (fragment.sixphotos!!.size > 0) {
                // A second tap on the same photo toggles its favourite state
                fragment.onclick_count_third++;
                // Example: tap one gives 1 and shows the photo; tap two gives 2, enters here and
                // toggles the favourite; tap three starts over at 1.
                if (fragment.onclick_count_third == 2) {
                    try {
                        // Resetting before the lookup keeps the counter at 0 even when the catch
                        // below is taken.
                        fragment.onclick_count_third = 0
                        // A mismatch between the stored position and "3" clears the centre image
                        // instead of showing a photo.
                        if (fragment.sixphotos!!.get(
                                fragment.sixphotos_three_position
                            ).photo_position == "3"
                        ) {
                            // The id set here decides further down whether the favourite toggle
                            // runs at all.
                            fragment.sixphotos_image_id =
                                fragment. sixphotos!!.get(fragment.sixphotos_three_position).image_id
                            fragment.SetPicToCenterImage(
                                fragment.sixphotos!!.get(fragment.sixphotos_three_position).img_url,
                                fragment. sixphotos!!.get(fragment.sixphotos_three_position).image_id
                            )
                            // A photo whose isSeen is "0" has its red dot hidden and is reported
                            // once through SeenSixphotoPic.
                            if (fragment.sixphotos!!.get(
                                    fragment.sixphotos_three_position
                                ).isSeen.equals("0")
                            ) {
                                fragment.view!!.findViewById<ImageView>(R.id.ivthirdreddotBg).setVisibility(
                                    View.GONE
                                )
                                fragment.SeenSixphotoPic()
                            }

                            // No favourite change is sent for an empty image_id.
                            if (fragment.sixphotos_image_id != "") {
                                fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)
                                    ?.setChecked(true)
                                // Holds the flipped is_fav value, "1" to "0" or anything else to
                                // "1", so ThirdPhotoFavRunnable can read it when it runs.
                                val sixIsFav = Ref.ObjectRef<String>()
                                sixIsFav.element = ""
                                if (fragment.sixphotos!!.get(fragment.sixphotos_three_position).is_fav == "1") {
                                    sixIsFav.element = "0"
                                    // Removing a favourite hides the heart and sends the change
                                    // immediately.
                                    fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility = View.GONE
                                    fragment.FavSixphotoPic(sixIsFav.element)
                                } else {
                                    sixIsFav.element = "1"
                                    fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility = View.VISIBLE
                                    fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.playAnimation()
                                    // Adding a favourite plays the heart animation first; the
                                    // runnable sends the change 1500 ms later on the current
                                    // thread's Looper.
                                    Handler()
                                        .postDelayed(
                                            ThirdPhotoFavRunnable(this,sixIsFav),
                                            1500
                                        )
                                }
                            }

                        } else {
                            // Clearing the id and drawable leaves the centre empty for this slot.
                            fragment.sixphotos_image_id = ""
                            fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .setImageDrawable(null)
                            fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .destroyDrawingCache()
                        }
                    } catch (e: Exception) {
                        // Any failure inside the try, for example an index outside sixphotos,
                        // shows the placeholder asset in the centre image through Picasso.
                        Picasso.get()
                            .load("file:///android_asset/images/ic_placeholder_icon.png")
                            .transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(
                                fragment.view!!.findViewById<CircleImageView>(
                                    R.id.ivCenterProfileImage
                                )
                            )
                    }
                } else {
                    // A first tap displays and marks the photo seen but never changes its
                    // favourite state.
                    try {
                        if (fragment.sixphotos!!.get(fragment.sixphotos_three_position).photo_position == "3") {
                            fragment.sixphotos_image_id =
                                fragment. sixphotos!!.get(fragment.sixphotos_three_position).image_id
                            fragment.SetPicToCenterImage(
                                fragment.sixphotos!!.get(fragment.sixphotos_three_position).img_url,
                                fragment. sixphotos!!.get(fragment.sixphotos_three_position).image_id
                            )
                            if (fragment.sixphotos!!.get(
                                    fragment.sixphotos_three_position
                                ).isSeen.equals("0")
                            ) {
                                fragment.view!!.findViewById<ImageView>(R.id.ivthirdreddotBg).setVisibility(
                                    View.GONE
                                )
                                fragment.SeenSixphotoPic()
                            }

                        } else {
                            fragment.sixphotos_image_id = ""
                            fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .setImageDrawable(null)
                            fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .destroyDrawingCache()
                        }
                    } catch (e: Exception) {
                        Picasso.get()
                            .load("file:///android_asset/images/ic_placeholder_icon.png")
                            .transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(
                                fragment.view!!.findViewById<CircleImageView>(
                                    R.id.ivCenterProfileImage
                                )
                            )
                    }
                }

            } else {
                // An empty list still clears the id, so no earlier value stays behind.
                fragment.sixphotos_image_id = ""
            }
            // Set on every path, so slot 3 is recorded as selected even when nothing was
            // displayed.
            fragment.sixphotos_photo_position = 3
            fragment.SmallCircleBgSet(2131362273)

        }

}
