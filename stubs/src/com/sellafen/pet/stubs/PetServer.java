package com.sellafen.pet.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's game server and the WeChat sign-in behind it, run in-process on a
 * loopback port (not the real server). State lives in memory; a WeChat code stands for one user.
 * Files under /assets/ come from stubs/assets/.
 */
public class PetServer {
    private static final Gson GSON = new Gson();
    private static final String[][] BREEDS = {
            {"1", "柴犬", "忠诚又活泼的日本犬"},
            {"2", "柯基", "短腿大屁股，性格开朗"},
            {"3", "金毛", "温顺友善的大型犬"},
    };

    private final HttpServer server;
    private final Path assets = Paths.get("stubs", "assets");
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Long, Pet> pets = new LinkedHashMap<>();
    private int nextUserId = 1;
    private long nextPetId = 1;

    static class User {
        int id;
        String nickname;
        String avatarUrl;
        int coin = 100;
    }

    static class Pet {
        long petId;
        transient User owner;
        String petName;
        int breedId;
        String avatarUrl;
        int hunger = 60;
        int thirst = 60;
        int happiness = 70;
        int health = 100;
        int cleanliness = 80;
        String bodyShape = "标准";
    }

    public PetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:40123, for pet.api.url and pet.assets.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/assets/")) {
                Path file = assets.resolve(path.substring("/assets/".length())).normalize();
                if (!file.startsWith(assets) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                }
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            User user = auth != null && auth.startsWith("Bearer ")
                    ? usersByToken.get(auth.substring("Bearer ".length())) : null;
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/api/auth/login":
                    JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                    String code = text(body, "code");
                    if (code.isEmpty()) {
                        json(ex, 200, fail("code无效"));
                        return;
                    }
                    User known = usersByCode.get(code);
                    if (known == null) {
                        known = new User();
                        known.id = nextUserId++;
                        String nickname = text(body, "nickname");
                        known.nickname = nickname.isEmpty() ? "微信用户" + known.id : nickname;
                        String avatar = text(body, "avatarUrl");
                        known.avatarUrl = avatar.isEmpty() ? url() + "/assets/avatar.png" : avatar;
                        usersByCode.put(code, known);
                    }
                    String token = UUID.randomUUID().toString();
                    usersByToken.put(token, known);
                    json(ex, 200, login(known, token));
                    return;
                case "/api/auth/info":
                    json(ex, 200, user == null ? fail("token无效") : login(user, auth.substring("Bearer ".length())));
                    return;
                default:
                    break;
            }
            if (user == null) {
                json(ex, 401, fail("未登录"));
                return;
            }
            if (path.equals("/api/breeds")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] b : BREEDS) {
                    Map<String, Object> breed = new LinkedHashMap<>();
                    breed.put("id", Integer.parseInt(b[0]));
                    breed.put("name", b[1]);
                    breed.put("description", b[2]);
                    list.add(breed);
                }
                json(ex, 200, ok(list));
            } else if (path.equals("/api/pet/adopt")) {
                JsonObject req = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                int breedId = req != null && req.has("breedId") ? req.get("breedId").getAsInt() : 0;
                String name = text(req, "name").trim();
                if (breedId < 1 || breedId > BREEDS.length || name.isEmpty()) {
                    // Refused as a login with an empty code is: a 200 whose success flag is false.
                    json(ex, 200, fail("品种或名字无效"));
                    return;
                }
                Pet pet = new Pet();
                pet.petId = nextPetId++;
                pet.owner = user;
                pet.petName = name;
                pet.breedId = breedId;
                pet.avatarUrl = url() + "/assets/avatar.png";
                pets.put(pet.petId, pet);
                Map<String, Object> data = new HashMap<>();
                data.put("petId", pet.petId);
                json(ex, 200, ok(data));
            } else if (path.equals("/api/pet/list")) {
                json(ex, 200, ok(petsOf(user)));
            } else if (path.startsWith("/api/pet/")) {
                Pet pet = query.containsKey("petId") ? pets.get(Long.parseLong(query.get("petId"))) : null;
                if (pet == null || pet.owner != user) {
                    json(ex, 404, fail("宠物不存在"));
                    return;
                }
                switch (path) {
                    case "/api/pet/feed":
                        pet.hunger = Math.min(100, pet.hunger + 20);
                        break;
                    case "/api/pet/play":
                        pet.happiness = Math.min(100, pet.happiness + 15);
                        break;
                    case "/api/pet/stroke":
                        pet.happiness = Math.min(100, pet.happiness + 5);
                        break;
                    case "/api/pet/state":
                        break;
                    default:
                        json(ex, 404, fail("未知接口"));
                        return;
                }
                json(ex, 200, pet);
            } else {
                json(ex, 404, fail("未知接口"));
            }
        } catch (RuntimeException e) {
            json(ex, 400, fail("请求无效: " + e.getMessage()));
        }
    }

    private Map<String, Object> login(User user, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("user", user);
        data.put("petCount", petsOf(user).size());
        return ok(data);
    }

    private List<Pet> petsOf(User user) {
        List<Pet> mine = new ArrayList<>();
        for (Pet pet : pets.values()) {
            if (pet.owner == user) {
                mine.add(pet);
            }
        }
        return mine;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("message", message);
        return answer;
    }

    private static String text(JsonObject body, String key) {
        return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
