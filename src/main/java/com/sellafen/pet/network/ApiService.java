/*
 * Declares Retrofit endpoints for the pet backend: listing breeds, adopting, listing pets, and
 * reading or acting on one pet's state. Every method sends the caller's Authorization value
 * exactly as given, with no prefix added. A request only runs when the returned Call is executed
 * or enqueued.
 */
package com.sellafen.pet.network;

import com.sellafen.pet.model.AdoptRequest;
import com.sellafen.pet.model.AdoptResponse;
import com.sellafen.pet.model.BreedResponse;
import com.sellafen.pet.model.PetDetail;
import com.sellafen.pet.model.PetListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("api/breeds")
    Call<BreedResponse> getBreeds(@Header("Authorization") String token);

    @POST("api/pet/adopt")
    Call<AdoptResponse> adoptPet(@Header("Authorization") String token, @Body AdoptRequest request);
    @GET("api/pet/list")
    Call<PetListResponse> getAllPets(@Header("Authorization") String token);
    @GET("api/pet/state")
    Call<PetDetail> getPetState(@Header("Authorization") String token, @Query("petId") long petId);
    /**
     * petId and foodType travel in the query string rather than the body, even though this is a
     * POST.
     */
    @POST("api/pet/feed")
    Call<PetDetail> feed(@Header("Authorization") String token, @Query("petId") long petId, @Query("foodType") String foodType);
    @POST("api/pet/play")
    Call<PetDetail> play(@Header("Authorization") String token, @Query("petId") long petId);
    @POST("api/pet/stroke")
    Call<PetDetail> stroke(@Header("Authorization") String token, @Query("petId") long petId);
}
