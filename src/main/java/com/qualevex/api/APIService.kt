/*
 * Declares the app's backend API as a Retrofit interface. Each method maps to one form-encoded
 * POST, and each @Field name becomes a key in the request body. Retrofit builds the implementation
 * at runtime. Each call returns an RxJava Observable or Single, which performs the request when
 * subscribed and delivers the reply as the type named in its signature. Most methods repeat the
 * same session fields: userID, device_id, device_token, device_type and api_key. The last two are
 * usually filled by Kotlin default arguments, so callers pass only the values specific to the
 * request. The interface holds no state of its own.
 */
package com.qualevex.api

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface APIService {
    // Defining the registerUser method for making register API calls
    @FormUrlEncoded
    @POST("user/userregister")
    fun registerUser(
            @Field("api_key") apiKey: String = "YOUR_API_KEY",
            @Field("email") email: String,
            @Field("device_type") deviceType: String = "Android",
            @Field("device_id") deviceId: String,
            @Field("name") name: String,
            @Field("dob") dob: String,
            @Field("gender") gender: String,
            @Field("mobile") mobile: String,
            @Field("password") password: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("device_token") deviceToken: String,
            @Field("username") username: String
    ): Observable<RegisterAPIResponse>

    /**
     * As in registerUser, api_key leads with a default, so later fields go by name to keep it.
     * force_login defaults to the string "no", so an ordinary call sends force_login=no, and a
     * caller must pass another value explicitly to change it. The reply is parsed as
     * RegisterAPIResponse, the same type registration uses.
     */
    @FormUrlEncoded
    @POST("user/userlogin")
    fun loginUser(
            @Field("api_key") apiKey: String = "YOUR_API_KEY",
            @Field("email") email: String,
            @Field("device_type") deviceType: String = "Android",
            @Field("device_id") deviceId: String,
            @Field("password") password: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("device_token") deviceToken: String,
            @Field("force_login") forceLogin: String = "no"
    ): Observable<RegisterAPIResponse>

    /**
     * Sends an outside identity (auth_provider plus social_id) together with profile details, all
     * as non-null Strings. Kotlin therefore rejects null, and a missing value must still be passed
     * as some string. A friend count of 250 goes as "250". The reply is SocialLoginAPIResponse,
     * while socialRegister shares most of these keys but returns RegisterAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/sociallogin")
    fun socialLogin(
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("auth_provider") authProvider: String,
            @Field("social_id") socialID: String,
            @Field("name") name: String,
            @Field("friendcount") friendsCount: String,
            @Field("profileimage") profileImage: String,
            @Field("profileURL") profileURL: String,
            @Field("email") email: String,
            @Field("mobile") mobile: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<SocialLoginAPIResponse>

    /**
     * Carries every socialLogin key plus username, dob, gender and password, the account fields
     * registerUser also sends. The keys profileimage, profileURL and friendcount are literal and
     * mix case styles, so each must be kept exactly as written.
     */
    @FormUrlEncoded
    @POST("user/socialregister")
    fun socialRegister(
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("auth_provider") authProvider: String,
            @Field("social_id") socialID: String,
            @Field("name") name: String,
            @Field("friendcount") friendsCount: String,
            @Field("profileimage") profileImage: String,
            @Field("profileURL") profileURL: String,
            @Field("username") username: String,
            @Field("email") email: String,
            @Field("dob") dob: String,
            @Field("gender") gender: String,
            @Field("mobile") mobile: String,
            @Field("password") password: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<RegisterAPIResponse>

    /**
     * Needs only the email and the default api_key; no device or session fields are sent, so it
     * can be called before any user ID exists.
     */
    @FormUrlEncoded
    @POST("user/forgotpassword")
    fun forgotPassword(
            @Field("email") email: String,
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * add_friend is a Boolean, which Retrofit writes as the text true or false, and
     * friend_req_type travels beside it as a plain String. This method and loadProfile_forChat
     * both post to user/loadprofile and parse LoadProfileAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/loadprofile")
    fun loadProfile(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("friend_user_id") friend_user_id: String,
            @Field("add_friend") add_friend: Boolean,
            @Field("friend_req_type") friend_req_type: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<LoadProfileAPIResponse>


    /**
     * Uses the same endpoint and reply type as loadProfile but leaves out friend_req_type, so that
     * key is absent from the body rather than empty. device_type and api_key have no defaults
     * here, so every caller must pass both explicitly.
     */
    @FormUrlEncoded
    @POST("user/loadprofile")
    fun loadProfile_forChat(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("friend_user_id") friend_user_id: String,
            @Field("add_friend") add_friend: Boolean,
            @Field("device_type") device_type: String,
            @Field("api_key") apiKey: String
    ): Observable<LoadProfileAPIResponse>

    /**
     * Some keys differ from the registration forms: the phone goes as mobile_no rather than
     * mobile, and the name as userName, with a capital N, rather than username. Values cannot be
     * reused between these forms by key alone. gender_disclose, location_disclose and share_mobile
     * are Strings, so the caller picks their exact text.
     */
    @FormUrlEncoded
    @POST("user/editprofile")
    fun editProfile(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("mobile_no") mobileNo: String,
            @Field("email") email: String,
            @Field("facebook_profile_url") fbProfileURL: String,
            @Field("twitter_profile_url") twitterProfileURL: String,
            @Field("instagram_profile_url") instagramProfileURL: String,
            @Field("gender") gender: String,
            @Field("gender_disclose") genderDisclose: String,
            @Field("location_disclose") locationDisclose: String,
            @Field("bio") bio: String,
            @Field("dob") dob: String,
            @Field("share_mobile") share_mobile: String,
            @Field("userName") userName: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * status is a String here, while respondSocialRequest and blockunblock send a Boolean status.
     * The choice is whatever text the caller passes, sent along with the caller's coordinates.
     */
    @FormUrlEncoded
    @POST("social/friendRequestResponse")
    fun acceptDeclineFriendRequest(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("status") status: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * social_media and social_media_url go with the answer. status is a Boolean and is written as
     * true or false.
     */
    @FormUrlEncoded
    @POST("social/socialFriendRequestResponse")
    fun respondSocialRequest(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("social_media") socialMedia: String,
            @Field("status") status: Boolean,
            @Field("social_media_url") social_media_url: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>


    /**
     * Sends the same friend_user_id and social_media keys that respondSocialRequest uses, but has
     * no status or URL field.
     */
    @FormUrlEncoded
    @POST("social/socialFriendRequest")
    fun sendSocialRequest(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("social_media") socialMedia: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * The path literal is getfirendlist, while loadFacebookFriendList posts to getfriendlist.
     * These are two distinct URLs, so changing one to match the other changes which endpoint is
     * called.
     */
    @FormUrlEncoded
    @POST("social/getfirendlist")
    fun loadFriendList(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>

    /**
     * timeframe is a free String, and nothing in this signature limits its format. Like the other
     * block and friend calls, the reply is parsed as FriendlistAPIResponse.
     */
    @FormUrlEncoded
    @POST("social/blockTimeFrame")
    fun blockForTime(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("timeframe") timeframe: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>

    /**
     * One endpoint serves both directions. The Boolean status, sent as true or false, is the only
     * field that separates them.
     */
    @FormUrlEncoded
    @POST("social/blockUnblock")
    fun blockunblock(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("status") status: Boolean,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>

    /**
     * Sends only the session fields and friend_user_id. The reply is parsed as
     * FriendlistAPIResponse, like the other friend-list calls.
     */
    @FormUrlEncoded
    @POST("social/unfriendUser")
    fun unfriend(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("friend_user_id") friendUserId: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>

    /**
     * The body is identical to loadFriendList's; only the path differs, and the reply shares the
     * FriendlistAPIResponse type.
     */
    @FormUrlEncoded
    @POST("social/getblocklist")
    fun loadBlockList(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>

    /**
     * Posts the same session-only body as loadFriendList, but to social/getfriendlist.
     */
    @FormUrlEncoded
    @POST("social/getfriendlist")
    fun loadFacebookFriendList(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>


    /**
     * The whole list travels as one form value under facebook_friends, so any list structure must
     * already be packed into that single String by the caller. After URL-encoding, structural
     * characters become escapes; for example, '[' is sent as %5B and ',' as %2C.
     */
    @FormUrlEncoded
    @POST("social/addfriendlist")
    fun syncFacebookFriendList(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("facebook_friends") facebookFriends: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<FriendlistAPIResponse>


    /**
     * Sends the same provider fields as socialLogin (auth_provider, social_id, name, friendcount,
     * profileimage, profileURL), keyed by userID. It has no email, mobile or coordinates.
     */
    @FormUrlEncoded
    @POST("user/socialsync")
    fun syncSocial(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("auth_provider") authProvider: String,
            @Field("social_id") socialID: String,
            @Field("name") name: String,
            @Field("friendcount") friendsCount: String,
            @Field("profileimage") profileImage: String,
            @Field("profileURL") profileURL: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * The picture goes inline as base64 text in the form body, not as a multipart part. Base64
     * turns every 3 bytes into 4 characters, so a 300 KB image becomes about 400 KB. Form encoding
     * then writes each '+', '/' and '=' as a three-character escape, which makes the body larger
     * still. The reply is parsed as RecentActivitiesResponse.
     */
    @FormUrlEncoded
    @POST("user/editprofileimage")
    fun editProfilePicture(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("profile_pic_base64") base64Pic: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<RecentActivitiesResponse>

    /**
     * Sends one base64 picture per call, with image_id and image_position beside it, so filling
     * several slots takes one request each. Both are Strings, so a position of 3 is sent as "3".
     */
    @FormUrlEncoded
    @POST("user/uploadsixphotos")
    fun editSixPicture(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("image_base64") base64Pic: String,
            @Field("image_id") image_id: String,
            @Field("image_position") image_position: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * Unlike its neighbours, it sends no userID, only the device fields and image_id. isSeen
     * defaults to "1", so a call that omits it sends isSeen=1.
     */
    @FormUrlEncoded
    @POST("user/isseensixphotos")
    fun seenSixPicture(
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("image_id") image_id: String,
            @Field("isSeen") isSeen: String = "1",
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>


    /**
     * isFavourite is a String rather than a Boolean, so the caller chooses the literal text.
     * friend_user_id is sent together with image_id.
     */
    @FormUrlEncoded
    @POST("user/favsixphoto")
    fun addFavSixPicture(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("image_id") image_id: String,
            @Field("friend_user_id") friend_user_id: String,
            @Field("isFavourite") isFavourite: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * Sends the session fields plus image_id, and the reply is parsed into
     * SixPhotosFavFriendlistAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/favlistsixphoto")
    fun loadFavFriendListSixPhotos(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("image_id") image_id: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<SixPhotosFavFriendlistAPIResponse>


    /**
     * Returns a Single, which delivers exactly one value or one error, unlike the Observable
     * calls. The body holds only userID and api_key, with no device fields.
     */
    @FormUrlEncoded
    @POST("user/updatelogoutstatus")
    fun updateLogout(
            @Field("userID") userId: String,
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):Single<BaseAPIResponse>


    /**
     * The five keys userID, device_id, device_token, device_type and api_key make up the entire
     * body. The reply is parsed as PointsAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/points")
    fun loadPoints(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<PointsAPIResponse>

    /**
     * The body holds only the session fields; the reply is HealthTipsAPIResponse.
     */
    @FormUrlEncoded
    @POST("content/healthtips")
    fun loadHealthTips(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<HealthTipsAPIResponse>

    /**
     * rating is a String, so a score of 4 is sent as "4". The feedback text is URL-encoded like
     * every other field.
     */
    @FormUrlEncoded
    @POST("user/feedback")
    fun submitFeedback(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("rating") rating: String,
            @Field("feedback") feedback: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * The body holds only the session fields; the reply is LatestTrendsAPIResponse.
     */
    @FormUrlEncoded
    @POST("content/latesttrends")
    fun loadLatestTrends(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<LatestTrendsAPIResponse>

    /**
     * The body holds only the session fields; the reply is TopRankingResponse.
     */
    @FormUrlEncoded
    @POST("user/topranking")
    fun topRanking(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<TopRankingResponse>

    /**
     * desired_visibility is sent as text together with the current coordinates. The reply shares
     * the MapResponse type with updateMapSettings.
     */
    @FormUrlEncoded
    @POST("Mapsearch/map")
    fun loadMap(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("desired_visibility") desiredVisibility: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<MapResponse>

    /**
     * approachability is a String here, though updateApproachability sends it as an Int.
     * friendsonlyvisible and ghost_mode are Booleans, written as true or false. The reply is a
     * MapResponse, the same type loadMap returns.
     */
    @FormUrlEncoded
    @POST("Mapsearch/mapSettings")
    fun updateMapSettings(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("desired_visibility") desiredVisibility: String,
            @Field("own_visibility") ownVisibility: String,
            @Field("approachability") approachability: String,
            @Field("friendsonlyvisible") friendsonlyvisible: Boolean,
            @Field("ghost_mode") ghostMode: Boolean,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):Observable<MapResponse>

    /**
     * search_string is URL-encoded before sending, so a query such as coffee&tea arrives as one
     * field instead of splitting at the '&'.
     */
    @FormUrlEncoded
    @POST("search/searchbusiness")
    fun performSearch(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("search_string") searchStr: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):Observable<SearchResponse>

    /**
     * Reports a store purchase. The product, order, token, timestamp, raw purchase JSON and
     * localised price all go as Strings, and store defaults to "PlayStore". The purchase JSON is
     * sent as a single escaped form value. buyPackage sends exactly the same keys to
     * boost/getPurchasedPlans, so the path is the only difference between the two requests.
     */
    @FormUrlEncoded
    @POST("boost/getPurchasedFrameRank")
    fun buyFameRank(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("product_id") productId: String,
            @Field("product_description") productDescr: String,
            @Field("product_title") productTitle: String,
            @Field("buying_timestamp") buyingTimeStamp: String,
            @Field("purchase_json") purchaseJSON: String,
            @Field("orderId") orderId: String,
            @Field("purchase_token") purchaseToken: String,
            @Field("category") category: String,
            @Field("localised_price") localisedPrice: String,
            @Field("store") store: String = "PlayStore",
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * page_no defaults to "0", so a call that omits it sends page_no=0. Any other page must be
     * passed as a String, for example "1".
     */
    @FormUrlEncoded
    @POST("user/recentActivity")
    fun recentActivities(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("page_no") pageNo: String = "0",
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<RecentActivitiesResponse>

    /**
     * Both the current and the new password are sent as ordinary URL-encoded form fields in the
     * body.
     */
    @FormUrlEncoded
    @POST("user/changepassword")
    fun changePassword(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("current_password") currentPassword: String,
            @Field("new_password") newPassword: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * The body holds only the session fields; the reply is NotificationResponse.
     */
    @FormUrlEncoded
    @POST("social/notificationList")
    fun loadNotifications(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<NotificationResponse>

    /**
     * Adds the caller's coordinates to the session fields. As in recentActivities, page_no
     * defaults to "0".
     */
    @FormUrlEncoded
    @POST("business/businesslist")
    fun fetchAllBusinesses(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("page_no") pageNo: String = "0",
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BusinessListResponse>

    /**
     * The body holds only the session fields; the reply is MyBusinessResponse.
     */
    @FormUrlEncoded
    @POST("business/mybusiness")
    fun mybusiness(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<MyBusinessResponse>

    /**
     * The body holds only the session fields; the reply is CategoryListAPIResponse.
     */
    @FormUrlEncoded
    @POST("business/showcategories")
    fun fetchCategories(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<CategoryListAPIResponse>

    /**
     * categories is a single String, so several categories must be joined into one value by the
     * caller, and primary_category is sent separately. Opening days and hours are four separate
     * Strings. The image is base64 text in the body and grows in size the same way as in
     * editProfilePicture.
     */
    @FormUrlEncoded
    @POST("business/addbusiness")
    fun addBusiness(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("business_title") businessTitle: String,
            @Field("address") address: String,
            @Field("country") country: String,
            @Field("categories") categories: String,
            @Field("primary_category") primary_category: String,
            @Field("state") state: String,
            @Field("city") city: String,
            @Field("pin") pin: String,
            @Field("contact") contact: String,
            @Field("email") email: String,
            @Field("day_open_from") dayOpenFrom: String,
            @Field("day_open_to") dayOpenTo: String,
            @Field("hours_open_from") hoursOpenFrom: String,
            @Field("hours_open_to") hoursOpenTo: String,
            @Field("image_base64") base64Image: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * Uses the same keys as addBusiness plus business_id. Retrofit writes fields in parameter
     * order, so the bodies differ in order but not in keys, and a key renamed in one form has no
     * effect on the other.
     */
    @FormUrlEncoded
    @POST("business/editbusiness")
    fun editBusiness(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("business_id") business_id: String,
            @Field("business_title") businessTitle: String,
            @Field("address") address: String,
            @Field("country") country: String,
            @Field("categories") categories: String,
            @Field("primary_category") primary_category: String,
            @Field("state") state: String,
            @Field("city") city: String,
            @Field("pin") pin: String,
            @Field("contact") contact: String,
            @Field("email") email: String,
            @Field("day_open_from") dayOpenFrom: String,
            @Field("day_open_to") dayOpenTo: String,
            @Field("hours_open_from") hoursOpenFrom: String,
            @Field("hours_open_to") hoursOpenTo: String,
            @Field("image_base64") base64Image: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * business_id names the target, and rating is a String, so a score of 5 is sent as "5".
     */
    @FormUrlEncoded
    @POST("business/rating")
    fun submitBusinessRating(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("business_id") businessId: String,
            @Field("rating") rating: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * Sends the current device_token with userID and device_id. The body has the same shape as the
     * session-only calls, so only the path separates it from them.
     */
    @FormUrlEncoded
    @POST("user/updevicetkn")
    fun updateDeviceToken(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ): Observable<BaseAPIResponse>

    /**
     * Uses the same key set and defaults as buyFameRank, including store="PlayStore", but posts to
     * boost/getPurchasedPlans.
     */
    @FormUrlEncoded
    @POST("boost/getPurchasedPlans")
    fun buyPackage(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("product_id") productId: String,
            @Field("product_description") productDescr: String,
            @Field("product_title") productTitle: String,
            @Field("buying_timestamp") buyingTimeStamp: String,
            @Field("purchase_json") purchaseJSON: String,
            @Field("orderId") orderId: String,
            @Field("purchase_token") purchaseToken: String,
            @Field("category") category: String,
            @Field("localised_price") localisedPrice: String,
            @Field("store") store: String = "PlayStore",
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * The body holds only the session fields. The reply is LoadPackagesAPIResponse, shared by
     * every boost call here except applyPackage.
     */
    @FormUrlEncoded
    @POST("boost/getRankPlans")
    fun getRankPackages(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * Identical to getRankPackages except for the path.
     */
    @FormUrlEncoded
    @POST("boost/getDoublePointsPlans")
    fun getDoublePointPackages(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * is_free_pcakage is a literal form key and must match exactly as written; its value is a
     * String. orderId and category reuse the keys the purchase calls send. The reply is
     * ApplyPackageAPIResponse.
     */
    @FormUrlEncoded
    @POST("boost/getActivatePlans")
    fun applyPackage(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("product_id") productId: String,
            @Field("category") category: String,
            @Field("orderId") orderId: String,
            @Field("is_free_pcakage") is_free_pcakage: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<ApplyPackageAPIResponse>

    /**
     * Under standard relative URL resolution, the path "." resolves to the directory of the base
     * URL itself; a base ending in /api/ posts to /api/. Only new_note is sent, with no api_key or
     * session fields, and the result is a Single.
     */
    @FormUrlEncoded
    @POST(".")
    fun addNote(
            @Field("new_note") note: String
    ):Single<BaseAPIResponse>

    /**
     * Has the same session-only body as getRankPackages but a different path.
     */
    @FormUrlEncoded
    @POST("boost/getUserRankPlans")
    fun getRankPackagesBought(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * Has the same session-only body as getDoublePointPackages but a different path.
     */
    @FormUrlEncoded
    @POST("boost/getUserPointsPlans")
    fun getDoublePointPackagesBought(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadPackagesAPIResponse>

    /**
     * As in registerUser, api_key leads with a default, so later fields go by name to keep it. The
     * phone key here is mobilenumber, not mobile, and the reply is OTPResponse.
     */
    @FormUrlEncoded
    @POST("user/requestOTP")
    fun getOTP(
            @Field("api_key") apiKey: String = "YOUR_API_KEY",
            @Field("email") email: String,
            @Field("device_type") deviceType: String = "Android",
            @Field("device_id") deviceId: String,
            @Field("mobilenumber") mobile : String,
            @Field("latitude") latitude : String,
            @Field("longitude") longitude : String,
            @Field("device_token") deviceToken : String,
            @Field("username") username : String
    ):Observable<OTPResponse>

    /**
     * Sends the email to verify along with the session fields; the reply is a plain
     * BaseAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/emailverification")
    fun verifyEmail(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("email") email: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<BaseAPIResponse>

    /**
     * approachability is an Int written in decimal, so 2 becomes approachability=2. The reply is
     * parsed as LoadProfileAPIResponse.
     */
    @FormUrlEncoded
    @POST("user/updateapproach")
    fun updateApproachability(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("approachability") approachability: Int,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<LoadProfileAPIResponse>


    /**
     * ad_type and is_package are Strings. The reply is parsed as BaseAPIResponseMessage, a
     * different type from the BaseAPIResponse most calls return.
     */
    @FormUrlEncoded
    @POST("user/watchadds")
    fun watchAdscomplete(
            @Field("userID") userId: String,
            @Field("device_id") device_id: String,
            @Field("device_token") device_token: String,
            @Field("ad_type") ad_type: String,
            @Field("is_package") is_package: String,
            @Field("device_type") device_type: String = "Android",
            @Field("api_key") apiKey: String = "YOUR_API_KEY"
    ):  Observable<BaseAPIResponseMessage>
}
