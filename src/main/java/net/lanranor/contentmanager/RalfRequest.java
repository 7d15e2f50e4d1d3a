/*
 * A Retrofit 1 interface describing the event server's endpoints; RestManager turns it into a
 * client. Each method is void and takes its callback last, so a call returns at once and the
 * result or RetrofitError arrives in that callback. Content reads share one shape: a last_update
 * stamp, the language, the source and, for paged kinds, page and rpp. They answer with RequestJson
 * wrapping the raw database model. User-scoped paths put the user id in the {user} segment. Writes
 * send JSON bodies or multipart files, and many of them answer with a list of ids.
 */
package net.lanranor.contentmanager;

import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback;
import net.lanranor.contentmanager.callback.get.BlacklistCallback;
import net.lanranor.contentmanager.callback.post.CreateBlacklistCallback;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.contentmanager.callback.post.jsonbody.PasswordRecovery;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.contentmanager.callback.put.EditMyInterestCallback;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.database.model.ralf.*;
import net.lanranor.model.User;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/** The event server's REST API (the event and the user's pass hash go as headers, see RestManager). */
public interface RalfRequest {

    // ---- Paged content: type, changes since lastUpdate, page of rpp items
    @GET("/advertisement")
    void responseAdvertisement(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                               @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawAdvertisement>> callback);

    /**
     * ContentManager passes the kind's own name as type and its stored stamp as last_update, read
     * by RequestsManager.getRequestParams.
     */
    @GET("/category")
    void responseCategory(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                          @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawCategory>> callback);

    @GET("/company")
    void responseCompany(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                         @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawCompany>> callback);

    /**
     * Besides the full sync, this is called again after a timeline post so the new entry arrives.
     */
    @GET("/entry")
    void responseEntry(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                       @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawEntry>> callback);

    /**
     * Also reached through RequestsManager.getPersonHyperlinks, which syncs this whole kind.
     */
    @GET("/hyperlink")
    void responseHyperlink(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                           @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawHyperlink>> callback);

    @GET("/notification")
    void responseNotification(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                              @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawNotification>> callback);

    @GET("/ongoing")
    void responseOnGoing(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                         @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawOnGoing>> callback);

    @GET("/person")
    void responsePerson(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                        @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawPerson>> callback);

    @GET("/place")
    void responsePlace(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                       @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawPlace>> callback);

    @GET("/product")
    void responseProduct(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                         @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawProduct>> callback);

    /**
     * Read here as a page of questions; postQuestion below sends the same RawQuestion model as its
     * body.
     */
    @GET("/question")
    void responseQuestion(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                          @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawQuestion>> callback);

    @GET("/subevent")
    void responseSubevent(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                          @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawSubevent>> callback);

