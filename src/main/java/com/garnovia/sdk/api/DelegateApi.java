/*
 * Declares the cert server's HTTP endpoints for Retrofit. Every method is a POST whose body is a
 * ready-made RequestBody and whose reply is a Call<String>, read as raw text by the scalars
 * converter that RetrofitClient installs. Paths are relative to RetrofitClient.BASE_URL. Nothing
 * is sent until a returned Call is enqueued or executed, and each Call can run only once.
 */
package com.garnovia.sdk.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DelegateApi {
    /**
     * CertService.queryCert posts here.
     */
    @POST("api/v1/delegate/queryCert")
    Call<String> queryCert(@Body RequestBody body);

    @POST("api/v1/delegate/applyIndividualCert")
    Call<String> applyIndividualCert(@Body RequestBody body);

    @POST("api/v1/delegate/applyUpdatePin")
    Call<String> applyUpdatePin(@Body RequestBody body);

    @POST("api/v1/delegate/updatePin")
    Call<String> updatePin(@Body RequestBody body);

    @POST("api/v1/delegate/resetPin")
    Call<String> resetPin(@Body RequestBody body);

    /**
     * CertService.applySign uses this endpoint when accountType is 0. applyOrganizationSign below
     * handles every other value.
     */
    @POST("api/v1/delegate/applySign")
    Call<String> applySign(@Body RequestBody body);

    /**
     * CertService.sign uses this endpoint for accountType 0, and organizationSign otherwise.
     */
    @POST("api/v1/delegate/sign")
    Call<String> sign(@Body RequestBody body);

    @POST("api/v1/delegate/applyUpdateCert")
    Call<String> applyUpdateCert(@Body RequestBody body);

    @POST("api/v1/delegate/updateCert")
    Call<String> updateCert(@Body RequestBody body);

    /**
     * One of the two endpoints under the v2 prefix; acceptOrganizationCert is the other, and the
     * rest use v1.
     */
    @POST("api/v2/delegate/applyOrganizationCert")
    Call<String> applyOrganizationCert(@Body RequestBody body);

    @POST("api/v1/delegate/applyUpdateOrganizationPin")
    Call<String> applyUpdateOrganizationPin(@Body RequestBody body);

    @POST("api/v1/delegate/updateOrganizationPin")
    Call<String> updateOrganizationPin(@Body RequestBody body);

    @POST("api/v1/delegate/resetOrganizationPin")
    Call<String> resetOrganizationPin(@Body RequestBody body);

    @POST("api/v1/delegate/applyUpdateOrganizationCert")
    Call<String> applyUpdateOrganizationCert(@Body RequestBody body);

    @POST("api/v1/delegate/updateOrganizationCertValidPeriod")
    Call<String> updateOrganizationCertValidPeriod(@Body RequestBody body);

    /**
     * CertService.applyGrantCert posts here, and CertService.grantCert posts to
     * grantOrganizationCert just below.
     */
    @POST("api/v1/delegate/applyGrantOrganizationCert")
    Call<String> applyGrantOrganizationCert(@Body RequestBody body);

    @POST("api/v1/delegate/grantOrganizationCert")
    Call<String> grantOrganizationCert(@Body RequestBody body);

    /**
     * CertService.acceptCert posts here.
     */
    @POST("api/v2/delegate/acceptOrganizationCert")
    Call<String> acceptOrganizationCert(@Body RequestBody body);

    @POST("api/v1/delegate/applyOrganizationSign")
    Call<String> applyOrganizationSign(@Body RequestBody body);

    @POST("api/v1/delegate/organizationSign")
    Call<String> organizationSign(@Body RequestBody body);

    // Endpoints of the challenge/PIN flows that CertApi2 calls.
    @POST("api/v1/delegate/checkIdentity")
    Call<String> checkIdentity(@Body RequestBody body);

    @POST("api/v1/delegate/register")
    Call<String> register(@Body RequestBody body);

    @POST("api/v1/delegate/getIssueCertChallenge")
    Call<String> getIssueCertChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/issueCert")
    Call<String> issueCert(@Body RequestBody body);

    @POST("api/v1/delegate/getChangePinChallenge")
    Call<String> getChangePinChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/changePin")
    Call<String> changePin(@Body RequestBody body);

    @POST("api/v1/delegate/bindPin")
    Call<String> bindPin(@Body RequestBody body);

    @POST("api/v1/delegate/registerLegal")
    Call<String> registerLegal(@Body RequestBody body);

    @POST("api/v1/delegate/getOrgCertChallenge")
    Call<String> getOrgCertChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/queryOrgCert")
    Call<String> queryOrgCert(@Body RequestBody body);

    @POST("api/v1/delegate/getChangeOrgPinChallenge")
    Call<String> getChangeOrgPinChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/changeOrgPin")
    Call<String> changeOrgPin(@Body RequestBody body);

    @POST("api/v1/delegate/resetOrgPin")
    Call<String> resetOrgPin(@Body RequestBody body);

    @POST("api/v1/delegate/getGrantChallenge")
    Call<String> getGrantChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/grant")
    Call<String> grant(@Body RequestBody body);

    @POST("api/v1/delegate/registerAcceptor")
    Call<String> registerAcceptor(@Body RequestBody body);

    @POST("api/v1/delegate/getSignChallenge")
    Call<String> getSignChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/getOrgSignChallenge")
    Call<String> getOrgSignChallenge(@Body RequestBody body);

    @POST("api/v1/delegate/signOrg")
    Call<String> signOrg(@Body RequestBody body);
}
