/*
 * Declares the app's HTTP endpoints as Retrofit service methods. A Retrofit instance turns each
 * annotated method into a request against its base URL, and every method returns an unexecuted
 * Call that the caller runs with execute or enqueue. Most methods take the access token as an
 * Authorization header argument, sent as given. The caller therefore has to pass it into each call
 * after login, sign-up or token refresh. Paged listings come back as Paginator wrappers chosen by
 * a page query, and untyped replies come back as a raw ResponseBody that the reader must close.
 */
package api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import app.forum.data.ForumPost;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.AccountAlert;
import media.talkative.mobify.models.AccountComment;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.AccountOrganization;
import media.talkative.mobify.models.CEPAddress;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.History;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationDownload;
import media.talkative.mobify.models.OrganizationPage;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.models.Settings;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The interface holds no state, so one generated instance can be shared. Each returned Call can
 * run only once, though, and must be cloned to retry.
 */
public interface MobifyApi {

    /**
     * Login, sign-up and password-reset requests carry no Authorization header. Their JsonObject
     * bodies are written by whatever converter the Retrofit instance was built with.
     */
    @POST("v1/login/email-and-password")
    Call<Login> loginWithEmail(@Body JsonObject login);

    /**
     * Form-encoded, so old_password and new_password travel as form fields. A null argument leaves
     * that field out of the body instead of sending an empty value.
     */
    @FormUrlEncoded
    @PUT("v1/accounts/me/password-update-request")
    Call<Account> changePassword(
            @Header("Authorization") String authToken,
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword
    );

    /**
     * refreshTokenObj and refreshTokenField reach the same token-refresh path in two ways. This
     * one sends a JSON body plus the refresh token in the Authorization header; refreshTokenField
     * sends the token as a form field with no header.
     */
    @POST("v1/login/token-refresh")
    Call<Login> refreshTokenObj(
            @Header("Authorization") String refreshToken,
            @Body JsonObject body
    );

    @FormUrlEncoded
    @POST("v1/login/token-refresh")
    Call<Login> refreshTokenField(@Field("token") String token);

    @POST("v1/signup/email-and-password")
    Call<Login> signUpWithEmail(@Body JsonObject signUpObject);

    @POST("v1/accounts/me/notification-endpoint")
    Call<ResponseBody> registerNotificationEndpoint(
            @Header("Authorization") String authToken,
            @Body JsonObject notificationObj
    );

    @POST("v1/login/password-reset-key-request")
    Call<ResponseBody> requestPasswordReset(@Body JsonObject resetObject);

    @POST("v1/login/password-reset-request")
    Call<Login> requestPasswordResetEmail(@Body JsonObject object);

    @POST("v1/accounts/me/remove-request")
    Call<ResponseBody> requestAccountRemoval(
            @Header("Authorization") String authToken,
            @Body JsonObject resetObject
    );

    @GET("v1/accounts/me")
    Call<Account> getAccount(@Header("Authorization") String authToken);