    @GET("/webview")
    void responseWebView(@Query("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
                         @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawWebView>> callback);

    /**
     * Takes no type, page or rpp: the menu is one response, and ContentManager marks it unpaged.
     */
    @GET("/menu")
    void responseMenu(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source,
                      Callback<RequestJson<RawMenu>> callback);

    /**
     * Same unpaged shape as the menu. Config and menu lead ENTITIES, so they are asked for first.
     */
    @GET("/config")
    void responseConfig(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source,
                        Callback<RequestJson<RawConfig>> callback);

    // ---- The user's own data
    @GET("/user/{user}/lead")
    void responseLead(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
                      @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawLead>> callback);

    /**
     * Paged like the lead call, with rpp set to 50 by updateUserData. User data sends no language
     * query.
     */
    @GET("/user/{user}/mail")
    void responseMail(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
                      @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawMail>> callback);

    /**
     * Unpaged and without language. ContentManager calls it only for a logged-in user.
     */
    @GET("/user/{user}/bookmark")
    void responseBookmark(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
                          Callback<RequestJson<RawBookmark>> callback);

    /**
     * The callback is a dedicated class rather than a generic Callback, so the response type is
     * fixed there.
     */
    @GET("/user/{user}/blacklist")
    void responseUserBlacklist(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
                               BlacklistCallback callback);

    /**
     * The body is a list, so several blacklist entries go out in one request.
     */
    @POST("/user/{user}/blacklist")
    void createBlacklist(@Path("user") String userId, @Body ArrayList<CreateBlacklist> blacklists, @Query("source") String source,
                         CreateBlacklistCallback callback);

    @DELETE("/user/{user}/blacklist")
    void deleteAllBlacklist(@Path("user") String userId, @Query("id") ArrayList<Long> ids, @Query("source") String source,
                            DeleteBlacklistCallback callback);

    /**
     * As with the blacklist, a list body sends several bookmarks at once; the answer is a list of
     * ids.
     */
    @POST("/user/{user}/bookmark")
    void createBookmark(@Path("user") String userId, @Body ArrayList<RawBookmark> bookmarks, @Query("source") String source,
                        Callback<List<Long>> callback);

    /**
     * Ids go out as repeated id query pairs, in the same way as the blacklist delete.
     */
    @DELETE("/user/{user}/bookmark")
    void deleteBookmark(@Path("user") String userId, @Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * HEAD brings no body, so what the callback needs must come from the response headers in
     * Callback.success's Response. RequestsManager passes the entity's kind name as mode and the
     * entity's id as id.
     */
    @HEAD("/bookmark/{mode}/{id}")
    void bookmarkCount(@Path("mode") String mode, @Path("id") long id, @Query("source") String source, Callback<Object> callback);

    /**
     * The person id is a numeric path segment here, unlike the string user id of the /user paths.
     * The answer is typed as mails.
     */
    @GET("/participant/{person}/schedule")
    void responseParticipantSchedule(@Path("person") long personId, @Query("source") String source, Callback<RequestJson<RawMail>> callback);

    // ---- Login and profile
    @POST("/attendee")
    void userAttendee(@Body User user, @Query("accepted") boolean accepted, @Query("source") String source, Callback<UserResponse> callback);

    /**
     * Same endpoint family and answer type as the attendee login above, but with a pass-hash body.
     * The accepted flag goes as a query.
     */
    @POST("/attendee/passhash")
    void userAttendeePasshash(@Body UserPasshash user, @Query("accepted") boolean accepted, @Query("source") String source,
                              Callback<UserResponse> callback);

    /**
     * The profile goes as a JSON body under the participant's numeric id, and the answer is
     * handled by a dedicated callback class.
     */
    @PUT("/participant/{person}")
    void editMyParticipant(@Path("person") long personId, @Body PersonBody person, @Query("source") String source,
                           EditMyParticipantCallback callback);

    /**
     * Has no person or user in the path. The body is the full list of interests.
     */
    @PUT("/participant/interest")
    void editMyInterest(@Body ArrayList<PersonCategory> interests, @Query("source") String source, EditMyInterestCallback callback);

    /**
     * A multipart request whose image part is a TypedFile, so the file is streamed with its own
     * MIME type.
     */
    @Multipart
    @POST("/participant/{person}/photo")
    void uploadPersonImage(@Path("person") long personId, @Part("image") TypedFile image, @Query("source") String source,
                           Callback<UploadImage> callback);

    /**
     * The answer is read as a plain String rather than a JSON model.
     */
    @POST("/password/recovery")
    void sendPasswordRecovery(@Body PasswordRecovery recovery, @Query("source") String source, Callback<String> callback);

    // ---- Posts
    @Multipart
    @POST("/upload")
    void uploadImage(@Part("image") TypedFile image, @Query("source") String source, Callback<NewUploadImage> callback);

    /**
     * RequestsManager.postTimeline fills the body's info, image and thumbnail, then re-syncs
     * entries on success.
     */
    @POST("/entry")
    void postTimeline(@Body CreateEntry entry, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Deletes several entries at once through repeated id query pairs.
     */
    @DELETE("/entry")
    void deleteEntry(@Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    @POST("/question")
    void postQuestion(@Body RawQuestion question, @Query("source") String source, Callback<List<Long>> callback);

    @DELETE("/question")
    void deleteQuestion(@Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Answered through RequestsManager's BroadcastCallback, which sends only success or failure to
     * the screen.
     */
    @POST("/feedback")
    void createFeedback(@Body CreateFeedback feedback, @Query("source") String source, Callback<List<Long>> callback);

    @POST("/report")
    void createReport(@Body CreateReport report, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * The reply rides on the user's mail path, and the answer is a list of ids.
     */
    @POST("/user/{user}/mail/reply")
    void replyMeeting(@Path("user") String userId, @Body MeetingResponse response, @Query("source") String source,
                      Callback<List<Long>> callback);

    /**
     * Appointments are deleted through the mail path, by their ids.
     */
    @DELETE("/user/{user}/mail")
    void deleteAppointment(@Path("user") String userId, @Query("id") List<Long> ids, @Query("source") String source,
                           Callback<List<Long>> callback);

    // ---- Leads and team
    @POST("/user/{user}/team/person")
    void createOrUpdatePerson(@Path("user") String userId, @Body NewPerson person, @Query("source") String source,
                              Callback<List<Long>> callback);


    /**
     * Ids go as repeated id query pairs; the user comes from the path.
     */
    @DELETE("/user/{user}/lead")
    void deleteLeads(@Path("user") String userId, @Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * The lead is named by its server id in the path, so all of that lead's attachments are
     * addressed at once.
     */
    @DELETE("/user/{user}/lead/{lead}/attachment")
    void deleteLeadAttachments(@Path("user") String userId, @Path("lead") long leadRalfId, @Query("source") String source,
                               Callback<List<Long>> callback);

    /**
     * A PUT with a list body, so several leads' attachments are updated in one request.
     */
    @PUT("/user/{user}/lead/attachment")
    void updateLeadAttachments(@Path("user") String userId, @Body ArrayList<UpdateImageLead> attachments, @Query("source") String source,
                               Callback<List<Long>> callback);

    /**
     * The only endpoint without a source query. The event goes in the path, and the type travels
     * as a multipart part beside the file.
     */
    @Multipart
    @POST("/lead/backup/{event}")
    void backupLead(@Path("event") String eventSlug, @Part("file") TypedFile file, @Part("type") String type, LeadBackupCallback callback);
}
