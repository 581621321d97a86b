/*
 * Calls the server directly through RetrofitClient and HttpUtil after Support.login. The first
 * test checks the values returned by feed, play, stroke and state, that actions change only the
 * named pet, and 401 or 404 for a bad token or another user's pet; the second checks how HttpUtil
 * reports a good reply, a server error and an unparsable body.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellafen.pet.model.AdoptRequest;
import com.sellafen.pet.model.LoginResponse;
import com.sellafen.pet.model.PetDetail;
import com.sellafen.pet.network.ApiService;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.utils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PetApiTest {
    @Test
    public void petActionsReturnTheServersValuesForThatPetOnly() throws Exception {
        String auth = "Bearer " + Support.login("api-actions");
        ApiService api = RetrofitClient.getInstance().getApi();
        long first = api.adoptPet(auth, new AdoptRequest(1, "小柴")).execute().body().getData().getPetId();
        long second = api.adoptPet(auth, new AdoptRequest(3, "金金")).execute().body().getData().getPetId();

        // Feeding from 60 adds 20 and caps at 100: 80, 100, 100.
        assertEquals(80, api.feed(auth, first, "meat").execute().body().getHunger());
        assertEquals(100, api.feed(auth, first, "meat").execute().body().getHunger());
        assertEquals(100, api.feed(auth, first, "meat").execute().body().getHunger());
        // Happiness goes from 70 to 85 on play, then to 90 on stroke.
        assertEquals(85, api.play(auth, first).execute().body().getHappiness());
        assertEquals(90, api.stroke(auth, first).execute().body().getHappiness());

        // The second pet, never acted on, keeps its starting 60 hunger and 70 happiness.
        PetDetail other = api.getPetState(auth, second).execute().body();
        assertEquals("金金", other.getPetName());
        assertEquals(60, other.getHunger());
        assertEquals(70, other.getHappiness());
        assertEquals(100, api.getPetState(auth, first).execute().body().getHunger());

        // A wrong token gets 401; a valid token of another user gets 404 for this pet.
        assertEquals(401, api.getPetState("Bearer wrong", first).execute().code());
        String stranger = "Bearer " + Support.login("api-stranger");
        assertEquals(404, api.stroke(stranger, first).execute().code());
    }

    /**
     * Turns HttpUtil's callback into a string, "ok " plus the user id on success or the failure
     * text, waiting at most 10 seconds before get throws TimeoutException.
     */
    private static String call(Consumer<HttpUtil.Callback<LoginResponse>> request) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        request.accept(new HttpUtil.Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                result.complete("ok " + data.getData().getUser().getId());
            }

            @Override
            public void onFailure(String errorMsg) {
                result.complete(errorMsg);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void httpUtilParsesAnswersAndReportsFailures() throws Exception {
        String token = Support.login("api-http");
        assertTrue(call(cb -> HttpUtil.get("/api/auth/info", token, LoginResponse.class, cb)).startsWith("ok "));

        // Posting without a token gets 401, reported as 服务器错误 with the code and the raw body.
        String error = call(cb -> HttpUtil.post("/api/pet/adopt", new AdoptRequest(1, "小柴"), LoginResponse.class, cb));
        assertTrue(error, error.startsWith("服务器错误: 401 - {\"success\":false,\"message\":\"未登录\"}"));

        // The atlas asset is not a LoginResponse, so the failure text starts with 数据解析失败.
        String unparsable = call(cb -> HttpUtil.get("/assets/shiba/v1/shiba.atlas", LoginResponse.class, cb));
        assertTrue(unparsable, unparsable.startsWith("数据解析失败: "));
    }
}
