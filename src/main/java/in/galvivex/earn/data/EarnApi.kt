/*
 * Declares the Retrofit HTTP contract that the app uses to reach its backend. Each suspend method
 * maps to one relative path under api/mobile, api/ai, api/referral or api/kyc, and Retrofit
 * generates the implementation at runtime. @Body arguments are serialized from the request data
 * classes, and each response is decoded into the declared return type. Because the methods are
 * suspend functions that return the body type directly, a non-2xx status reaches the caller as an
 * exception, not as a return value. Several paths are shared by two methods that differ only in
 * verb or in the request and response types they bind, so the caller chooses the shape by choosing
 * the method.
 */
package `in`.galvivex.earn.data

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves each one against the path of the base URL
 * instead of replacing that path.
 */
interface EarnApi {
    @POST("api/mobile/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("api/mobile/set-password")
    suspend fun setPassword(@Body body: SetPasswordRequest): LoginResponse

    /**
     * Shares its path with setPassword. This GET form sends token and purpose as query parameters
     * and returns TokenInfo rather than a login result.
     */
    @GET("api/mobile/set-password")
    suspend fun checkToken(@Query("token") token: String, @Query("purpose") purpose: String): TokenInfo

    @POST("api/mobile/forgot-password")
    suspend fun forgotPassword(@Body body: EmailRequest): OkResponse

    @POST("api/mobile/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): LoginResponse

    /**
     * The caller builds the whole body as a list of already-named parts, so no field names are set
     * here. agentApplication and submitKyc follow the same pattern.
     */
    @POST("api/mobile/register")
    @Multipart
    suspend fun register(@Part parts: List<MultipartBody.Part>): OkResponse

    @GET("api/referral/check")
    suspend fun checkReferral(@Query("code") code: String): ReferralCheckResponse

    @GET("api/mobile/app-version")
    suspend fun appVersion(): AppVersion

    @GET("api/mobile/me")
    suspend fun me(): MeResponse

    @GET("api/mobile/home")
    suspend fun home(): HomeResponse

    /**
     * A null category is dropped from the URL, so calling campaigns() with no argument requests
     * the path with no filter.
     */
    @GET("api/mobile/campaigns")
    suspend fun campaigns(@Query("category") category: String? = null): CampaignsResponse

    @GET("api/mobile/campaigns/{id}")
    suspend fun campaign(@Path("id") id: String): CampaignDetailResponse

    @POST("api/mobile/campaigns/{id}/apply")
    suspend fun apply(@Path("id") id: String, @Body body: ApplyRequest): OkResponse

    @GET("api/mobile/wallet")
    suspend fun wallet(): WalletResponse

    @GET("api/mobile/wallet/schedule")
    suspend fun payoutSchedule(): PayoutScheduleInfo

    @POST("api/mobile/wallet/schedule")
    suspend fun setPayoutSchedule(@Body body: ScheduleRequest): OkResponse

    @GET("api/mobile/payout-schedules")
    suspend fun scheduleChoices(): ScheduleChoices

    /**
     * Every filter is nullable and omitted from the URL when null. Page defaults to 1, so leads()
     * with no arguments sends only ?page=1.
     */
    @GET("api/mobile/leads")
    suspend fun leads(
        @Query("status") status: String? = null,
        @Query("campaign") campaign: String? = null,
        @Query("page") page: Int = 1,
        @Query("q") q: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
    ): LeadsResponse

    @POST("api/mobile/kyc/copy")
    suspend fun copyKyc(): OkResponse

    @GET("api/mobile/leads/{id}")
    suspend fun lead(@Path("id") id: String): LeadDetail

    @GET("api/mobile/notifications")
    suspend fun notifications(): NotificationsResponse

    /**
     * Same path as notifications(), but a bodyless POST rather than the GET.
     */
    @POST("api/mobile/notifications")
    suspend fun markNotificationsRead(): OkResponse

    @POST("api/mobile/device-token")
    suspend fun registerDeviceToken(@Body body: DeviceTokenRequest): OkResponse

    @POST("api/mobile/logout")
    suspend fun logout(): OkResponse

    @GET("api/mobile/accounts")
    suspend fun accounts(): AccountsResponse

    @POST("api/mobile/accounts/switch")
    suspend fun switchAccount(): LoginResponse

    @POST("api/mobile/accounts/link")
    suspend fun linkAccount(@Body body: PasswordRequest): OkResponse

    @POST("api/mobile/accounts/publisher")
    suspend fun createPublisher(@Body body: AgreeRequest): LoginResponse

    /**
     * publisherRegister and publisherStart post to the same path and expect the same
     * PendingResponse. They differ only in the request body type.
     */
    @POST("api/mobile/publisher/register")
    suspend fun publisherRegister(@Body body: PublisherRegisterRequest): PendingResponse

    @POST("api/mobile/publisher/register")
    suspend fun publisherStart(@Body body: PublisherStartRequest): PendingResponse

    /**
     * publisherVerify and publisherVerifyCode send the same VerifyRequest to the same path. They
     * differ only in how the reply is decoded: LoginResponse here, VerifiedResponse below.
     */
    @POST("api/mobile/publisher/verify")
    suspend fun publisherVerify(@Body body: VerifyRequest): LoginResponse

    @POST("api/mobile/publisher/verify")
    suspend fun publisherVerifyCode(@Body body: VerifyRequest): VerifiedResponse

    @POST("api/mobile/publisher/complete")
    suspend fun publisherComplete(@Body body: PublisherCompleteRequest): LoginResponse

    @POST("api/kyc/check")
    suspend fun kycCheck(@Body body: KycCheckRequest): KycCheckResponse

    @POST("api/mobile/auth/otp/send")
    suspend fun sendMobileOtp(@Body body: SendOtpRequest): SendOtpResponse

    @POST("api/mobile/auth/otp/resend")
    suspend fun resendMobileOtp(@Body body: SendOtpRequest): SendOtpResponse

    @POST("api/mobile/auth/otp/verify")
    suspend fun verifyMobileOtp(@Body body: VerifyOtpRequest): VerifyOtpResponse

    @Multipart
    @POST("api/mobile/accounts/agent-application")
    suspend fun agentApplication(@Part parts: List<MultipartBody.Part>): OkResponse

    @GET("api/mobile/team")
    suspend fun team(): TeamResponse

    @GET("api/mobile/skills")
    suspend fun skills(): SkillsResponse

    /**
     * Same path as team(). GET lists members, this POST adds one, and updateMember addresses a
     * single member by id with PATCH.
     */
    @POST("api/mobile/team")
    suspend fun addMember(@Body body: AddMemberRequest): OkResponse

    @PATCH("api/mobile/team/{id}")
    suspend fun updateMember(@Path("id") id: String, @Body body: UpdateMemberRequest): OkResponse

    @GET("api/mobile/referral")
    suspend fun referral(): ReferralResponse

    @POST("api/ai/chat/start")
    suspend fun chatStart(@Body body: ChatStartRequest): ChatHistoryResponse

    @POST("api/ai/chat")
    suspend fun sendAiMessage(@Body body: AiChatRequest): AiChatResponse

    @POST("api/ai/chat/read")
    suspend fun chatRead(@Body body: ChatReadRequest): OkResponse

    /**
     * closeAiChatSession and submitChatFeedback take the same ChatFeedbackRequest type but post it
     * to different services, api/ai and api/mobile/support.
     */
    @POST("api/ai/chat/close")
    suspend fun closeAiChatSession(@Body body: ChatFeedbackRequest): OkResponse

    @POST("api/mobile/support/feedback")
    suspend fun submitChatFeedback(@Body body: ChatFeedbackRequest): OkResponse

    /**
     * Each parameter is nullable and omitted when null, so getAiChatHistory() with no arguments
     * sends a GET with no query string.
     */
    @GET("api/ai/chat/history")
    suspend fun getAiChatHistory(
        @Query("sessionId") sessionId: String? = null,
        @Query("afterSeq") afterSeq: Long? = null,
        @Query("scope") scope: String? = null,
    ): ChatHistoryResponse

    @GET("api/mobile/support/tickets")
    suspend fun getMyTickets(): SupportTicketsResponse

    @GET("api/mobile/support/tickets/{id}")
    suspend fun getTicket(@Path("id") id: String): TicketDetail

    @POST("api/mobile/support/tickets")
    suspend fun createTicket(@Body body: CreateTicketRequest): CreateTicketResponse

    /**
     * POST to the same path that getTicket reads with GET.
     */
    @POST("api/mobile/support/tickets/{id}")
    suspend fun replyTicket(@Path("id") id: String, @Body body: ReplyTicketRequest): OkResponse

    @POST("api/mobile/campaigns/{id}/link")
    suspend fun link(@Path("id") id: String, @Body body: LinkRequest): LinkResponse

    @POST("api/mobile/campaigns/{id}/start")
    suspend fun startCampaign(@Path("id") id: String, @Body body: StartRequest): StartResponse

    @Multipart
    @POST("api/mobile/kyc")
    suspend fun submitKyc(@Part parts: List<MultipartBody.Part>): OkResponse
}
