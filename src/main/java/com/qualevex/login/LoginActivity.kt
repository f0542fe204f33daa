/*
 * Drives the login screen. It wires the input listeners and checks email and password through the
 * presenter's validators, then hands valid credentials to the presenter. The presenter answers
 * through this activity's navigation, loader and toast methods. onCreated inflates the layout,
 * installs keyboard-hiding touch listeners, and only then creates and starts the presenter, so
 * mPresenter must be set before any listener that uses it fires. The sign-up and back paths pass a
 * NAVIGATED boolean extra between this screen and registration to decide where back leads.
 */
package com.qualevex.login

import android.os.Bundle
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.qualevex.BaseActivity
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.register.RegistrationActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.showForgotPassDialog
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * Assigned through setPresenter in onCreated; being lateinit, reading it before that throws.
     */
    private lateinit var mPresenter : LoginContract.Presenter

    /**
     * Built on first use by showLoader, hideLoader or addDisposable, not when the activity is
     * constructed.
     */
    private val loader: LoaderDialog by lazy {
        LoaderDialog(this)
    }

    override fun onCreated(savedInstanceState : Bundle?){
        setContentView(R.layout.activity_login)

        setupUI()

        setPresenter(LoginPresenter(this))
        mPresenter.start()
    }

    override fun setPresenter(presenter: LoginContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun initListener() {
        // Done, or Enter arriving as IME_NULL, submits the form; returning true consumes the
        // action, while false leaves other actions to default handling.
        password.setOnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                hideKeyBoard(password)
                prepareLogin()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        email_sign_in_button.setOnClickListener {
            prepareLogin()
        }

        layouttvSignup.setOnClickListener {
            openRegisterActivity(true)
        }

        tvForgotPass.setOnClickListener {
            email.error = null
            password.error = null

            // The callback receives the dialog and the typed email. On success the dialog is
            // dismissed; on failure a toast first tells an unresolved host (no network) apart from
            // any other error, then the dialog is dismissed.
            showForgotPassDialog(
                    { vDialog, email ->
                        mPresenter.forgotPassword(email,
                                {
                                    vDialog.dismiss()
                                },
                                { throwable ->
                                    if (throwable is UnknownHostException)
                                        toast(R.string.no_internet)
                                    else
                                        toast(R.string.try_again)
                                    vDialog.dismiss()
                                })
                    }
            )

        }

        ivBack.setOnClickListener { onBackPressed() }
    }

    /**
     * With isNavigated true the NAVIGATED extra is added; this screen finishes so it does not
     * remain on the back stack behind registration.
     */
    private fun openRegisterActivity(isNavigated: Boolean) {
        val intent = intentFor<RegistrationActivity>()
        if (isNavigated)
            intent.putExtra("NAVIGATED", true)
        startActivity(intent)
        finish()
    }

    /**
     * If this screen was started with NAVIGATED true, back reopens registration without the flag;
     * if the extra is missing or false it opens sign-in options. Both paths finish this activity
     * instead of calling super.
     */
    override fun onBackPressed() {
        if (intent != null && intent.hasExtra("NAVIGATED")) {
            if (intent?.getBooleanExtra("NAVIGATED", false) == true) {
                openRegisterActivity(false)
                return
            }
        }
        openSigninOptionsActivity()

    }

    private fun openSigninOptionsActivity() {
        val intent = intentFor<SignInOptionsActivity>()
        // Here the extra is always present but set to false.
        intent.putExtra("NAVIGATED", false)
        startActivity(intent)
        finish()
    }

    /**
     * Walks the view tree depth-first from view. Each non-EditText view gets a touch listener that
     * hides the keyboard and returns false, so the touch is not consumed. Each ViewGroup recurses
     * into its children. An exception is printed and ends the walk of that subtree only.
     */
    fun setupUI(view: View?) {
        try {
            // Set up touch listener for non-text box views to hide keyboard.
            if (view != null && view !is EditText) {
                view.setOnTouchListener { v, event ->
                    hideKeyBoard(v)
                    false
                }
            }

            // If a layout container, iterate over children and seed recursion.
            if (view != null && view is ViewGroup) {
                for (i in 0 until view.childCount)
                    setupUI(view.getChildAt(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideKeyBoard(view: View?) {
        view?.hideKeyboard()
    }

    override fun setupUI() {
        // relLogin is the root from which the keyboard-hiding walk starts.
        setupUI(relLogin)
    }

    /**
     * Checks run in order: empty email, email format, empty password, password format. Only the
     * first failure shows a toast and focuses its field. For example, empty email and empty
     * password together report only the email.
     */
    override fun prepareLogin() {
        email.error = null
        password.error = null
        val emailStr = email.text.toString()
        val passwordStr = password.text.toString()

        var cancel = false
        var focusView: View? = null

        if (TextUtils.isEmpty(emailStr)) {
            showToast(R.string.email_required)
            focusView = email
            cancel = true
        } else if (!mPresenter.isEmailValid(emailStr)) {
            showToast(getString(R.string.error_invalid_email))
            focusView = email
            cancel = true
        } else if (TextUtils.isEmpty(passwordStr)) {
            showToast(getString(R.string.password_required))
            focusView = password
            cancel = true
        } else if (!mPresenter.isPasswordValid(passwordStr)) {
            showToast(getString(R.string.error_invalid_password))
            focusView = password
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            // The literal no is sent as force_login, and this activity serves as the Context.
            mPresenter.attemptLogin(AppData(this), emailStr, passwordStr, "no", this)
        }
    }

    override fun navigateDashboardActivity() {
        startActivity(intentFor<HomeActivity>())
        finish()
    }

    override fun navigateSocialConnectActivity() {
        startActivity(intentFor<SocialMediaActivity>())
        finish()
    }

    override fun showLoader() {
        loader.show()
    }

    override fun hideLoader() {
        loader.hide()
    }

    /**
     * The subscription is added to the activity's disposables and also handed to the loader.
     */
    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
        loader.disposable = disposable
    }

    override fun showToast(str: String) {
        toast(str)
    }

    override fun showToast(@StringRes res: Int) {
        toast(res)
    }

}
