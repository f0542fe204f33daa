/*
 * Runs a four-step sign-up screen that swaps gender, personal-details, mobile OTP and password
 * fragments into one container. A row of numbered bullets shows each step as selected, deselected
 * or done. Each show method replaces the fragment, records the step index in showingFragment and
 * updates the bullets, and back presses walk that index backward. The field getters read straight
 * from the fragments, so startRegistration builds a User from their current input and passes it to
 * the presenter with AppData and any social details from the launching intent. The presenter then
 * drives the loader, toasts and onward navigation through the contract's view methods.
 */
package com.qualevex.register

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.qualevex.BaseActivity
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Gender
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.social_connect.FBTutorialsActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.ui.dialogs.LoaderDialog
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_registration.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class RegistrationActivity : BaseActivity(), RegistrationContract.View {
    /**
     * Touch listeners are attached to the layout before the first step is shown. mPresenter is
     * lateinit, so setPresenter must run before start().
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_registration)
        setupUI(findViewById<ConstraintLayout>(R.id.constraintReg))

        showGenderFragment()
        setPresenter(RegistrationPresenter(this))
        mPresenter.start()
    }

    /**
     * Read once, on first use, from the "Intent.Social" extra. A missing extra, or one that is not
     * a SocialMediaConnections, gives null.
     */
    val socialDetails: SocialMediaConnections? by lazy {
        val data = intent?.getSerializableExtra("Intent.Social")
        if (data is SocialMediaConnections)
            data
        else null
    }

    private lateinit var mPresenter: RegistrationContract.Presenter
    /**
     * Index of the visible step, 0 to 3. onBackPressed uses it to pick the previous step.
     */
    var showingFragment = 0
    /**
     * One status per step, with index 0 to 3 matching ivBullet1 to ivBullet4. Every step starts
     * deselected.
     */
    val bullets = arrayOf(
            BULLET_SELECTED_STATUS.DESELECTED,
            BULLET_SELECTED_STATUS.DESELECTED,
            BULLET_SELECTED_STATUS.DESELECTED,
            BULLET_SELECTED_STATUS.DESELECTED)

    private val loader by lazy {
        LoaderDialog(this)
    }


//  region Enums

    enum class BULLET_SELECTED_STATUS {
        /**
         * SELECTED marks the current step, DONE a step already passed and DESELECTED one not yet
         * reached. Any bullet that is not DESELECTED can be tapped to go back to its step.
         */
        SELECTED, DESELECTED, DONE
    }

//  endregion

//  region Fragments

    val genderFragment by lazy {
        GenderFragment()
    }

    val personalFragment by lazy {
        PersonalDetailsFragment()
    }

    val mobileOTPFragment by lazy {
        MobileOTPFragment()
    }

    val passwordFragment by lazy {
        PasswordFragment()
    }

    private var mobile = ""

//  endregion

    val appData by lazy {
        AppData(this)
    }


    /**
     * These getters query the fragments on every access, so they return whatever the user has
     * entered at the moment of the call.
     */
    val gender: Gender
        get() = genderFragment.gender
    val username: String
        get() = personalFragment.getUsername()
    val name: String
        get() = personalFragment.getName()
    val email: String
        get() = personalFragment.getEmail()
    val dob: String
        get() = personalFragment.dob

    fun setMobile(mobile: String) {
        this.mobile = mobile
    }

    fun getMobile(): String = mobileOTPFragment.mobileNo

    fun getIsdCode(): String? = mobileOTPFragment.isdCode

    val password: String
        get() = passwordFragment.getPassword()

    private var user: User = User()
    private fun setUser(user: User) {
        this.user = user
    }

    val enteredUser: User
        get() = User("", name, dob, gender, getMobile(), email, username, password)


    /**
     * Positions of four or more are ignored, and setting a status a bullet already has does
     * nothing. Before a bullet becomes SELECTED, any other SELECTED bullet is recursively set to
     * DESELECTED, so at most one is current. Example: going back from step 2 with [DONE, DONE,
     * SELECTED, DESELECTED], the call (1, SELECTED) first turns index 2 DESELECTED, leaving [DONE,
     * SELECTED, DESELECTED, DESELECTED].
     */
    fun setBulletSelected(position: Int, isSelected: BULLET_SELECTED_STATUS = BULLET_SELECTED_STATUS.DONE) {
        if (bullets.size <= position)
            return

        if (bullets[position] != isSelected) {
            if (isSelected == BULLET_SELECTED_STATUS.SELECTED)
                bullets.forEachIndexed { index, bulletSelectedStatus ->
                    if (bulletSelectedStatus == BULLET_SELECTED_STATUS.SELECTED) {
                        setBulletSelected(index, BULLET_SELECTED_STATUS.DESELECTED)
                    }
                }
            // The status is stored before the icon is swapped. The when below only chooses the
            // drawable that matches the position and the new status.
            bullets[position] = isSelected
            when (position) {
                0 -> {
                    when (isSelected) {
                        BULLET_SELECTED_STATUS.SELECTED -> ivBullet1.setImageResource(R.drawable.ic_number_select_1)


                        BULLET_SELECTED_STATUS.DESELECTED -> ivBullet1.setImageResource(R.drawable.ic_number_deselect_1)

                        BULLET_SELECTED_STATUS.DONE -> ivBullet1.setImageResource(R.drawable.ic_done)

                    }
                }
                1 -> {
                    when (isSelected) {
                        BULLET_SELECTED_STATUS.SELECTED -> ivBullet2.setImageResource(R.drawable.ic_number_select_2)

                        BULLET_SELECTED_STATUS.DESELECTED -> ivBullet2.setImageResource(R.drawable.ic_number_deselect_2)

                        BULLET_SELECTED_STATUS.DONE -> ivBullet2.setImageResource(R.drawable.ic_done)

                    }
                }
                2 -> {
                    when (isSelected) {
                        BULLET_SELECTED_STATUS.SELECTED -> ivBullet3.setImageResource(R.drawable.ic_number_select_3)


                        BULLET_SELECTED_STATUS.DESELECTED -> ivBullet3.setImageResource(R.drawable.ic_number_deselect_3)


                        BULLET_SELECTED_STATUS.DONE -> ivBullet3.setImageResource(R.drawable.ic_done)

                    }
                }
                3 -> {
                    when (isSelected) {
                        BULLET_SELECTED_STATUS.SELECTED -> ivBullet4.setImageResource(R.drawable.ic_number_select_4)

                        BULLET_SELECTED_STATUS.DESELECTED -> ivBullet4.setImageResource(R.drawable.ic_number_deselect_4)


                        BULLET_SELECTED_STATUS.DONE -> ivBullet4.setImageResource(R.drawable.ic_done)

                    }
                }
            }
        }
    }

    /**
     * Bullet 1 always returns to the gender step. Bullets 2 to 4 navigate only once their step has
     * been reached, that is, once their status is no longer DESELECTED.
     */
    override fun initClicks() {
        linSignIn?.setOnClickListener {
            openLoginActivity(true)
        }
        ivBullet1.setOnClickListener {
            showGenderFragment()
        }
        ivBullet2.setOnClickListener {
            if (bullets[1] != BULLET_SELECTED_STATUS.DESELECTED)
                showPersonalFragment()
        }
        ivBullet3.setOnClickListener {
            if (bullets[2] != BULLET_SELECTED_STATUS.DESELECTED)
                showMobileOTPFragment()
        }
        ivBullet4.setOnClickListener {
            if (bullets[3] != BULLET_SELECTED_STATUS.DESELECTED)
                showPasswordFragment()
        }
    }

    /**
     * Starts login and finishes this activity. The "NAVIGATED" extra is added only when enableBack
     * is true.
     */
    override fun openLoginActivity(enableBack: Boolean) {
        val intent = intentFor<LoginActivity>().apply {
            if (enableBack)
                this.putExtra("NAVIGATED", true)
        }
        startActivity(intent)
        this.finish()
    }

    /**
     * If the social details carry a non-blank soacialID, the tutorial screen opens and receives a
     * callback that later opens HomeActivity and finishes this activity. This activity is not
     * finished here. Otherwise the app moves to SocialMediaActivity and finishes at once.
     */
    override fun navigateNextActivity() {
        if (socialDetails != null && !(socialDetails?.soacialID?.isNullOrBlank() ?: true)) {
            FBTutorialsActivity.onDone = {
                startActivity<HomeActivity>()
                finish()
            }
            startActivity<FBTutorialsActivity>()
        } else {
            startActivity<SocialMediaActivity>()
            finish()
        }
    }

    /**
     * A null password falls back to the password fragment's value. The mobile number is stored as
     * ISD code, a hyphen, then the number: "91" and "9876543210" become "91-9876543210".
     */
    override fun startRegistration(password: String?) {
        val data = AppData(this)
        val user = User(name = name,
                dob = dob,
                gender = gender,
                mobileNumber = "${getIsdCode()}-${getMobile()}",
                email = email,
                userName = username,
                password = password ?: this.password)
        mPresenter.registerUser(data, user, socialDetails)
    }

    override fun setPresenter(presenter: RegistrationContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * executePendingTransactions applies the replace immediately, so the fragment is attached
     * before the step index and bullets change.
     */
    override fun showGenderFragment() {
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContainer, genderFragment)
            commit()
        }
        this.supportFragmentManager.executePendingTransactions()
        showingFragment = 0
        setBulletSelected(0, BULLET_SELECTED_STATUS.SELECTED)
    }

    /**
     * The social details go into the fragment's arguments every time this step is shown, before
     * the fragment is swapped in.
     */
    override fun showPersonalFragment() {
        val bundle = Bundle()
        bundle.putSerializable("Intent.Social", socialDetails)
        personalFragment.arguments = bundle
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContainer, personalFragment)
            commit()
        }
        this.supportFragmentManager.executePendingTransactions()
        showingFragment = 1
        setBulletSelected(0)
        setBulletSelected(1, BULLET_SELECTED_STATUS.SELECTED)
    }

    /**
     * The previous bullet is set to DONE before this one is selected. Otherwise the selection
     * logic would reset the previous bullet to DESELECTED, and its bullet would stop accepting
     * taps.
     */
    override fun showMobileOTPFragment() {
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContainer, mobileOTPFragment)
            commit()
        }
        this.supportFragmentManager.executePendingTransactions()
        showingFragment = 2
        setBulletSelected(1)
        setBulletSelected(2, BULLET_SELECTED_STATUS.SELECTED)
    }

    override fun showPasswordFragment() {
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragmentContainer, passwordFragment)
            commit()
        }
        this.supportFragmentManager.executePendingTransactions()
        showingFragment = 3
        setBulletSelected(2)
        setBulletSelected(3, BULLET_SELECTED_STATUS.SELECTED)
    }

    override fun showLoading() {
        loader.show()
    }

    override fun hideLoading() {
        loader.hide()
    }

    /**
     * On steps 1 to 3, back shows the previous step instead of leaving the screen.
     */
    override fun onBackPressed() {

        when (showingFragment) {
            1 -> {
                showGenderFragment()
            }
            2 -> {
                showPersonalFragment()
            }
            3 -> {
                showMobileOTPFragment()
            }
            else -> {
                // On the first step, back goes to login only if this activity was launched with
                // NAVIGATED true. In every other case the default back behaviour applies.
                if (intent?.hasExtra("NAVIGATED") == true && intent?.getBooleanExtra("NAVIGATED", false) == true)
                    openLoginActivity(false)
                else
                    super.onBackPressed()
            }
        }
    }

    /**
     * Errors are printed and swallowed, so hiding the keyboard never interrupts a touch.
     */
    fun hideKeyBoard(view: View?) {
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard.
     */
    fun setupUI(view: View?) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (view != null && view !is EditText) {
                view.setOnTouchListener { v, _ ->
                    hideKeyBoard(v)
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally.
                    false
                }
            }

            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    setupUI(innerView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the same dialog as showLoading.
     */
    override fun showLoader() {
        loader.show()
    }

    override fun hideLoader() {
        loader.hide()
    }

    /**
     * The subscription is added to the activity's disposables and also handed to the loader
     * dialog, which keeps only the most recent one.
     */
    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
        loader.disposable = disposable
    }

    override fun showToast(str: String) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(@StringRes res: Int) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
    }

}
