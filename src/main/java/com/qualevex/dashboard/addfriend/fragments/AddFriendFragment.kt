/*
 * Shows the add-friend screen: two tab labels over a ViewPager that holds a scan page and a
 * my-code page, plus a two-step spotlight tutorial. onAttach stores the host activity.
 * onViewCreated wires the tab clicks and page listener and highlights the scan tab.
 * onActivityCreated attaches the lazily built adapter, fills it once and starts the tutorial. Tab
 * clicks move the pager, while swipes only recolor the tabs through the silent flag, so the two
 * paths do not keep calling each other. onResume updates the host's drawer, header and chat icon
 * each time the screen comes back.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.addfriend.ViewPagerAdapter
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.utils.hideKeyboard
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

import org.jetbrains.anko.textColor

class AddFriendFragment : Fragment() {
    /**
     * Holds the activity passed to onAttach; it is read by the lazy adapter and by the
     * HomeActivity check in onResume.
     */
    private var mContext: Context? = null
    /**
     * Set in onAttach by a plain cast, so a host that does not implement DashboardViewInter makes
     * attachment throw.
     */
    private var mInter: DashboardViewInter? = null
    private val TAG = this.javaClass.simpleName

    /**
     * Built on first access, in onActivityCreated, with childFragmentManager, so the two pages are
     * nested inside this fragment.
     */
    val pagerAdapter by lazy {
        ViewPagerAdapter(
            mContext,
            childFragmentManager
        )
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        this.mContext = activity
        mInter = activity as DashboardViewInter
    }

    override fun onResume() {
        super.onResume()
        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)
        try {
            // currentFocus may be null, and then nothing runs; any exception from hideKeyboard is
            // printed so the rest of onResume still runs.
            activity?.currentFocus?.hideKeyboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The is-check already rules out null; the header is set only when the host is a
        // HomeActivity.
        if (mContext != null && mContext is HomeActivity) {
            (mContext as HomeActivity).apply {
                this.setHeaderTitle(resources.getText(R.string.title_add_friend).toString())
                this.displayBack(false)
            }
        }

        // The cast throws when the host is not a HomeActivity, and the empty catch then skips
        // hiding the chat icon.
        try {
            (activity as HomeActivity).apply {
                this.hideChatIcon()
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use view!!, which is only non-null once onCreateView has returned, so they
        // run here and not earlier.
        setUpClickListeners()
        // Silent mode only recolors the tabs, because the pager gets its adapter later, in
        // onActivityCreated.
        showScanQrCodeFrag(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view!!.findViewById<View>(R.id.viewPagerAddFriend) as ViewPager).apply {
            // view is non-null here because onActivityCreated runs after onViewCreated.
            adapter = pagerAdapter
        }
        // The add order fixes the page indices: 0 is scan and 1 is my QR code. onPageSelected and
        // the show methods rely on this. The adapter outlives a view rebuilt from the back stack,
        // so the pages are added only once.
        if (pagerAdapter.count == 0) {
            pagerAdapter.addFragment(
                ScanQrCodeFrag(),
                resources.getString(R.string.scan_qr_code)
            )
            pagerAdapter.addFragment(
                MyQrCodeFrag(),
                resources.getString(R.string.my_qr_code)
            )
        }

        showTutorial()
    }

    private fun showTutorial() {
        // Shows a spotlight on the scan tab. When it is clicked, the listener chains a second
        // spotlight on the my-code tab. The two use the same colors, sizes and durations and
        // differ only in text, target and usageId. The mask color #dc000000 is black at alpha
        // 0xdc, which is 220 of 255. The listener is set on the value returned by show(), after
        // the first spotlight is on screen.
        SpotlightView.Builder(activity as Activity)
            .introAnimationDuration(400)
            .enableRevealAnimation(false)
            .performClick(false)
            .fadeinTextDuration(400)
            .headingTvColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.forgotpass_submit,
                    null
                )
            )
            .headingTvSize(32)
            .headingTvText("Scanner")
            .subHeadingTvColor(Color.parseColor("#ffffff"))
            .subHeadingTvSize(16)
            .subHeadingTvText("Scan someone's QR code to send them a friend request after meeting them.")
            .maskColor(Color.parseColor("#dc000000"))
            .target(view!!.findViewById<TextView>(R.id.tvScanQrCode))
            .lineAnimDuration(400)
            .lineAndArcColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.forgotpass_submit,
                    null
                )
            )
            .showTargetArc(true)
            .dismissOnTouch(true)
            .dismissOnBackPress(true)
            .enableDismissAfterShown(true)
            .usageId("addfriend_scan") //UNIQUE ID

            .show()

            .setListener(object : SpotlightListener {
                // Runs at click time, so activity and view are read at that moment and not when
                // the first spotlight was built.
                override fun onUserClicked(s: String?) {
                    SpotlightView.Builder(activity as Activity)
                        .introAnimationDuration(400)
                        .enableRevealAnimation(false)
                        .performClick(false)
                        .fadeinTextDuration(400)
                        .headingTvColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.forgotpass_submit,
                                null
                            )
                        )
                        .headingTvSize(32)
                        .headingTvText("Your QR Code")
                        .subHeadingTvColor(Color.parseColor("#ffffff"))
                        .subHeadingTvSize(16)
                        .subHeadingTvText("Let someone scan your code to receive a friend request after meeting them")
                        .maskColor(Color.parseColor("#dc000000"))
                        .target(view!!.findViewById<TextView>(R.id.tvMyQrCode))
                        .lineAnimDuration(400)
                        .lineAndArcColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.forgotpass_submit,
                                null
                            )
                        )
                        .showTargetArc(true)
                        .dismissOnTouch(true)
                        .dismissOnBackPress(true)
                        .enableDismissAfterShown(true)
                        .usageId("addfriend_qr") //UNIQUE ID
                        .show()
                }

            })
    }

    private fun setUpClickListeners() {
        // Clicks use the non-silent forms, which recolor the tabs and move the pager; moving the
        // pager then fires onPageSelected.
        view!!.findViewById<TextView>(R.id.tvScanQrCode).setOnClickListener {
            showScanQrCodeFrag()
        }
        view!!.findViewById<TextView>(R.id.tvMyQrCode).setOnClickListener {
            showMyQrCodeFrag()
        }
        (view!!.findViewById<View>(R.id.viewPagerAddFriend) as ViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // After a swipe to page 1, showMyQrCodeFrag(true) recolors the tabs without
                // calling setCurrentItem again, so the listener is not re-entered. A position
                // above 1 matches no branch and leaves the colors unchanged.
                override fun onPageSelected(position: Int) {
                    when {
                        position == 0 -> showScanQrCodeFrag(true)
                        position == 1 -> showMyQrCodeFrag(true)
                    }
                }
            }
        )

    }

    /**
     * The active tab gets forgotpass_submit and the other tab gets deselected_text_color; isSilent
     * defaults to false, which is the form the click handlers use.
     */
    private fun showScanQrCodeFrag(isSilent: Boolean = false) {
        view!!.findViewById<TextView>(R.id.tvScanQrCode).textColor =
            resources.getColor(R.color.forgotpass_submit)
        view!!.findViewById<TextView>(R.id.tvMyQrCode).textColor =
            resources.getColor(R.color.deselected_text_color)
        if (!isSilent)
            // Only the non-silent path moves the pager. The onPageSelected call this triggers
            // comes back with isSilent set to true, so the cycle stops after one round.
            view!!.findViewById<ViewPager>(R.id.viewPagerAddFriend)?.setCurrentItem(0)
    }

    /**
     * Mirrors showScanQrCodeFrag with the colors swapped, targeting page 1, which the add order in
     * onActivityCreated makes the my-code page.
     */
    private fun showMyQrCodeFrag(isSilent: Boolean = false) {
        view!!.findViewById<TextView>(R.id.tvScanQrCode).textColor =
            resources.getColor(R.color.deselected_text_color)
        view!!.findViewById<TextView>(R.id.tvMyQrCode).textColor =
            resources.getColor(R.color.forgotpass_submit)
        if (!isSilent)
            view!!.findViewById<ViewPager>(R.id.viewPagerAddFriend)?.setCurrentItem(1)
    }
}
