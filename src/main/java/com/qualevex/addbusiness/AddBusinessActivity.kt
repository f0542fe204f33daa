/*
 * Lets a user create a business, edit one passed in the launching intent, or view it read-only,
 * with the mode chosen from the intent extras in initViews. Text fields are filled from the
 * business and from pickers for days, times, country, state and categories, and the logo comes
 * from a cropper and is kept as a base64 PNG string in imageBase64. On done, validateNAddBusiness
 * checks the fields in a fixed order and hands them to addBusiness, which calls the add or edit
 * endpoint and finishes the activity on a "200" response. isEdited is set by the first text change
 * or a new image, and it decides whether an edit is sent at all.
 */
package com.qualevex.addbusiness

import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.alexvasilkov.gestures.transition.GestureTransitions
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.alexvasilkov.gestures.views.GestureImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.data.models.Business
import com.qualevex.data.models.Category
import com.qualevex.data.models.Country
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.BottomSheetFragment
import com.qualevex.ui.dialogs.CategorySelectionDialog
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.resize
import com.qualevex.utils.toBase64
import com.jakewharton.rxbinding2.widget.RxTextView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_business.*
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Calendar

/**
 * Acts as the click listener for most form views; in details mode only ivBack is registered with
 * it.
 */
class AddBusinessActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Built on first use and then reused, so one dialog instance is shown and hidden by every
     * request.
     */
    val loader by lazy { LoaderDialog(this) }

    /**
     * Counts taps on the category field; a value of 1 or more tells fetchCategories that the user
     * is waiting, so it shows the loader and opens the dialog when data arrives.
     */
    var clickCounter = 0
    private var selectedCountry: Country? = null
    var selectedPrimaryCategory: Category? = null
    /**
     * Cache of all categories from the server, filled by fetchCategories; onClick fetches only
     * while it is empty.
     */
    val categories = mutableListOf<Category>()
    /**
     * Categories chosen for the business; their ids are sent as one comma-joined string, and the
     * primary picker lists only these.
     */
    val selectedCategories = mutableListOf<Category>()

    /**
     * Set only from the "business" extra; its id is sent with an edit, or an empty id when it is
     * null.
     */
    private var editingBusiness: Business? = null
    /**
     * Chooses the edit endpoint over the add endpoint in addBusiness.
     */
    var isEditing = false
    var isDetails = false
    private val dayList = ArrayList<String>()
    /**
     * Blocks a second category request while one is still running.
     */
    var fetchingCategories = false
    /**
     * Becomes true on the first change to any watched text field or on a new cropped image; an
     * edit that ends with it still false closes without a request.
     */
    var isEdited = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_add_business)
        initViews()
    }

    /**
     * Built only when the business has a non-blank image URL; it animates the logo into the
     * full-screen GestureImageView and back.
     */
    private var imageAnimator: ViewsTransitionAnimator<*>? = null

    private fun initViews() {

        // A missing or null title leaves the layout's own text.
        if (intent != null && intent.hasExtra("title")) {
            if (intent?.getStringExtra("title") != null) {
                titleHome?.text = intent?.getStringExtra("title")
            }
        }

        // A serializable Business switches the screen to editing; the is_details flag below can
        // turn that off again.
        if (intent != null && intent.hasExtra("business")) {
            if (intent?.getSerializableExtra("business") != null) {
                if (intent?.getSerializableExtra("business") is Business) {
                    editingBusiness = (intent?.getSerializableExtra("business") as Business)
                    isEditing = true
                }
            }
        }

        if (intent != null && intent.hasExtra("is_details")) {
            isDetails = intent?.getBooleanExtra("is_details", false) ?: false
            // Details mode wins over editing: with both extras, isEditing ends up false, so
            // nothing can be sent.
            isEditing = isEditing && !isDetails
        } else {
            isDetails = false
        }

        // Read-only mode disables every input and hides done and camera; no categories are
        // fetched, and only back and the logo zoom set below respond to taps.
        if (isDetails) {
            etBusinessTitle.isEnabled = false
            etBusinessAddress.isEnabled = false
            etBusinessCountry.isEnabled = false
            etBusinessState.isEnabled = false
            etBusinessCity.isEnabled = false
            etBusinessPinCode.isEnabled = false
            etBusinessContactNo.isEnabled = false
            etBusinessEmail.isEnabled = false
            etDayFrom.isEnabled = false
            etDayTo.isEnabled = false
            etTimeFrom.isEnabled = false
            etTimeTo.isEnabled = false
            etBusinessPrimaryCategory.isEnabled = false
            etBusinessCategory.isEnabled = false
            // The logo stays enabled so the zoom listener set below, when an image URL exists, can
            // react.
            ivBusinessLogo.isEnabled = true
            ivDone.isEnabled = false
            ivDone.visibility = View.GONE
            ivProfileCamera.visibility = View.GONE
            ivBack.isEnabled = true
            ivBack.setOnClickListener(this)
        } else {
            // Prefetches categories silently; clickCounter is still 0, so no loader or dialog
            // appears.
            fetchCategories()
            etDayFrom.setOnKeyListener(null)
            etDayFrom.setOnClickListener(this)
            etDayTo.setOnKeyListener(null)
            etDayTo.setOnClickListener(this)
            etTimeFrom.setOnKeyListener(null)
            etTimeFrom.setOnClickListener(this)
            etTimeTo.setOnKeyListener(null)
            etTimeTo.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivDone.setOnClickListener(this)
            ivBusinessLogo.setOnClickListener(this)
            etBusinessCountry.setOnClickListener(this)
            etBusinessState.setOnClickListener(this)
            etBusinessCategory.setOnClickListener(this)
            etBusinessPrimaryCategory.setOnClickListener(this)
        }

        // Attaches keyboard-hiding touch listeners to the whole layout tree.
        setupUI(addBusinessContainer)

        // The prefill runs before the text-change subscription at the end of this method, so these
        // values do not mark the form as edited.
        etBusinessTitle.setText(editingBusiness?.businessTitle)
        etBusinessAddress.setText(editingBusiness?.address)
        etBusinessCountry.setText(editingBusiness?.country)
        etBusinessState.setText(editingBusiness?.state)
        etBusinessCity.setText(editingBusiness?.city)
        etBusinessPinCode.setText(editingBusiness?.pin)
        etBusinessContactNo.setText(editingBusiness?.contact)
        etBusinessEmail.setText(editingBusiness?.email)
        etDayFrom.setText(editingBusiness?.dayOpenFrom)
        etDayTo.setText(editingBusiness?.dayOpenTo)
        etTimeFrom.setText(editingBusiness?.hoursOpenFrom)
        etTimeTo.setText(editingBusiness?.hoursOpenTo)

        // Loads the existing logo and stores it as a base64 PNG, so an edit that keeps the old
        // image still passes the image check in validateNAddBusiness. With thumbnail(0.01f) a
        // small preview can arrive before the full image; each delivery overwrites imageBase64 and
        // the shown bitmap.
        Glide.with(this)
            .asBitmap()
            .load(editingBusiness?.imgURL)
            .thumbnail(0.01f)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageBase64 = resource.toBase64(Bitmap.CompressFormat.PNG)
                    ivBusinessLogo.setImageBitmap(resource)
                }
            })

        // Target of the zoom transition; its visibility and that of its background and close
        // button are driven by applyFullImageState.
        val fullImageView: GestureImageView = findViewById(R.id.demo_full_image)
        // This replaces the crop listener set above. When the business already has a logo URL,
        // tapping the logo opens the full-screen zoom instead of the cropper.
        editingBusiness?.imgURL?.let {
            if (it.isNotBlank()) {
                imageAnimator = GestureTransitions.from<View>(ivBusinessLogo!!).into(fullImageView)
                // Each animation step reports a position from 0, at the logo, to 1, at full
                // screen.
                imageAnimator!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState(position, isLeaving) }
                ivBusinessLogo?.setOnClickListener { imageAnimator!!.enterSingle(true) }
            }
        }

        // Closing relies on imageAnimator, which is set above only for a business with a
        // non-blank logo URL.
        if (iv_cancel != null) {
            iv_cancel.setOnClickListener {
                imageAnimator!!.exit(true)
            }
        }

        // Categories and primary are taken from the business as they are, not matched against the
        // fetched list.
        selectedCategories.addAll(this.editingBusiness?.categories ?: listOf())
        selectedPrimaryCategory = editingBusiness?.primaryCategory
        etBusinessPrimaryCategory.setText(editingBusiness?.primaryCategory?.categoryName)
        etBusinessCategory.setText(editingBusiness?.categories?.joinToString(", ", transform = { it.categoryName }))

        // Merges the text changes of all 14 fields; skipInitialValue drops the value each one
        // emits on subscription, and take(1) stops after the first real change, which sets
        // isEdited. Text written by pickers and dialogs also counts, for example choosing a state.
        Observable.merge(listOf(RxTextView.textChanges(etBusinessTitle).skipInitialValue(),
                RxTextView.textChanges(etBusinessAddress).skipInitialValue(),
                RxTextView.textChanges(etBusinessCity).skipInitialValue(),
                RxTextView.textChanges(etBusinessPinCode).skipInitialValue(),
                RxTextView.textChanges(etBusinessContactNo).skipInitialValue(),
                RxTextView.textChanges(etDayFrom).skipInitialValue(),
                RxTextView.textChanges(etDayTo).skipInitialValue(),
                RxTextView.textChanges(etTimeFrom).skipInitialValue(),
                RxTextView.textChanges(etBusinessEmail).skipInitialValue(),
                RxTextView.textChanges(etTimeTo).skipInitialValue(),
                RxTextView.textChanges(etBusinessCountry).skipInitialValue(),
                RxTextView.textChanges(etBusinessState).skipInitialValue(),
                RxTextView.textChanges(etBusinessCategory).skipInitialValue(),
                RxTextView.textChanges(etBusinessPrimaryCategory).skipInitialValue()))
                .take(1).subscribe({
            isEdited = true
        })
    }

    /**
     * Background and close button fade with position, so 0.5 gives half alpha, and the background
     * hides at 0. The close button's visibility is assigned twice, and the later rule stays: it is
     * hidden only at 0 while leaving, and the full image follows the same rule.
     */
    private fun applyFullImageState(position: Float, isLeaving: Boolean) {
        demo_full_background!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        demo_full_background!!.alpha = position

        iv_cancel!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        iv_cancel!!.alpha = position

        iv_cancel!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
        demo_full_image!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Sends the user id, empty when there is no session, with Build.ID encoded as base64 with CRLF
     * line ends and the device token. The flag is cleared on both success and error, so a later
     * tap can fetch again.
     */
    private fun fetchCategories() {
        if (!fetchingCategories) {
            fetchingCategories = true
            val data = AppData(this)
            APIClient.apiService.fetchCategories(data.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    data.deviceToken)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        hideLoader()
                        fetchingCategories = false
                        it.printStackTrace()
                        if (it is UnknownHostException) {
                            // Only a missing host closes the activity; any other error leaves the
                            // form open with the flag cleared for a retry.
                            Toast.makeText(this@AddBusinessActivity, R.string.no_internet, Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }, onNext = {
                        hideLoader()
                        fetchingCategories = false
                        categories.addAll(it.data.categories)
                        if (clickCounter >= 1) {
                            // Results are appended to the cache; for the prefetch from initViews
                            // clickCounter is 0, so the dialog opens only if the user has already
                            // tapped the field.
                            showCategoriesSelectingDialog()
                        }
                    })
        }
        // Sits outside the guard, so a tap during the silent prefetch still shows the loader, and
        // the pending response hides it.
        if (clickCounter >= 1)
            showLoader()
    }

    /**
     * Fills a multi-select dialog with the cached categories and marks each one found in
     * selectedCategories. The flags are written onto the shared Category objects, and whether
     * prefilled categories show as checked depends on Category's equality, since those came from
     * the business and not from the fetched list.
     */
    private fun showCategoriesSelectingDialog() {
        CategorySelectionDialog().apply {
            categoryList.addAll((if (selectedCategories.size >= 0) {
                this@AddBusinessActivity.categories.map { it.apply { isSelected = selectedCategories.contains(it) } }
            } else {
                this@AddBusinessActivity.categories
            }))
            title = "Select Categories"
            isMultiSelectable = true
            // The chosen items replace selectedCategories with their flags reset. A single choice
            // becomes the primary at once, so picking only one category fills the primary field;
            // with several, a primary that is still among them is kept.
            onSelected = { selectedItems, dialog ->
                selectedCategories.clear()
                this@AddBusinessActivity.selectedCategories.addAll(selectedItems.map { it.apply { isSelected = false } })
                dialog.dismiss()
                // Qualified: inside the dialog's apply a bare view name would look in the dialog
                this@AddBusinessActivity.etBusinessCategory.setText(selectedItems.joinToString(", ", transform = { it.categoryName }))
                if (selectedItems.size == 1) {
                    this@AddBusinessActivity.etBusinessPrimaryCategory.setText(selectedItems[0].categoryName)
                    selectedPrimaryCategory = selectedItems[0]
                } else if (selectedPrimaryCategory !in selectedCategories) {
                    // A primary category left out of the new choice has to be picked again.
                    this@AddBusinessActivity.etBusinessPrimaryCategory.setText("")
                    selectedPrimaryCategory = null
                }
            }
        }.show(supportFragmentManager, "CategoryDialog")
    }

    private fun showPrimaryCategoriesSelectingDialog() {
        CategorySelectionDialog().apply {
            // Offers only the selected categories and marks the current primary by a
            // case-insensitive id match; with no primary, ids are compared with an empty string.
            categoryList.addAll(selectedCategories.map { it.apply { isSelected = it.categoryId.equals(selectedPrimaryCategory?.categoryId ?: "", true) } })
            title = "Select Primary Category"
            isMultiSelectable = false
            onSelected = { selectedItems, dialog ->
                dialog.dismiss()
                this@AddBusinessActivity.etBusinessPrimaryCategory.setText(selectedItems[0].categoryName)
                selectedPrimaryCategory = selectedItems[0]
            }
        }.show(supportFragmentManager, "PrimaryCategoryDialog")
    }

    /**
     * Dispatches by view id; a null view matches no branch.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivDone -> validateNAddBusiness()
            R.id.ivBack -> finish()
            R.id.etDayFrom -> callDaySelectionPopUp(etDayFrom)
            R.id.etDayTo -> {
                // The to day needs a from day first; the order of the two days is not compared.
                if (etDayFrom.text.isEmpty()) {
                    Toast.makeText(this@AddBusinessActivity,
                            "Please select from day first.", Toast.LENGTH_SHORT).show()
                } else {
                    callDaySelectionPopUp(etDayTo)
                }
            }
            R.id.etTimeFrom -> showTimePicker(etTimeFrom)
            R.id.etTimeTo -> showTimePicker(etTimeTo)
            // Opens the cropper with a square, rotatable frame; the result comes back through
            // onActivityResult.
            R.id.ivBusinessLogo -> CropImage.activity().setAllowFlipping(true)
                    .setAllowRotation(true)
                    .setAllowCounterRotation(true)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(1, 1)
                    .start(this)
            R.id.etBusinessCountry -> callCountryPopUp(etBusinessCountry)
            R.id.etBusinessState -> {
                // selectedCountry is set only by the country popup, never by the prefill.
                // An edited business must pick its country again before the state list opens.
                if (selectedCountry == null) {
                    Toast.makeText(this@AddBusinessActivity,
                            "Please select country first", Toast.LENGTH_SHORT).show()
                } else {
                    callStateSelectingPopUp(etBusinessState, selectedCountry!!)
                }

            }
            R.id.etBusinessCategory -> {
                // Counting the tap first lets fetchCategories know it should open the dialog when
                // the list arrives.
                clickCounter++
                if (categories.isNotEmpty()) {
                    showCategoriesSelectingDialog()
                } else {
                    fetchCategories()
                }
            }
            R.id.etBusinessPrimaryCategory -> {
                // The primary picker opens only for two or more categories. With one, the primary
                // was already set by the category dialog, so the tap does nothing.
                if (selectedCategories.size <= 0) {
                    Toast.makeText(this@AddBusinessActivity,
                            "Please select categories first", Toast.LENGTH_LONG).show()
                } else if (selectedCategories.size > 1) {
                    showPrimaryCategoriesSelectingDialog()
                }
            }
        }

    }

    /**
     * Checks run in a fixed order, and only the first failure is shown as a toast; isError stays
     * true unless every check passes. The pin code is not checked.
     */
    private fun validateNAddBusiness() {
        var isError = true
        if (imageBase64.length <= 0) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please select a valid venue image", Toast.LENGTH_SHORT).show()
        } else if (etBusinessTitle.text.trim().isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter a venue name", Toast.LENGTH_SHORT).show()
        } else if (etBusinessTitle.text.trim().length < 5) {
            Toast.makeText(this@AddBusinessActivity,
                    "Venue name should contain minimum 5 characters", Toast.LENGTH_SHORT).show()
        } else if (selectedPrimaryCategory == null) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please select venue categories and primary category", Toast.LENGTH_SHORT).show()
        } else if (etBusinessAddress.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter venue address", Toast.LENGTH_SHORT).show()
        } else if (etBusinessCountry.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter country name", Toast.LENGTH_SHORT).show()
        } else if (etBusinessState.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter state name", Toast.LENGTH_SHORT).show()
        } else if (etBusinessCity.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter city name", Toast.LENGTH_SHORT).show()
        } else if (etBusinessContactNo.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter mobile number", Toast.LENGTH_SHORT).show()
        } else if (etBusinessContactNo.text.trim().length !in 7..13) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter a valid mobile number", Toast.LENGTH_SHORT).show()
        } else if (etBusinessEmail.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter email", Toast.LENGTH_SHORT).show()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etBusinessEmail.text).matches()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter valid email", Toast.LENGTH_SHORT).show()
        } else if (etDayFrom.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter from day", Toast.LENGTH_SHORT).show()
        } else if (etDayTo.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter to day", Toast.LENGTH_SHORT).show()
        } else if (etTimeFrom.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter from time", Toast.LENGTH_SHORT).show()
        } else if (etTimeTo.text.isBlank()) {
            Toast.makeText(this@AddBusinessActivity,
                    "Please enter to time", Toast.LENGTH_SHORT).show()
        } else {
            isError = false
        }
        // Fields are sent untrimmed, and the activity finishes only when addBusiness reports
        // success.
        if (!isError) {
            addBusiness(etBusinessTitle.text.toString(), etBusinessAddress.text.toString(),
                    etBusinessCountry.text.toString(), etBusinessState.text.toString(),
                    etBusinessCity.text.toString(), etBusinessPinCode.text.toString(),
                    etBusinessContactNo.text.toString(), etBusinessEmail.text.toString(),
                    etDayFrom.text.toString(), etDayTo.text.toString(),
                    etTimeFrom.text.toString(), etTimeTo.text.toString()) {
                finish()
            }
        }
    }

    private fun showLoader() {
        loader.show()
    }

    /**
     * Every success and error handler of the three requests calls this before doing anything else.
     */
    private fun hideLoader() {
        loader.hide()
    }

    /**
     * Empty until the prefill load or the cropper sets it, and validateNAddBusiness rejects the
     * form while it is empty.
     */
    private var imageBase64: String = ""

    /**
     * Both branches send the same fields, plus the selected category ids joined by ", " and the
     * primary id, or an empty id when there is none. An edit with nothing changed skips the
     * request and calls onSuccess at once.
     */
    private fun addBusiness(businessTitle: String, businessAddress: String,
                            businessCountry: String, businessState: String, businessCity: String,
                            businessPincode: String, contactNo: String, email: String,
                            dayFrom: String, dayTo: String, hoursFrom: String, hoursTo: String,
                            onSuccess: (() -> Unit)) {
        if (!isEditing) {
            showLoader()
            val data = AppData(this)
            APIClient.apiService.addBusiness(data.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    data.deviceToken, businessTitle, businessAddress,
                    businessCountry, selectedCategories.map { it.categoryId }.joinToString(),
                    selectedPrimaryCategory?.categoryId ?: "", businessState,
                    businessCity, businessPincode, contactNo, email, dayFrom, dayTo,
                    hoursFrom, hoursTo, imageBase64)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        hideLoader()
                        it.printStackTrace()
                        if (it is UnknownHostException) {
                            Toast.makeText(this@AddBusinessActivity, R.string.no_internet, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@AddBusinessActivity, "Unable to save business, please try again later", Toast.LENGTH_LONG).show()
                        }
                    }, onNext = {
                        hideLoader()
                        when (it.responsecode) {
                            "200" -> {
                                // Only a "200" code completes the save; "501" asks for a valid
                                // address, and any other code shows the server's status text.
                                onSuccess.invoke()
                            }
                            "501" -> {
                                Toast.makeText(this@AddBusinessActivity, "Please give a valid address", Toast.LENGTH_LONG).show()
                            }
                            else -> {
                                Toast.makeText(this@AddBusinessActivity, it.status, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
        } else {
            if (isEdited) {
                showLoader()
                val data = AppData(this)
                // Same call as adding, plus the business id.
                APIClient.apiService.editBusiness(data.session?.user?.userID ?: "",
                        Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        data.deviceToken, editingBusiness?.businessId ?: "", businessTitle, businessAddress,
                        businessCountry, selectedCategories.map { it.categoryId }.joinToString(),
                        selectedPrimaryCategory?.categoryId ?: "", businessState,
                        businessCity, businessPincode, contactNo, email, dayFrom, dayTo,
                        hoursFrom, hoursTo, imageBase64)
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            hideLoader()
                            it.printStackTrace()
                            if (it is UnknownHostException) {
                                Toast.makeText(this@AddBusinessActivity, R.string.no_internet, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@AddBusinessActivity, "Unable to save business, please try again later", Toast.LENGTH_LONG).show()
                            }
                        }, onNext = {
                            hideLoader()
                            when (it.responsecode) {
                                "200" -> {
                                    // Same response handling as the add path.
                                    onSuccess.invoke()
                                }
                                "501" -> {
                                    Toast.makeText(this@AddBusinessActivity, "Please give a valid address", Toast.LENGTH_LONG).show()
                                }
                                else -> {
                                    Toast.makeText(this@AddBusinessActivity, it.status, Toast.LENGTH_LONG).show()
                                }
                            }
                        })
            } else {
                // No field changed and no new image was picked, so the activity just closes.
                onSuccess.invoke()
            }
        }
    }

    /**
     * Rebuilds the week list on each call and writes the chosen day into the anchor, which must be
     * a TextView. No item is preselected, and returning true accepts the choice.
     */
    private fun callDaySelectionPopUp(anchorView: View) {
        dayList.clear()
        dayList.add("Monday")
        dayList.add("Tuesday")
        dayList.add("Wednesday")
        dayList.add("Thursday")
        dayList.add("Friday")
        dayList.add("Saturday")
        dayList.add("Sunday")
        MaterialDialog.Builder(this)
                .title("Select Day")
                .items(dayList)
                .itemsCallbackSingleChoice(-1) { _, _, _, text ->
                    (anchorView as TextView).text = text
                    true
                }
                .theme(Theme.DARK)
                .positiveText("Ok")
                .show()
    }

    private fun callStateSelectingPopUp(anchorView: View, country: Country) {
        // A country with no state list makes the state field typeable and focuses it instead of
        // opening a list.
        if (country.states.isEmpty() && anchorView is TextView) {
            anchorView.isFocusableInTouchMode = true
            anchorView.requestFocus()
        } else {
            MaterialDialog.Builder(this)
                    .title("Select State")
                    .items(if (country.states.isEmpty()) listOf(country.countryName) else country.states)
                    .itemsCallbackSingleChoice(-1) { _, _, _, text ->
                        (anchorView as TextView).text = text
                        true
                    }
                    .theme(Theme.DARK)
                    .positiveText("Ok")
                    .show()
        }
    }

    /**
     * The chosen Country is kept in selectedCountry for the state popup; choosing the country
     * already shown leaves the state untouched.
     */
    private fun callCountryPopUp(anchorView: View) {
        BottomSheetFragment().apply {
            showCountryCode = false
            show(supportFragmentManager, tag)
            onItemSelected = { country, dialog ->
                selectedCountry = country
                // A state chosen for another country no longer applies.
                if ((anchorView as TextView).text.toString() != country.countryName) this@AddBusinessActivity.etBusinessState.setText("")
                anchorView.text = country.countryName
                dialog.dismiss()
            }
            // Cancelling removes focus from the country field.
            onCancel = { this@AddBusinessActivity.etBusinessCountry.clearFocus() }
        }
    }

    /**
     * Starts at the current time in 24-hour mode and writes zero-padded HH:mm, so hour 9 and
     * minute 5 become 09:05.
     */
    private fun showTimePicker(editText: EditText) {
        val c = Calendar.getInstance()
        val mHour = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)
        val timePickerDialog = TimePickerDialog(this, R.style.MyDatePickerDialogTheme,
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    editText.setText(String.format("%02d:%02d", hourOfDay, minute))
                },
                mHour, mMinute, true)
        timePickerDialog.show()
    }

    /**
     * Only the cropper's request code is handled, and a cancelled crop leaves the current logo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri

                // The cropped image is circle-cropped and passed through resize(300, 300) for both
                // the stored base64 and the shown bitmap.
                Glide.with(this)
                        .asBitmap()
                        .load(resultUri)
                        .thumbnail(0.1f)
                        .apply(RequestOptions().circleCrop())
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imageBase64 = resource.resize(300, 300).toBase64(Bitmap.CompressFormat.PNG)
                                ivBusinessLogo.setImageBitmap(resource.resize(300, 300))
                                // A new image does not change any watched text, so isEdited is set
                                // here to make an edit send its request.
                                isEdited = true
                            }
                        })

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }

    }

    /**
     * Hides the keyboard from the focused view and the title field before saving; any failure is
     * printed and saving still goes on.
     */
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        try {

            currentFocus?.let { it.hideKeyboard() }
            etBusinessTitle?.let { it.hideKeyboard() }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * Walks the view tree depth-first and gives every view that is not an EditText a touch
     * listener that hides the keyboard. Returning false leaves the touch unconsumed, so clicks and
     * scrolling still reach the view, and skipping EditTexts keeps the keyboard up when a field is
     * tapped.
     */
    fun setupUI(view: View?) {

        try {
            //Set up touch listener for non-text box views to hide keyboard.
            view?.let {
                if (view !is EditText) {
                    view.setOnTouchListener { touchedView, _ ->
                        touchedView.hideKeyboard()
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
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
