package com.qualevex.dashboard.profile

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.utils.CircleTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {

    var rootView : View? = null
    private var sixphotos: ArrayList<Six_photo_model>? = null
    /**
     * These hold the index in the list passed to SetSixPhotos, not the slot number. If slot 1
     * comes from the third entry, sixphotos_one_position is 2. A slot with no entry keeps its
     * previous value, starting at 0, so 0 alone doesn't prove slot 1 came from entry 0.
     */
    private var sixphotos_one_position: Int = 0
    private var sixphotos_two_position: Int = 0
    private var sixphotos_three_position: Int = 0
    private var sixphotos_four_position: Int = 0
    private var sixphotos_five_position: Int = 0
    private var sixphotos_six_position: Int = 0


    // Resets the six heart icons, then loads each photo into the slot given by its photo_position
    // and shows its favourite count.
    fun SetSixPhotos(sixphotos:ArrayList<Six_photo_model>) {

        // The reset runs before any slot is filled. A slot with no entry in this list therefore
        // never keeps a selected heart from an earlier call. This line sits outside the try, so a
        // null rootView throws to the caller.
        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)


        // Any exception, such as a null view after the fragment's view is gone, stops the loop at
        // that entry. Slots already filled keep their new values, and the remaining slots keep
        // their old ones.
        try {

            // Each entry is checked against all six slot numbers. If two entries share a
            // photo_position, the later one wins: it overwrites the image, the count, the heart
            // and the stored index. A photo_position other than exactly "1" to "6" matches no slot
            // and is skipped.
            for (i in 0 until sixphotos.size) {
                if (sixphotos.get(i).photo_position.equals("1")) {
                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url
                    // A null or blank URL is swapped for a bundled asset, so Picasso always gets a
                    // non-blank path and the slot shows the placeholder.
                    if (imgurl.isNullOrBlank()==true)
                    {
                         imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }

                    // The load is asynchronous, so the code below runs before the image appears.
                    // The spinner is hidden only from onSuccess. If the load fails, it stays
                    // visible.
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageFirst),
                            object : Callback {
                                override fun onSuccess() {
                                    // This runs later on the main thread, and it throws if
                                    // rootView has been set to null by then.
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)
                                        .smoothToHide()
                                }

                                // A failed load leaves the slot's previous image and its spinner
                                // as they are.
                                override fun onError(e: Exception?) {

                                }

                            })
                    // The index is recorded even if the image load later fails.
                    sixphotos_one_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfirstpicfav)
                    // fav_count is shown as given, without any numeric check.
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Only "0" shows the deselected heart. Any other text, numeric or not, shows
                    // it as selected. The ignoreCase flag has no effect on a digit.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("2")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageSecond),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_two_position =i

                    val favCount = view!!.findViewById<TextView>(R.id.tvsecondpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Same rule as slot 1: only "0" leaves the heart deselected.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("3")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageThird),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_three_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvthirdpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Same rule as slot 1: only "0" leaves the heart deselected.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("4")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageForth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_four_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfourthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Same rule as slot 1: only "0" leaves the heart deselected.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("5")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }

                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageFifth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_five_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfifthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Same rule as slot 1: only "0" leaves the heart deselected.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("6")) {
                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageSixth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_six_position=i
                    val favCount = view!!.findViewById<TextView>(R.id.tvsixthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // Same rule as slot 1: only "0" leaves the heart deselected.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_select)

                }
            }
        }
        catch (ex:java.lang.Exception)
        {
            // The error is only logged. The caller gets no sign that some slots weren't updated.
            ex.printStackTrace()
        }
    }
}