    /**
     * The long postid is put into the path and can never be null. A String path value, as in
     * sharePost, makes Retrofit throw while building the request if it is null.
     */
    @POST("v1/posts/{postid}/vote")
    Call<ResponseBody> votePost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid,
            @Body JsonObject voteObject
    );

    @POST("v1/posts/{id}/share")
    Call<ResponseBody> sharePost(
            @Header("Authorization") String authToken,
            @Path("id") String id
    );

    /**
     * parent is a boxed Long so a top-level comment can pass null, and Retrofit then leaves parent
     * out of the form. The post id is sent twice, once in the path and once as the post field.
     */
    @FormUrlEncoded
    @POST("v1/forum/posts/{id}/comment/")
    Call<AccountComment> addForumComment(
            @Header("Authorization") String authToken,
            @Path("id") long postid,
            @Field("post") long post,
            @Field("parent") Long parent,
            @Field("comment") String comment,
            @Field("status") String status
    );

    @POST("v1/posts/{postid}/comment")
    Call<ResponseBody> createPostComment(
            @Header("Authorization") String authToken,
            @Path("postid") long postid,
            @Body JsonObject createCommentObj
    );

    /**
     * In the paged reads, page goes into the query string and the reply is parsed into a Paginator
     * of the element type.
     */
    @GET("v1/posts/{postid}/comment")
    Call<Paginator<AccountComment>> getPostComments(
            @Header("Authorization") String authToken,
            @Path("postid") long postid,
            @Query("page") int page
    );

    @GET("v1/forum/posts/{id}/comment")
    Call<Paginator<AccountComment>> getForumComments(
            @Header("Authorization") String authToken,
            @Path("id") long postid,
            @Query("page") int page
    );

    @POST("v1/forum/posts/{taskid}/comment")
    Call<ResponseBody> createForumComment(
            @Header("Authorization") String authToken,
            @Path("taskid") long taskid,
            @Body JsonObject body
    );

    /**
     * Forum comments are edited and deleted under forum/posts/comment/{commentid}. This is a
     * different path family from post comments (v1/comment) and task comments (v1/taskcomment), so
     * an id must go to the family it came from.
     */
    @PATCH("v1/forum/posts/comment/{commentid}")
    Call<ResponseBody> updateForumComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId,
            @Body JsonObject body
    );

    @DELETE("v1/forum/posts/comment/{commentid}")
    Call<ResponseBody> deleteForumComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId
    );

    /**
     * Builds exactly the same request as getForumComments.
     */
    @GET("v1/forum/posts/{postid}/comment")
    Call<Paginator<AccountComment>> getForumPostComments(
            @Header("Authorization") String authToken,
            @Path("postid") long postid,
            @Query("page") int page
    );

    /**
     * Any of organizationId, type or search passed as null is dropped from the query string, so
     * callers can filter by any subset. For example, page 2 with only search set to x yields
     * v1/accounts/me/feed?page=2&search=x.
     */
    @GET("v1/accounts/me/feed")
    Call<Paginator<Timeline>> getAccountFeed(
            @Header("Authorization") String authToken,
            @Query("page") int page,
            @Query("organization__in") String organizationId,
            @Query("type__in") String type,
            @Query("search") String search
    );

    /**
     * This path uses the v2 prefix while the other relative paths here use v1. The base URL
     * supplies the host for both.
     */
    @GET("v2/posts/{postid}")
    Call<PublishPost> getPublishedPost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    @GET("v1/rumors/{rumorid}")
    Call<Rumor> getRumor(
            @Header("Authorization") String authToken,
            @Path("rumorid") long rumorid
    );

    @POST("v1/posts/{postid}/view")
    Call<ResponseBody> viewPost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    /**
     * Like and unlike are separate POST resources. removeLike and undoUnlikePost issue DELETE on
     * the same two paths to revert each one.
     */
    @POST("v1/posts/{postid}/like")
    Call<ResponseBody> likePost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    @POST("v1/posts/{postid}/unlike")
    Call<ResponseBody> unlikePost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    @DELETE("v1/posts/{postid}/like")
    Call<ResponseBody> removeLike(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    @DELETE("v1/posts/{postid}/unlike")
    Call<ResponseBody> undoUnlikePost(
            @Header("Authorization") String authToken,
            @Path("postid") long postid
    );

    @DELETE("v1/comment/{commentid}")
    Call<ResponseBody> deleteComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId
    );

    @PATCH("v1/comment/{commentid}")
    Call<ResponseBody> patchComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId,
            @Body JsonObject body
    );

    @POST("v1/comment/{commentid}/reports")
    Call<ResponseBody> reportComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId,
            @Body JsonObject body
    );

    @GET("v1/accounts/me/alerts")
    Call<List<AccountAlert>> getAlerts(@Header("Authorization") String authToken);

    /**
     * This method and getOrganizationsById GET the same path, but getOrganizationsById adds an id
     * filter. Passing null as that id produces the same request as this method.
     */
    @GET("v1/accounts/me/organization")
    Call<List<Organization>> getAccountOrganizations(@Header("Authorization") String authorization);

    @GET("v1/accounts/me/organization")
    Call<List<Organization>> getOrganizationsById(
            @Header("Authorization") String authorization,
            @Query("id") String organizationId
    );

    /**
     * Each map entry becomes one form field, with its value turned into a string. Retrofit throws
     * when building the request if the map, a key or a value is null.
     */
    @FormUrlEncoded
    @POST("v1/contact/{id}/messages")
    Call<Contact> sendContactMessages(
            @Header("Authorization") String authToken,
            @Path("id") String organizationId,
            @FieldMap Map<String, Object> fields
    );

    @GET("v1/contact/{id}")
    Call<Contact> getContact(
            @Header("Authorization") String authToken,
            @Path("id") String contactId
    );

    @POST("v1/invitations/{uuid}/consume-request")
    Call<ResponseBody> consumeInvitation(
            @Header("Authorization") String authToken,
            @Path("uuid") String uuid
    );

    /**
     * Sends the same POST to the same consume-request path as consumeInvitation.
     */
    @POST("v1/invitations/{uuid}/consume-request")
    Call<ResponseBody> acceptInvitation(
            @Header("Authorization") String authToken,
            @Path("uuid") String uuid
    );

    /**
     * A null organizationId drops the organization filter from the query.
     */
    @GET("v1/accounts/me/invitations")
    Call<List<AccountInvitation>> getAccountInvitations(
            @Header("Authorization") String authToken,
            @Query("organization") String organizationId
    );

    @GET("v1/accounts/me/contacts")
    Call<List<Contact>> getContacts(
            @Header("Authorization") String authToken,
            @Query("organization__in") String organizationId
    );

    @GET("v1/accounts/me/tasks")
    Call<List<Task>> getAccountTasks(@Header("Authorization") String authToken);

    @GET("v1/tasks/{taskid}")
    Call<Task> getTask(
            @Header("Authorization") String authToken,
            @Path("taskid") long id
    );

    @GET("v1/tasks/{taskid}/comment")
    Call<Paginator<AccountComment>> getTaskComments(
            @Header("Authorization") String authToken,
            @Path("taskid") long taskid,
            @Query("page") int page
    );

    /**
     * This POST is multipart. Each partMap entry becomes a part named by its key, and image is
     * added as a prebuilt part that must carry its own name. A null image is skipped, so the
     * request then holds only the map parts.
     */
    @Multipart
    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> uploadTaskWololo(
            @Header("Authorization") String authToken,
            @Path("taskid") long taskid,
            @PartMap Map<String, Object> partMap,
            @Part MultipartBody.Part image
    );

    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> submitTaskWololo(
            @Header("Authorization") String authToken,
            @Path("taskid") long taskid
    );

    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> createTaskWololo(
            @Header("Authorization") String authToken,
            @Path("taskid") long taskid,
            @Body JsonObject wololo
    );

    /**
     * Thunderclap is toggled on one path: POST creates it and DELETE removes it, and both reply
     * with the updated Task.
     */
    @POST("v1/tasks/{id}/thunderclap-wololos")
    Call<Task> createTaskThunderclap(
            @Header("Authorization") String authToken,
            @Path("id") long id
    );

    @DELETE("v1/tasks/{id}/thunderclap-wololos")
    Call<Task> deleteTaskThunderclap(
            @Header("Authorization") String authToken,
            @Path("id") long id
    );

    @DELETE("v1/taskcomment/{commentid}")
    Call<ResponseBody> deleteTaskComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId
    );

    @PATCH("v1/taskcomment/{commentid}")
    Call<ResponseBody> updateTaskComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId,
            @Body JsonObject comment
    );

    @POST("v1/tasks/{taskid}/comment")
    Call<ResponseBody> createTaskComment(
            @Header("Authorization") String authToken,
            @Path("taskid") long id,
            @Body JsonObject comment
    );

    @POST("v1/taskcomment/{commentid}/reports")
    Call<ResponseBody> reportTaskComment(
            @Header("Authorization") String authToken,
            @Path("commentid") long commentId,
            @Body JsonObject report
    );

    @GET("v1/accounts/me/profile")
    Call<Profile> getProfile(@Header("Authorization") String authToken);

    /**
     * patchProfile and updateProfile both PATCH the profile. patchProfile sends form fields only,
     * and the multipart updateProfile can also carry an image part.
     */
    @FormUrlEncoded
    @PATCH("v1/accounts/me/profile")
    Call<Profile> patchProfile(
            @Header("Authorization") String authToken,
            @FieldMap Map<String, Object> map
    );

    @Multipart
    @PATCH("v1/accounts/me/profile")
    Call<Profile> updateProfile(
            @Header("Authorization") String authToken,
            @PartMap Map<String, Object> map,
            @Part MultipartBody.Part image
    );

    @GET("v1/accounts/me/forum/posts/")
    Call<Paginator<ForumPost>> getForumPosts(
            @Header("Authorization") String authToken,
            @Query("page") int page
    );

    @GET("v1/forum/posts/{id}")
    Call<ForumPost> getForumPost(
            @Header("Authorization") String authToken,
            @Path("id") long id
    );

    @POST("v1/login/facebook")
    Call<Login> loginWithFacebook(@Body JsonObject facebookHash);

    @POST("v1/accounts/me/facebook")
    Call<ExternalAccount> linkFacebook(
            @Header("Authorization") String authToken,
            @Body JsonObject facebookHash
    );

    @DELETE("v1/accounts/me/instagram/disassociate-request")
    Call<ResponseBody> disassociateInstagram(@Header("Authorization") String authToken);

    @DELETE("v1/accounts/me/facebook/disassociate-request")
    Call<ResponseBody> disassociateFacebook(@Header("Authorization") String authToken);

    @DELETE("v1/accounts/me/linkedin/disassociate-request")
    Call<ResponseBody> disassociateLinkedin(@Header("Authorization") String authToken);

    @DELETE("v1/accounts/me/twitter/disassociate-request")
    Call<ResponseBody> disassociateTwitter(@Header("Authorization") String authToken);

    @GET("v1/rankings/{id}/rewards/accounts")
    Call<List<OtherRankingAccount>> getRankingRewardAccounts(
            @Header("Authorization") String authToken,
            @Path("id") String id
    );

    @GET("v1/rankings/{id}/accounts")
    Call<Paginator<OtherRankingAccount>> getRankingAccounts(
            @Header("Authorization") String authToken,
            @Path("id") String id,
            @Query("page") int page
    );

    @GET("v1/rankings/{id}")
    Call<Ranking> getRanking(
            @Header("Authorization") String authToken,
            @Path("id") String id
    );

    /**
     * lastModified is sent in a request header named Last-Modified. A null value leaves the header
     * out.
     */
    @GET("v1/accounts/me/rankings")
    Call<List<RankingAccount>> getAccountRankings(
            @Header("Authorization") String authToken,
            @Header("Last-Modified") String lastModified
    );

    /**
     * Despite its name, this method sends a POST, not a GET, and decodes an AccountOrganization.
     * deleteOrganizationAccounts sends DELETE to the same path.
     */
    @POST("v1/organizations/{id}/accounts/")
    Call<AccountOrganization> getOrganizationAccounts(
            @Header("Authorization") String authToken,
            @Path("id") String organizationId
    );

    @DELETE("v1/organizations/{id}/accounts/")
    Call<AccountOrganization> deleteOrganizationAccounts(
            @Header("Authorization") String authToken,
            @Path("id") String organizationId
    );

    @GET("v1/organizations/{id}/pages/")
    Call<List<OrganizationPage>> getOrganizationPages(
            @Header("Authorization") String authToken,
            @Path("id") long id
    );

    /**
     * The path already carries pagination=true, and Retrofit appends page and ordering after it.
     * For example, id 7, page 2 and ordering name give
     * v1/organizations/7/downloads/?pagination=true&page=2&ordering=name, and a null ordering is
     * omitted.
     */
    @GET("v1/organizations/{id}/downloads/?pagination=true")
    Call<Paginator<OrganizationDownload>> getOrganizationDownloads(
            @Header("Authorization") String authToken,
            @Path("id") long id,
            @Query("page") int page,
            @Query("ordering") String ordering
    );

    @GET("v1/accounts/me/notification")
    Call<Paginator<History>> getNotifications(
            @Header("Authorization") String authToken,
            @Query("page") int page
    );

    @POST("v1/organizations/{id}/donation")
    Call<ResponseBody> donateToOrganization(
            @Header("Authorization") String authToken,
            @Path("id") String organizationId,
            @Body JsonObject body
    );

    @POST("v1/organizations/{id}/contact")
    Call<Contact> createOrganizationContact(
            @Header("Authorization") String authToken,
            @Path("id") String id,
            @Body MultipartBody body
    );

    /**
     * The absolute URL bypasses the base URL and sends no Authorization header. A null cep throws
     * when the request is built.
     */
    @GET("https://api.pagar.me/1/zipcodes/{cep}")
    Call<CEPAddress> getCepAddress(@Path("cep") String cep);

    @GET("v1/version/android")
    Call<JsonObject> getAndroidVersion(@Header("Authorization") String authToken);

    @GET("v1/version/android/{id}")
    Call<JsonObject> getVersionById(
            @Header("Authorization") String authToken,
            @Path("id") String uuid
    );

    @PATCH("v1/accounts/me/settings")
    Call<Settings> updateSettings(
            @Header("Authorization") String authToken,
            @Body JsonObject body
    );

    @POST("v1/sentsns/{id}/view-request")
    Call<ResponseBody> requestSnsView(
            @Header("Authorization") String authToken,
            @Path("id") String id
    );

    @GET
    Call<ResponseBody> getUrl(@Url String url);
}
