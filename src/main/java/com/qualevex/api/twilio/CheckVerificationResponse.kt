/*
 * Gson builds this from the checkVerification reply, and errors stays a raw JsonElement because
 * its shape is not fixed here.
 */
package com.qualevex.api.twilio

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CheckVerificationResponse(

	@SerializedName("error_code")
	val errorCode: String,

	@SerializedName("message")
	val message: String,

	@SerializedName("errors")
	val errors: JsonElement,

	@SerializedName("success")
	val success: Boolean

) : Serializable
